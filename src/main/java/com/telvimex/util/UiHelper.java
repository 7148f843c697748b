/*
 * Maps bus line type codes "1" to "5" onto colors, background and tab drawables, names and icon
 * visibility. It also wraps small view tasks: rendering a badge layout into a drawable, marking
 * the notice menu entry as new, showing toasts, converting dp to pixels and hiding the soft
 * keyboard. Every resource and system-service lookup goes through the Activity given to the
 * constructor, so an instance is tied to that activity.
 */
package com.telvimex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.View.Custom.ColorSpan;
import com.telvimex.gj_bus.R;

public class UiHelper {
    private static final String TAG = UiHelper.class.getSimpleName();

    private Activity activity;
    private CommonUtils utils;

    public UiHelper(Activity activity){
        utils = new CommonUtils();
        this.activity = activity;
    }

    // 뱃지 표시 여부에 따라 뷰를 비트맵 드로어블로 변환
    public Drawable createBadgeDrawable(boolean isVisible){
        View viewToDraw = LayoutInflater.from(activity).inflate(R.layout.view_home_badge, null);
        TextView badger = viewToDraw.findViewById(R.id.badger);
        // GONE is used rather than INVISIBLE, so the hidden badge takes no space and the measured
        // size shrinks.
        if(isVisible) badger.setVisibility(View.VISIBLE);
        else badger.setVisibility(View.GONE);
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewToDraw.measure(spec, spec);
        viewToDraw.layout(0, 0, viewToDraw.getMeasuredWidth(), viewToDraw.getMeasuredHeight());
        viewToDraw.setDrawingCacheEnabled(true);
        viewToDraw.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        try{
            Bitmap b = Bitmap.createBitmap(viewToDraw.getDrawingCache());
            return new BitmapDrawable( activity.getResources(), b);
        } catch(Exception e){
            AppLog.logException(TAG, "Error : ", e);
        } finally {
            viewToDraw.setDrawingCacheEnabled(false);
        }

        return null;
    }

    public void updateNoticeMenuItem(final NavigationView navigationView, final boolean hasNew){
        final MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_sub_notice);
        if(menuItem != null) {
            final String title = activity.getResources().getString(R.string.nav_title_notice);
            if (hasNew){
                String newText = "New";
                final String titleNew = title + newText;
                Spannable spannable = new SpannableString(titleNew);
                // The spans cover only the appended "New". For a four-character title they run
                // from 4 to 7, turning just that suffix red and bold.
                spannable.setSpan(new ColorSpan(Color.RED), title.length(), titleNew.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), title.length(), titleNew.length(), 0);
                menuItem.setTitle(spannable);
            }else {
                // Resetting to the plain title clears a marker left by an earlier call with hasNew
                // true.
                menuItem.setTitle(title);
            }
        }
    }

    /**
     * Unknown, empty or "null" types fall back to transparent.
     */
    public int getLineColor(final String type){
        if(utils.isNotNullOrEmpty(type)){
            if(type.equals("1")) return activity.getResources().getColor(R.color.line_type_1);
            else if(type.equals("2")) return activity.getResources().getColor(R.color.line_type_2);
            else if(type.equals("3")) return activity.getResources().getColor(R.color.line_type_3);
            else if(type.equals("4")) return activity.getResources().getColor(R.color.line_type_4);
            else if(type.equals("5")) return activity.getResources().getColor(R.color.line_type_5);
        }
        return activity.getResources().getColor(R.color.transparent);
    }

    public Drawable getLineBackground(final String type){
        if(utils.isNotNullOrEmpty(type)){
            if(type.equals("1")) return activity.getResources().getDrawable(R.drawable.round_rect_line_type_1_bg_48dp);
            else if(type.equals("2")) return activity.getResources().getDrawable(R.drawable.round_rect_line_type_2_bg_48dp);
            else if(type.equals("3")) return activity.getResources().getDrawable(R.drawable.round_rect_line_type_3_bg_48dp);
            else if(type.equals("4")) return activity.getResources().getDrawable(R.drawable.round_rect_line_type_4_bg_48dp);
            else if(type.equals("5")) return activity.getResources().getDrawable(R.drawable.round_rect_line_type_5_bg_48dp);
        }
        // Any other type uses the type 0 background.
        return activity.getResources().getDrawable(R.drawable.round_rect_line_type_0_bg_48dp);
    }

    public Drawable getLineTabIcon(final String type){
        if(utils.isNotNullOrEmpty(type)){
            if(type.equals("1")) return activity.getResources().getDrawable(R.drawable.personal_tab_line_1);
            else if(type.equals("2")) return activity.getResources().getDrawable(R.drawable.personal_tab_line_2);
            else if(type.equals("3")) return activity.getResources().getDrawable(R.drawable.personal_tab_line_3);
            else if(type.equals("4")) return activity.getResources().getDrawable(R.drawable.personal_tab_line_4);
            else if(type.equals("5")) return activity.getResources().getDrawable(R.drawable.personal_tab_line_5);
        }
        // Any other type reuses the type 5 icon.
        return activity.getResources().getDrawable(R.drawable.personal_tab_line_5);
    }

    /**
     * Unlike the lookups around it, this one does not check type for null first, so type must be
     * non-null. Unknown codes give an empty string.
     */
    public String getLineTypeName(final String type){
        if(type.equals("1")) return "급행간선";
        else if(type.equals("2")) return "간선";
        else if(type.equals("3")) return "지선";
        else if(type.equals("4")) return "마을버스";
        else if(type.equals("5")) return "공항버스";
        else return "";
    }

    /**
     * Only type "1" shows the icon; every other value, including null, hides it with GONE.
     */
    public void setLineIconVisibility(final String type, ImageView img){
        if(utils.isNotNullOrEmpty(type)){
            if(type.equals("1")){
                img.setVisibility(View.VISIBLE);
            }else{
                img.setVisibility(View.GONE);
            }
        }else{
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Gravity.CENTER with zero offsets places the toast in the middle of the screen rather than at
     * its default position.
     */
    public void showCenteredToast(Context context, final String msg, int duration){
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(Context context, final String msg, int duration){
        Toast.makeText(context, msg, duration).show();
    }

    //dp를 px로 변환해주는 메소드
    public int dpToPx(final int dp){
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * A null view is ignored. Otherwise the keyboard is hidden for the window the view is attached
     * to.
     */
    public void hideKeyboard(View view){
        if(view != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
}

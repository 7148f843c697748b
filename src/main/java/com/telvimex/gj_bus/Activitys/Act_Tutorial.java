/*
 * Shows the tutorial images as swipeable pages, with a row of dots beneath them, and shows a start
 * button only on the last page. onCreate binds the views and sets pageCount, and setUpViews then
 * wires the pager and the button. The page listener and addPageMarks share currentPage, so the
 * listener knows which dot to clear. Tapping start passes false to PrefsStore.setTutorialShown,
 * opens the home screen and closes this screen.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.ImagePagerAdapter;
import com.telvimex.util.AppLog;
import com.telvimex.util.NavigationHelper;

/**
 * 가이드 화면
 */
public class Act_Tutorial extends AppCompatActivity {

	private Activity activity;
	private ViewPager pager;
	private ImagePagerAdapter adapter;
	private LinearLayout pageMarks;
	/**
	 * The array order is the page order, and pageCount is taken from its length in onCreate.
	 */
	private int[] imageIds = new int[] { R.drawable.img_tutorial_1, R.drawable.img_tutorial_2, R.drawable.img_tutorial_3, R.drawable.img_tutorial_4 };
	/**
	 * Being static, this value is shared by every instance of the screen; onCreate overwrites the
	 * initial 4 with imageIds.length.
	 */
	private static int pageCount = 4;
	/**
	 * Index of the dot that is currently highlighted, which onPageSelected clears before it
	 * highlights the new one.
	 */
	private int currentPage = 0;
	private TextView startButton;
	private NavigationHelper navigator;
	private PrefsStore tutorialSettings;
	
	@Override
    protected void onDestroy() {
		AppLog.logDebug("Act_Tutorial", "onDestroy");
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		AppLog.logDebug("Act_Tutorial", "onPause");
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logDebug("Act_Tutorial", "onCreate");
		setContentView(R.layout.act_tutorial);
		activity = this;
		navigator = new NavigationHelper();
		tutorialSettings = new PrefsStore();
		
		pager = findViewById(R.id.view_pager);
		pageMarks = findViewById(R.id.image_page_mark);
		startButton = findViewById(R.id.layout_start);
		
		// Must run before setUpViews, because setUpPager, addPageMarks and the last-page check all
		// read pageCount.
		pageCount = imageIds.length;
		setUpViews();

	}
	
	private void setUpViews() {
		setUpPager();
		setUpStartButton();
	}
	
	private void setUpStartButton() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish after starting home takes the tutorial off the back stack, so Back from
				// home does not return here.
				tutorialSettings.setTutorialShown(activity, false);
				navigator.startHomeActivity(activity);
				finish();
			}
		});
	}
	
	private void setUpPager() {
		adapter = new ImagePagerAdapter(getApplicationContext(), imageIds);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0, false);
		// With four pages and a limit of 4, every page stays loaded, so swiping never rebuilds an
		// image view.
		pager.setOffscreenPageLimit(pageCount);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dot children match page indexes because addPageMarks adds one dot per page in
				// order; moving from page 1 to page 3 clears child 1 and highlights child 3.
				pageMarks.getChildAt(currentPage).setBackgroundResource(R.drawable.ic_page_not);
				pageMarks.getChildAt(position).setBackgroundResource(R.drawable.ic_page_select);
				currentPage = position;
				
				// With four images, only position 3 shows the button, and swiping back from it
				// hides the button again.
				if(position==pageCount-1){
					startButton.setVisibility(View.VISIBLE);
				}else{
					startButton.setVisibility(View.INVISIBLE);
				}
			}
 
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		addPageMarks(pageCount);
	}
	
	//이미지 하단의 페이지 표시를 위한 점들을 추가한다
	private void addPageMarks(int pageCount) {

		ImageView img;
		for (int i = 0; i < pageCount; i++) {
			img = new ImageView(activity);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// The first dot starts highlighted to match setCurrentItem(0) in setUpPager.
			if (i == 0) {
				img.setBackgroundResource(R.drawable.ic_page_select);
			} else {
				img.setBackgroundResource(R.drawable.ic_page_not);
			}

			pageMarks.addView(img);

		}
		// Resets the tracked dot to 0, in line with the highlight set above.
		currentPage = 0;
	}
}

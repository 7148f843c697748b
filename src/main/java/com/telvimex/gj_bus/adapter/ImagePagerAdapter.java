/*
 * Shows a fixed array of drawable resources as ViewPager pages, one inflated image layout per
 * page. instantiateItem inflates a page, starts an asynchronous Picasso load into its ImageView,
 * adds the page to the pager and returns the page view itself as its key. isViewFromObject matches
 * that key by identity. destroyItem removes the page and walks its tree to detach drawables before
 * it is dropped.
 */
package com.telvimex.gj_bus.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telvimex.gj_bus.R;
import com.telvimex.util.AppLog;

public class ImagePagerAdapter extends PagerAdapter{

    private Context context;
    private int[] imageIds;
    private LayoutInflater inflater;
        
    public ImagePagerAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
        this.inflater = LayoutInflater.from(context);
    }
 
    @Override
    public int getCount() {
        return imageIds.length;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works only because instantiateItem returns the page view itself as the key object.
        return view == ((View) object);
    }
 
    @Override
    public Object instantiateItem(View view, int position) {
    	AppLog.logDebug("Adapter_Tutorial", "instantiateItem("+position+")");
        View itemView = inflater.inflate(R.layout.pager_item_image, null);
        ImageView imageView = itemView.findViewById(R.id.image);
        
        Picasso.with(context).load(imageIds[position]).into(imageView);
        
        ((ViewPager) view).addView(itemView, 0);

        return itemView;
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	AppLog.logDebug("Adapter_Tutorial", "destroyItem("+position+")");
        container.removeView((View) object);
        
        recycleView((View) object);
    }
    
    /**
     * Visits the tree depth first. Each background drawable's callback is cleared so the drawable
     * stops referring to its view, and each ViewGroup is emptied only after its children are
     * visited. Calling removeAllViews first would leave the loop no children to visit.
     */
    protected void recycleView(View view)
    {
    	if (view.getBackground() != null)
    	{
    		view.getBackground().setCallback(null);
    	}
    	
    	if (view instanceof ViewGroup)
    	{
    		for (int i=0; i < ((ViewGroup)view).getChildCount(); i++)
    		{
    			recycleView(((ViewGroup)view).getChildAt(i));
    		}
    		((ViewGroup) view).removeAllViews();
    	}
    }
}

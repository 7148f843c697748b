/*
 * Turns a list of Bus_Arrival_Bean banners into child views of a ViewFlipper and cycles them with
 * a fade every four seconds when there is more than one. Each banner view stacks an optional
 * background colour, an optional background image, and then either an image or a text. Every image
 * is loaded through Picasso under this controller's tag so release can cancel them all. release
 * nulls the activity and the flipper, so setBanners must not run after it.
 */
package com.telvimex.View.Custom;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.telvimex.gj_bus.Bean.Bus_Arrival_Bean;
import com.telvimex.util.NavigationHelper;

import java.util.ArrayList;

/**
 * Fills a ViewFlipper with one view per banner and flips through them. A banner whose text is a
 * URL shows that image, any other shows its text; bg_color and bg_img paint the background. A
 * tap opens the banner's link in the app's web screen.
 */
public class BannerFlipperController {

	/**
	 * How long each banner stays, in milliseconds, before the next fades in.
	 */
	private static final int FLIP_INTERVAL_MS = 4000;

	private AppCompatActivity activity;
	private ViewFlipper flipper;

	public BannerFlipperController(AppCompatActivity activity, ViewFlipper flipper) {
		this.activity = activity;
		this.flipper = flipper;
	}

	public void setBanners(ArrayList<Bus_Arrival_Bean> banners) {
		// Replaces the banners from an earlier call rather than appending to them.
		flipper.removeAllViews();
		for (Bus_Arrival_Bean banner : banners) {
			flipper.addView(createBannerView(banner), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A single banner, or none, stays still; animations and flipping are set up only for two
		// or more.
		if (flipper.getChildCount() > 1) {
			flipper.setInAnimation(activity, android.R.anim.fade_in);
			flipper.setOutAnimation(activity, android.R.anim.fade_out);
			flipper.setFlipInterval(FLIP_INTERVAL_MS);
			flipper.startFlipping();
		}
	}

	private View createBannerView(Bus_Arrival_Bean banner) {
		FrameLayout layout = new FrameLayout(activity);
		try {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and some colour names,
			// and throws IllegalArgumentException on anything else, which the catch absorbs.
			if (!TextUtils.isEmpty(banner.getBgColor())) {
				layout.setBackgroundColor(Color.parseColor(banner.getBgColor()));
			}
		} catch (IllegalArgumentException e) {
			// An unreadable colour leaves the background as it is.
		}
		// Only an http or https value counts as an image; anything else, including null, adds no
		// background image.
		if (isUrl(banner.getBgImage())) {
			ImageView background = new ImageView(activity);
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(background, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Tagged with this controller so release can cancel every pending load in one call.
			Picasso.with(activity).load(banner.getBgImage()).tag(this).into(background);
		}

		String content = banner.getBanner();
		// Added after the background image, so in the FrameLayout it draws on top of it.
		if (isUrl(content)) {
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(image, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Picasso.with(activity).load(content).tag(this).into(image);
		} else {
			// Content that is not a URL, including null or empty, becomes a centred TextView.
			TextView text = new TextView(activity);
			text.setGravity(Gravity.CENTER);
			text.setText(content);
			layout.addView(text, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Held in a final local so the listener captures this banner's own link; with no link the
		// banner is not clickable.
		final String link = banner.getLink();
		if (!TextUtils.isEmpty(link)) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new NavigationHelper().startMobileWebActivity(activity, link);
				}
			});
		}
		return layout;
	}

	private static boolean isUrl(String value) {
		return value != null && (value.startsWith("http://") || value.startsWith("https://"));
	}

	public void stopFlipping() {
		// The flipper is null after release, so calling this then does nothing.
		if (flipper != null) {
			flipper.stopFlipping();
		}
	}

	/**
	 * Stops flipping, cancels image loads and lets go of the activity and the flipper.
	 */
	public void release() {
		stopFlipping();
		if (activity != null) {
			Picasso.with(activity).cancelTag(this);
		}
		activity = null;
		flipper = null;
	}
}

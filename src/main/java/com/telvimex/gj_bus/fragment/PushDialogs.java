/*
 * Shows a push message. The builder copies the title, the HTML-rendered text, the link URL and the
 * image URL into the arguments; onCreateContentView adds the image when there is one, and
 * onPositive either reports the link or behaves like the negative button. TextUtils.isEmpty treats
 * null and "" alike for both URLs.
 */
package com.telvimex.gj_bus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.GCM.PushMessage_Bean;
import com.telvimex.gj_bus.callback.DialogCallback;

/**
 * Shows a push message: its title, text and image. With a URL, the positive button answers
 * through DialogCallback.onCodeMessage with that URL; without one, it closes like the negative
 * button.
 */
public class PushDialogs extends BaseDialogFragment {

	private static final String ARG_URL = "dialog_url";
	private static final String ARG_IMAGE_URL = "dialog_image_url";

	public static PushDialogBuilder createBuilder(Context context, FragmentManager fragmentManager, PushMessage_Bean message) {
		return new PushDialogBuilder(context, fragmentManager, message);
	}

	@Override
	protected View onCreateContentView(Bundle args) {
		String imageUrl = args.getString(ARG_IMAGE_URL);
		// With no image URL no view is made and Picasso is never called.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		// Picasso loads the image in the background and fills the view when it arrives;
		// adjustViewBounds keeps its aspect ratio.
		Picasso.with(getActivity()).load(imageUrl).into(imageView);
		return imageView;
	}

	@Override
	protected void onPositive(int position) {
		String url = getArguments().getString(ARG_URL);
		DialogCallback callback = findCallback(DialogCallback.class);
		// An empty or null link goes through onNegative. With a link but no DialogCallback found,
		// nothing is called.
		if (TextUtils.isEmpty(url)) {
			onNegative();
		} else if (callback != null) {
			callback.onCodeMessage(getRequestCode(), url);
		}
	}

	public static class PushDialogBuilder extends BaseDialogBuilder<PushDialogBuilder> {

		protected PushDialogBuilder(Context context, FragmentManager fragmentManager, PushMessage_Bean message) {
			super(context, fragmentManager);
			setTitle(message.getTitle());
			// The message is HTML: rendered as the notification renders it, not shown with its tags.
			if (!TextUtils.isEmpty(message.getMsg())) args.putCharSequence(ARG_MESSAGE, Html.fromHtml(message.getMsg()));
			// The URLs are stored as given, null included; only the checks at display time tell an
			// empty value from a real one.
			args.putString(ARG_URL, message.getUrl());
			args.putString(ARG_IMAGE_URL, message.getImageUrl());
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new PushDialogs();
		}
	}
}

/*
 * Shows an image from a URL in a dialog almost as wide as the screen and closes when the image is
 * tapped. The image is loaded through the shared ImageLoader with the app-wide display options.
 * Only the three-argument constructor stores the context and URL that onCreate reads, so the other
 * constructors leave both null.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView image_avatar;
	private String imageUrl;

	public AvatarDialog(Context context) {
		super(context);
	}

	public AvatarDialog(Context context, String imageUrl, int theme) {
		super(context, theme);
		this.context = context;
		this.imageUrl = imageUrl;
	}

	protected AvatarDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_avatar);
		image_avatar = (ImageView) findViewById(R.id.image_avatar);
		// The width is the screen width reported by SPHelper minus 20 dip converted to pixels by
		// DensityUtil. It is set in onCreate, before the dialog is first laid out, and needs the
		// context that the three-argument constructor stores.
		image_avatar.getLayoutParams().width = SPHelper.getScreenWidth() - DensityUtil.dip2px(context, 20.0F);
		ImageLoader.getInstance().displayImage(imageUrl, image_avatar, RemesApp.options);
		image_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Clicks are handled by the anonymous listener set in onCreate, so no view ID is matched here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}

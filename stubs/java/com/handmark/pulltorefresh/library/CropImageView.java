package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the crop view UserHeadActivity uses (not the vendor's code): a FrameLayout holding
 * the served com.edmodo.cropper.CropImageView, to which it hands each call on.
 */
public class CropImageView extends FrameLayout {

	private com.edmodo.cropper.CropImageView cropper;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		cropper = new com.edmodo.cropper.CropImageView(context);
		addView(cropper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageBitmap(Bitmap bitmap) {
		cropper.setImageBitmap(bitmap);
	}

	public void setFixedAspectRatio(boolean fixed) {
		cropper.setFixedAspectRatio(fixed);
	}

	public void setAspectRatio(int x, int y) {
		cropper.setAspectRatio(x, y);
	}

	public Bitmap getCroppedImage() {
		return cropper.getCroppedImage();
	}
}

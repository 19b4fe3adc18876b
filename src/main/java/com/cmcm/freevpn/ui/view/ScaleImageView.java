/*
 * Sizes itself to the drawable's aspect ratio from whichever dimension the parent constrains. When
 * width has an EXACTLY or AT_MOST bound, height follows from width, capped by the available
 * height. Otherwise height must be bounded and width follows from it. With no drawable, or one of
 * zero intrinsic width, normal ImageView measuring is used.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 根据图片的宽高比计算view的宽高的ImageView<br />
 * 使用规则：width或者height至少有一个设为match_parent或者具体的值
 */
public class ScaleImageView extends ImageView {

	private ImageChangeListener imageChangeListener;
	/**
	 * True when width drives the measurement and false when height does; set again on every
	 * onMeasure.
	 */
	private boolean exactMeasure = false;

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_INSIDE);// 默认设为CENTER_INSIDE
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);// 默认设为CENTER_INSIDE
	}

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);// 默认设为CENTER_INSIDE
	}

	public interface ImageChangeListener {
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	public ImageChangeListener getImageChangeListener() {
		return imageChangeListener;
	}

	public void setImageChangeListener(ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {
			exactMeasure = true;
		} else if (heightMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.AT_MOST) {
			exactMeasure = false;
		} else {
			// Thrown when both dimensions are unbounded, before the drawable is checked, so it
			// happens even with no image.
			throw new IllegalStateException(
					"width or height needs to be set to match_parent or a specific dimension");
		}

		if (getDrawable() == null
				|| getDrawable().getIntrinsicWidth() == 0) {
			// try parent measurements
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (exactMeasure) {
				int dw = (int) getDrawable().getIntrinsicWidth();
				int dh = (int) getDrawable().getIntrinsicHeight();// 根据宽度计算高度度

				int tempWidth = w;
				// Example: width 300 and a 200x100 drawable give height 150. If the available
				// height is 100, then 150 exceeds it, so width becomes 100 * 200 / 100 = 200 at
				// height 100.
				int tempHeight = w * dh / dw;

				if (h > 0 && tempHeight > h) {
					// 高度超出时按高度计算宽度
					setScaleType(ScaleType.CENTER_CROP);
					setMeasuredDimension(h * dw / dh, h);// 宽高比不变化,
				} else {
					int tempH = tempHeight;
					int tmpW = tempWidth;

					setScaleType(ScaleType.CENTER_CROP);
					setMeasuredDimension(tmpW, tempH);// 宽高比不变化,
				}

			} else {
				// The grandparent, when present, must be a RelativeLayout. Its top and bottom
				// padding are subtracted from the height, while the width is still computed from
				// the full available height.
				int offset = 0;
				if (getParent() != null && getParent().getParent() != null) {
					RelativeLayout rl = (RelativeLayout)getParent().getParent();
					offset += rl.getPaddingTop();
					offset += rl.getPaddingBottom();
				}
				setMeasuredDimension(getDrawable().getIntrinsicWidth() * h
						/ getDrawable().getIntrinsicHeight(), h - offset);
				
			}
		}
	}

}

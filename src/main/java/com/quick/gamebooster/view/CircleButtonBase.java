/*
 * Abstract base for a rounded button whose subclass supplies its TextView. It draws a circle into
 * an offscreen bitmap sized from the view, and it keeps the background shape's fill color, the
 * enabled color and the default ripple color in step.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.CommonUtil;

/**
 * 一个圆形背景的按钮
 */
public abstract class CircleButtonBase extends RoundedViewBase {

	public CircleButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public abstract TextView getTextView();
	
	public Bitmap makeCircle(){
		// The bitmap is 6dp narrower and 7dp shorter than the view. CircleTextButton.onDraw uses
		// the same size for its source rect, so change both together.
		final Bitmap bitmap = Bitmap.createBitmap(getWidth() - CommonUtil.dpToPx(getContext(), 6),getHeight() - CommonUtil.dpToPx(getContext(), 7), Bitmap.Config.ARGB_8888);
		return makeCircleFromBitmap(bitmap);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		// Only an enabled button records the new color as its enabled color.
		if (isEnabled()) {
			enabledBackgroundColor = backgroundColor;
		}
		// Any failure, such as a background that is not a LayerDrawable or has no shape layer, is
		// swallowed, and the ripple color is then left as it was.
		try{
			GradientDrawable gd = (GradientDrawable) ((LayerDrawable)this.getBackground()).findDrawableByLayerId(R.id.shape_bacground);
			gd.setColor(backgroundColor);
			if(!customRippleColor) {
				rippleColor = makePressColor(255);
			}
		}catch(Exception ex){

		}
	}
}

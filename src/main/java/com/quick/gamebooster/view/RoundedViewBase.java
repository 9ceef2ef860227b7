package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quick.gamebooster.R;

/**
 * Round-backed view with a touch ripple. A touch places the ripple at the finger; lifting the
 * finger inside lets it grow by rippleSpeed each frame, and when it covers the width the click is
 * delivered (clickAfterRipple), or at once on lift when clickAfterRipple is off.
 */
public abstract class RoundedViewBase extends RelativeLayout {

	int backgroundColor = Color.parseColor("#1E88E5");
	int enabledBackgroundColor = backgroundColor;
	/** Null until a background color or a custom color gives one. */
	Integer rippleColor;
	boolean customRippleColor = false;
	/** -1 while no ripple runs. */
	float rippleX = -1;
	float rippleY = -1;
	float rippleRadius;
	int rippleRadiusDivisor = 3;
	float rippleSpeed = 12f;
	boolean clickAfterRipple = true;
	OnClickListener onClickListener;

	public RoundedViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// Without a background from the layout, a round shape whose layer setBackgroundColor tints.
		if (getBackground() == null) {
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(1000);
			LayerDrawable background = new LayerDrawable(new Drawable[] { shape });
			background.setId(0, R.id.shape_bacground);
			setBackground(background);
			setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					rippleRadius = getHeight() / rippleRadiusDivisor;
					rippleX = inside ? event.getX() : -1;
					rippleY = inside ? event.getY() : -1;
					break;
				case MotionEvent.ACTION_UP:
					if (inside && rippleX != -1) {
						// One step above the start radius lets onDraw grow it.
						rippleRadius++;
						if (!clickAfterRipple && onClickListener != null) {
							onClickListener.onClick(this);
						}
					} else {
						rippleX = -1;
						rippleY = -1;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					rippleX = -1;
					rippleY = -1;
					break;
			}
			invalidate();
		}
		return true;
	}

	/**
	 * Draws the ripple into the bitmap and moves it on one frame, as RippleCircleButton does on
	 * its canvas.
	 */
	protected Bitmap makeCircleFromBitmap(Bitmap output) {
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(rippleColor == null ? makePressColor(255) : rippleColor);
		canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);
		if (rippleRadius > getHeight() / rippleRadiusDivisor) {
			rippleRadius += rippleSpeed;
		}
		if (rippleRadius >= getWidth()) {
			rippleX = -1;
			rippleY = -1;
			rippleRadius = getHeight() / rippleRadiusDivisor;
			if (isEnabled() && clickAfterRipple && onClickListener != null) {
				onClickListener.onClick(this);
			}
		}
		return output;
	}

	/** The background color 30 steps darker in each channel, with the given alpha. */
	protected int makePressColor(int alpha) {
		int r = Math.max(Color.red(backgroundColor) - 30, 0);
		int g = Math.max(Color.green(backgroundColor) - 30, 0);
		int b = Math.max(Color.blue(backgroundColor) - 30, 0);
		return Color.argb(alpha, r, g, b);
	}
}

/*
 * Circle button whose onDraw skips the parent's drawing. It paints a ripple circle at
 * rippleX/rippleY, grows it by rippleSpeed on each frame and, once it reaches the width, clears
 * it. If clickAfterRipple is set and the button is enabled, it then fires the click.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class RippleCircleButton extends CircleTextButton {

    public RippleCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleX != -1) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (rippleColor == null){
                paint.setColor(Color.parseColor("#88D8D8D8"));
            }else{
                paint.setColor(rippleColor);
            }
            canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);


            // The radius grows only while it is above height / rippleRadiusDivisor.
            if (rippleRadius > getHeight() / rippleRadiusDivisor) {
                rippleRadius += rippleSpeed;
            }

            if (rippleRadius >= getWidth()) {
                // Setting rippleX to -1 ends the ripple, and the radius goes back to height /
                // rippleRadiusDivisor.
                rippleX = -1; rippleY = -1; rippleRadius = getHeight() / rippleRadiusDivisor;

                if(isEnabled() && clickAfterRipple && onClickListener != null) {
                    onClickListener.onClick(this);
                }
            }
        }
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if(!customRippleColor){
            // Unless a custom ripple color was set, the press color derived in the base class is
            // replaced with a fixed color.
            rippleColor = Color.parseColor("#D8D8D8");
        }
    }
}

/*
 * Concrete circle button that fills itself with a centered TextView and forwards text, text color,
 * size and enabled state to it. While a ripple is active (rippleX is not -1), onDraw scales the
 * circle bitmap from makeCircle into an inset rect, and each draw requests another.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quick.gamebooster.util.CommonUtil;

public class CircleTextButton extends CircleButtonBase {
    protected TextView textView;

    public CircleTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleX != -1) {

            // from covers the whole bitmap from makeCircle. to shares its right and bottom edges
            // but starts 6dp in, so the circle is drawn slightly smaller and shifted toward the
            // lower right.
            Rect from = new Rect(0, 0, getWidth() - CommonUtil.dpToPx(getContext(), 6), getHeight() - CommonUtil.dpToPx(getContext(), 7));
            Rect to = new Rect(CommonUtil.dpToPx(getContext(), 6), CommonUtil.dpToPx(getContext(), 6), getWidth() - CommonUtil.dpToPx(getContext(), 6) , getHeight() - CommonUtil.dpToPx(getContext(), 7));

            canvas.drawBitmap(makeCircle(), from, to, null);
        }
        // Invalidating on every draw keeps the view redrawing continuously, even when there is no
        // ripple.
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        // When disabled, the background alpha drops to 25 of 255, roughly a tenth.
        if(enabled)
            getBackground().setAlpha(255);
        else
            getBackground().setAlpha(25);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size){
        textView.setTextSize(size);
    }
}

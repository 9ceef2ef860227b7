/*
 * A vertical bar that fills from the bottom up in proportion to progress over maxProgress. It then
 * paints a narrow strip shaded from transparent to translucent white, whose end is kept at or
 * below the filled height. Colors and the 50 of 100 start are set in the constructor; only
 * setProgress redraws.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.quick.gamebooster.Styleables;
import com.quick.gamebooster.util.CommonUtil;

public class PowerBoostProgressBar extends View  {

	 private float progress;// 当前的进度
	    private float maxProgress;// 进度的最大值
	    private int backColor;// 盘面颜色
	    private int progressColor;// 进度颜色
	    private float strokeWidth;// 圆环宽

	    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
	        super(context, attrs);

	        maxProgress = 100;
	        progress = 50;
	        backColor = Color.argb(0x78, 230, 30, 35);
	        progressColor = Color.argb(0xb4, 0x5f, 0x77, 0xff);
	        strokeWidth = 4;

	        TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.CircleProgressBar);

	        array.recycle();
	        gradientStart = -CommonUtil.dpToPx(getContext(), 32);
	    }

	    private float gradientStart;// 渐变开始位置
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	    	
	    	 float viewFloatWidth =  getWidth();
	    	 float viewFloatHeight = getHeight();

	        RectF oval1 = new RectF(0, 0, viewFloatHeight, viewFloatWidth);
	        Paint paint1 = new Paint();
	        paint1.setColor(getResources().getColor(android.R.color.transparent));
	        canvas.drawRoundRect(oval1, CommonUtil.dpToPx(getContext(), 8), CommonUtil.dpToPx(getContext(), 8), paint1);
	        
	        
	        //绘制进度，实心 非描边
	        Paint paint = new Paint();
	        paint.setColor(progressColor); 
	        
	        // The top of the fill is (max - progress) * height / max. With height 200, max 100 and
	        // progress 50 it sits at 100, filling the lower half. A maxProgress of zero gives
	        // infinite or NaN coordinates.
	        canvas.drawRect(new RectF(0, (maxProgress - progress) * viewFloatHeight / maxProgress, viewFloatWidth, viewFloatHeight), paint);
	        
	        //渐变！gradientStart表示开始位置；gradientEnd表示渐变结束位置;
	        float gradientEnd = gradientStart + CommonUtil.dpToPx(getContext(), 32);// 渐变结束位置
	        // The end is gradientStart plus 32 dp, cut back to progress * height / max once it
	        // reaches that value. With height 200 and max 100, the limit is 100 at progress 50.
	        if (gradientEnd >=  progress * viewFloatHeight / maxProgress) {// 防止渐变越过进度
	            gradientEnd =  viewFloatHeight * progress / maxProgress;
	        }
	        int endColor = Color.argb(0x00, 255, 255, 255);
	        int startColor = Color.argb(0x66, 255, 255, 255);
	        // The gradient runs along x from alpha 0 at gradientStart to alpha 0x66 at
	        // gradientEnd, clamped beyond both.
	        LinearGradient lg = new LinearGradient(gradientStart, viewFloatWidth, gradientEnd, viewFloatWidth, endColor, startColor, Shader.TileMode.CLAMP);
	        Paint paintLG = new Paint();
	        
	        paintLG.setShader(lg);
	        canvas.drawRect(new RectF(gradientStart, 0, gradientEnd, viewFloatWidth), paintLG);
	        
	       
	    }

	    public float getMaxProgress() {
	        return maxProgress;
	    }

	    public void setMaxProgress(float maxProgress) {
	        this.maxProgress = maxProgress;
	    }

	    public void setProgress(float progress) {
	        // Values above the current maximum are ignored, not clamped, and there is no lower
	        // bound. With max 100, a progress of 150 is dropped, but after setMaxProgress(200) it
	        // is kept.
	        if (progress <= maxProgress) {
	            this.progress = progress;
	            this.invalidate();
	        }
	    }

	    public float getProgress() {
	        return progress;
	    }

}

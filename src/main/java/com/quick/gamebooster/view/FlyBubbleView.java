/*
 * Animates bitmap particles across the view. A background thread started by startAnimation adds,
 * moves and recycles BubbleParticle objects in the bubbles list and requests a redraw on each
 * pass. onDraw paints the one shared bitmap at each particle's position, and both sides lock the
 * list itself, so a pass of updates and a frame never interleave. onMeasure sets the particle
 * budget from the width and loads the bitmap through setDandelionSize, which must run before
 * setPicResoure. stopAnimation ends the loop through a volatile flag.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quick.gamebooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 蒲公英view
 */
public class FlyBubbleView extends View {

    public FlyBubbleView(Context context) {
        super(context);

        init(context);
    }

    public FlyBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        
        bubbles = new ArrayList();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The measured size is already set on the first measure pass, before any layout.
        // A width of 1080 px gives maxBubbles 216, bubbleSpacing 54 and bubbleStep 4.
        maxBubbles = viewWidth / 5;
        bubbleSpacing = viewWidth / 20;
        if (viewWidth != 0) {
            bubbleStep = viewWidth / 240;
        }

        setDandelionSize();
    }

    public void setDandelionSize() {
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        picResource = R.drawable.shuffle_dandelion;
        // The bitmap is 60 dp square, so a density of 3.0 gives 180 by 180 px.
        bitmapWidth = (int) (60 * density);
        bitmapHeight = (int) (60 * density);
        // The image is decoded and then scaled; if either step throws, the catch decodes it again
        // and keeps it unscaled.
        try {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), picResource);
            bubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap, bitmapWidth, bitmapHeight, true);
        } catch (Exception e) {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), picResource);
        }

        
    }

    /**
     * 修改蒲公英的图片，需要在setDandelionSize后进行调用
     */
    public void setPicResoure(int resource) {
        // This relies on bitmapWidth and bitmapHeight from setDandelionSize. While they are still
        // zero the scaling throws, and the catch keeps the image at its natural size.
        picResource = resource;

        try {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), picResource);
            bubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap, bitmapWidth, bitmapHeight, true);
        } catch (Exception e) {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), picResource);
        }
    }

    public void startAnimation() {

        // Each call starts one more thread, which runs until stopAnimation.
        Thread animationThread = new Thread() {
            public void run() {
                
                final int bubbleSteps = 6;
                BubbleParticle bubble = null;
                int yPosn, xPosn, step;
                
                // Nothing in this class clears stopRequested. Once stopAnimation has run, a thread
                // started later leaves this loop on its first check.
                while (!stopRequested) {
                    step = (int) (bubbleStep * BubbleParticle.bubbleSize / 100);
                    bubble = new BubbleParticle(FlyBubbleView.this);
                    synchronized (bubbles) {
                        // One new particle a pass from the lower left, while there is room.
                        if (bubbles.size() < maxBubbles - 1) {
                            bubbles.add(bubble);
                        }
                        ListIterator itr = bubbles.listIterator();
                        while (itr.hasNext()) {
                            bubble = (BubbleParticle) itr.next();
                            yPosn = bubble.yPosn;
                            xPosn = bubble.xPosn;
                            // A particle stays while its y is above zero. At the top edge it is
                            // dropped, and a new one may start at the bottom.
                            if (yPosn > 0) {
                                bubble.addMovement();
                            } else {
                                itr.remove();
                                // The size is reread here since onMeasure may have run again. The
                                // width passed on is the view width less this particle's width, so
                                // 1080 with a 180 px particle gives 900.
                                viewWidth = getWidth();
                                viewHeight = getHeight();
                                viewWidth -= bubble.getWidth();
                                xPosn = (int) InsituscreenMagnetGestureUtil.getRandomXByWidth(viewWidth);
                                // Adding step back below puts the replacement at viewHeight, the
                                // bottom edge; a step of 12 gives it 12 / 6 = 2.
                                yPosn = viewHeight - step;

                                // A replacement is added only while the list holds fewer than
                                // maxBubbles - 1; the iterator adds it behind this pass.
                                if (bubbles != null && bubbles.size() < maxBubbles - 1) {
                                    synchronized (bubbles) {
                                        itr.add(new BubbleParticle(FlyBubbleView.this, xPosn, yPosn + step, step
                                                / bubbleSteps));
                                    }
                                }
                            }
                        }
                    }

                    // 判断本次处理是否有泡泡移出,如果有,马上去进行重绘界面,否则就睡眠20毫秒后再继续处理
                    if (!InsituscreenMagnetGestureUtil.isNeedRefreshBubble) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        InsituscreenMagnetGestureUtil.isNeedRefreshBubble = false;
                    }

                    // This uses postInvalidate rather than invalidate because this loop runs off
                    // the UI thread.
                    postInvalidate();
                }

            }
        };
        animationThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This holds the same lock as the animation thread, so the list is never changed while it
        // is walked.
        synchronized (bubbles) {
            for (int i = 0; i < bubbles.size(); i++) {
                // The bitmap is null if decoding failed; particles then keep moving, but nothing
                // is drawn.
                if (bubbleBitmap != null)
                    canvas.drawBitmap(bubbleBitmap, ((BubbleParticle) bubbles.get(i)).getX(), ((BubbleParticle) bubbles
                            .get(i)).getY(), bubblePaint);
            }
        }

    }

    public void stopAnimation(boolean setting) {

        // This only raises the flag. The thread finishes its current pass, including the sleep and
        // one more redraw request, before it exits.
        stopRequested = true;
        fadeOnStop = setting;
    }

    private Context context;
    float density;

    private int picResource;
    int bitmapWidth;
    int bitmapHeight;

    /**
     * A raw list of BubbleParticle; its own monitor guards the animation thread's changes and
     * onDraw's reads.
     */
    List bubbles;
    /**
     * The default of 30 holds only until the first measure replaces it with a fifth of the width.
     */
    public int maxBubbles = 30;

    public int bubbleSpacing = 5;

    public int bubbleStep = 1;

    int viewWidth, viewHeight;

    Bitmap bubbleBitmap;

    private Paint bubblePaint = new Paint();

    boolean fadeOnStop = false;
    volatile boolean stopRequested = false;

    
}

package com.quick.gamebooster.view;

class BubbleParticle
{
    /**
     * The bitmap's side in dp; FlyBubbleView takes this percentage of its step.
     */
    static int bubbleSize = 60;

    /**
     * The position as whole pixels, which FlyBubbleView checks to retire a particle.
     */
    int xPosn;
    int yPosn;

    private float x;
    private float y;
    private float vx;
    private float vy;
    private float ay;

    public BubbleParticle(FlyBubbleView flyBubble) {
        bubbleView = flyBubble;
        x = 0;
        y = 1000;
        vx = 0;
        vy = 0;
        ay = 0;
        init();
    }

    /**
     * A particle that starts at the given point rising at the given speed.
     */
    public BubbleParticle(FlyBubbleView flyBubble, int xPosn, int yPosn, int speed) {
        this(flyBubble);
        x = this.xPosn = xPosn;
        y = this.yPosn = yPosn;
        vy = -speed;
    }

    public void init() {

        // Horizontal speed scales with density, and its random part spans maxBubbles minus
        // bubbleSpacing.
        vx = (float) ((bubbleView.bubbleSpacing * bubbleView.density + (bubbleView.maxBubbles - bubbleView.bubbleSpacing) * Math.random() * bubbleView.density) / 50);
        vy = (float) ((5 * bubbleView.density + 5 * Math.random() * bubbleView.density) / 100);
        // For a positive density, ay is negative, so vy shrinks each step and the bubble turns
        // upward.
        ay = (float) (-4 * bubbleView.density + -1 * Math.random() * bubbleView.density) / 200;
        // The bubble starts a third of the width left of the view, at 4/5 of its height.
        x = -bubbleView.viewWidth / 3;
        y = bubbleView.viewHeight * 4 / 5;
        xPosn = (int) x;
        yPosn = (int) y;
    }

    public void resetPosition() {
        // Velocity is updated before position within one step.
        x += vx;
        vy += ay;
        y += vy;
    }

    public void addMovement() {
        resetPosition();
        xPosn = (int) x;
        yPosn = (int) y;
    }

    public int getWidth() {
        return bubbleView.bitmapWidth;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
    final FlyBubbleView bubbleView;
}

package com.quick.gamebooster.view;

class BubbleParticle
{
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
    }

    public void resetPosition() {
        // Velocity is updated before position within one step.
        x += vx;
        vy += ay;
        y += vy;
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

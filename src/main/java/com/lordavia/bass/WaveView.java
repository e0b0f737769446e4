package com.lordavia.bass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws expanding ripple rings
 */
public class WaveView extends View {
    private boolean running;
    private Handler stopHandler = new Handler();
    private long duration = 500;
    private int speed = 200;
    //价于View半径的占比
    private float maxRadiusRate = 0.85f;
    private float initialRadius;
    private float maxRadius;
    private boolean hasMaxRadius;
    private long lastWaveTime;

    private List<Ripple> waves = new ArrayList<Ripple>();
    /**
     * Reposts itself every speed ms while running. addWave also throttles, so an extra run cannot
     * add two rings within one interval.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveRunnable, speed);
            }
        }
    };
    private Paint paint;
    private Interpolator interpolator;

    public WaveView(Context context) {
        super(context);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setStyle(Paint.Style style) {
        paint.setStrokeWidth(10);
        paint.setStyle(style);
    }
    /**
     * 根据View尺寸计算最大半径
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A radius set through setMaxRadius wins. Otherwise the radius is maxRadiusRate of half
        // the smaller side, so 400x300 at 0.85 gives 127.5 px. setMaxRadiusRate takes effect only
        // at the next size change.
        if (!hasMaxRadius) {
            maxRadius = Math.min(w, h) * maxRadiusRate / 2.0f;
        }
    }

    public void setMaxRadiusRate(float rate){
        this.maxRadiusRate = rate;
    }

    /**
     * Set the rings color
     *
     * @param color the color of the rings
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Start drawing sound ring, stopping again after 500 ms
     */
    public void start() {
        // Always stops after a fixed 500 ms, whatever duration is set. The Handler binds to the
        // Looper of the thread that made the view, so call this from the UI thread.
        if (!running) {
            running = true;
            waveRunnable.run();

            stopHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    stop();
                }
            },500);
        }
    }

    /**
     * Stop drawing sound rings and clear them
     */
    public void stop() {
        // A pending stop from an earlier start must not end the next one.
        stopHandler.removeCallbacksAndMessages(null);
        running = false;
        // Rings still expanding are dropped at once, not faded out.
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> ripples = waves.iterator();
        while (ripples.hasNext()) {
            Ripple wave = ripples.next();
            float radius = wave.getRadius();
            // Rings older than duration are removed. While any remain, the view redraws every 10
            // ms.
            if (System.currentTimeMillis() - wave.startTime < duration) {
                paint.setAlpha(wave.getAlpha());
                // The centre is drawn 30 px left of the view's centre.
                canvas.drawCircle(getWidth()/2-30, getHeight()/2, radius, paint);
            } else {
                ripples.remove();
            }
        }
        if (waves.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    /**
     * Dynamic effect duration
     *
     * @param duration the duration in unit ms
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Maximum radius of sound ring
     *
     * @param radius the radius in unit px
     */
    public void setMaxRadius(float radius) {
        this.maxRadius = radius;
        hasMaxRadius = true;
    }

    /**
     * Interval between new rings
     *
     * @param speed the interval in ms
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Add a ring
     */
    private void addWave() {
        long now = System.currentTimeMillis();
        // A second start within speed ms of the last ring adds nothing.
        if (now - lastWaveTime >= speed) {
            Ripple wave = new Ripple();
            waves.add(wave);
            invalidate();

            lastWaveTime = now;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class Ripple {
        private long startTime;

        Ripple() {
            startTime = System.currentTimeMillis();
        }

        int getAlpha() {
            //透明度随半径增大而减低至0
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // Elapsed time is below duration whenever a ring is drawn, so percent stays under 1.
            // Halfway through with the linear interpolator the alpha is 127.
            return (int) ((1.0f - interpolator.getInterpolation(percent)) * 0xff);
        }

        float getRadius() {
            //半径随时间变化而增大
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // With initial radius 20, maximum 100 and percent 0.5, the linear radius is 60.
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }
}

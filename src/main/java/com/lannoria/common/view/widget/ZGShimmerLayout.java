/*
 * Sweeps a gradient band across the children. startShimmerAnimation runs an endless ValueAnimator
 * whose value, -1 to 1 (or 1 to -1 when reversed), is stored in mOffset and followed by a redraw.
 * dispatchDraw then paints the band over everything the children drew, shifted by that offset.
 * Colour, period, band width, angle, direction and auto-start can come from XML; stopping or
 * detaching drops the animator, and no animator means no band.
 */
package com.lannoria.common.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lannoria.zgsdk.R;

/**
 * A frame whose children get a light band sweeping across them (an ad's "look here" effect).
 */
public class ZGShimmerLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShimmerColor = 0x80FFFFFF;
    private int mDuration = 1500;
    private boolean mReverse;
    private float mMaskWidth = 0.5f;
    private float mAngle = 20;
    private float mOffset = -1;
    private ValueAnimator mAnimator;

    public ZGShimmerLayout(Context context) {
        this(context, null);
    }

    public ZGShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        boolean autoStart = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZGShimmerLayout);
            mShimmerColor = a.getColor(R.styleable.ZGShimmerLayout_shimmer_color, mShimmerColor);
            mDuration = a.getInt(R.styleable.ZGShimmerLayout_shimmer_animation_duration, mDuration);
            autoStart = a.getBoolean(R.styleable.ZGShimmerLayout_shimmer_auto_start, false);
            mAngle = a.getInt(R.styleable.ZGShimmerLayout_shimmer_angle, (int) mAngle);
            mMaskWidth = a.getFloat(R.styleable.ZGShimmerLayout_shimmer_mask_width, mMaskWidth);
            mReverse = a.getBoolean(R.styleable.ZGShimmerLayout_shimmer_reverse_animation, false);
            a.recycle();
        }
        if (autoStart) {
            startShimmerAnimation();
        }
    }

    /**
     * Cancels any current animator first, so a second call leaves only one running.
     */
    public void startShimmerAnimation() {
        stopShimmerAnimation();
        // A reversed run starts at 1, so the band enters from the right side.
        mAnimator = mReverse ? ValueAnimator.ofFloat(1f, -1f) : ValueAnimator.ofFloat(-1f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopShimmerAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // dispatchDraw draws nothing while mAnimator is null, so this invalidate erases any band
        // left on screen.
        mOffset = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAnimator == null || getWidth() == 0) {
            return;
        }
        float band = getWidth() * mMaskWidth;
        // Example: width 400 and mMaskWidth 0.5 give a 200 px band; offset -1 puts x at -600 and
        // offset 1 at 600, so each sweep starts and ends wholly outside the view.
        float x = mOffset * (getWidth() + band);
        // Drops the gradient's end point by tan(angle) times the height, which tilts the band:
        // angle 20 and height 100 give about 36 px.
        float slant = (float) Math.tan(Math.toRadians(mAngle)) * getHeight();
        // Transparent at both ends with mShimmerColor in the middle; CLAMP carries the transparent
        // ends past the band, so the full-size rect only shows colour inside it.
        mPaint.setShader(new LinearGradient(x, 0, x + band, slant,
                new int[]{0x00FFFFFF, mShimmerColor, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }
}

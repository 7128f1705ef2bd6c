/*
 * A single-line TextView that cycles through its own copy of a list of lines on a main-thread
 * handler. setTextList replaces the lines and shows the first without animation. startAutoScroll
 * then posts mScrollTask, which advances the index with wraparound, shows that line with a
 * slide-up and fade-in, and reposts itself. stopAutoScroll clears the flag and the pending post;
 * detaching from the window calls it, so no task outlives the view.
 */
package com.lannoria.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lannoria.zgsdk.R;

import java.util.ArrayList;

/**
 * A one-line text that scrolls up through a list of lines, one every scrollDuration ms, each
 * sliding in over animDuration ms.
 */
public class AutoScrollTextView extends TextView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> mTextList = new ArrayList<String>();
    private int mIndex;
    private long mAnimDuration = 300;
    private long mScrollDuration = 3000;
    private boolean mScrolling;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // The flag lets a run that is already dequeued stop after stopAutoScroll, and an
            // emptied list also ends the chain.
            if (!mScrolling || mTextList.isEmpty()) {
                return;
            }
            // With 3 lines and index 2, (2 + 1) % 3 gives 0, back to the first line.
            mIndex = (mIndex + 1) % mTextList.size();
            showLine(true);
            mHandler.postDelayed(this, mScrollDuration);
        }
    };

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Each attribute is optional; the durations keep their defaults of 300 and 3000 ms
            // when absent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoScrollHeight);
            if (a.hasValue(R.styleable.autoScrollHeight_textSize)) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.autoScrollHeight_textSize, getTextSize()));
            }
            if (a.hasValue(R.styleable.autoScrollHeight_padding)) {
                int padding = a.getDimensionPixelSize(R.styleable.autoScrollHeight_padding, 0);
                // One padding value is applied to all four sides.
                setPadding(padding, padding, padding, padding);
            }
            mAnimDuration = a.getInt(R.styleable.autoScrollHeight_animDuration, (int) mAnimDuration);
            mScrollDuration = a.getInt(R.styleable.autoScrollHeight_scrollDuration, (int) mScrollDuration);
            if (a.hasValue(R.styleable.autoScrollHeight_textColor)) {
                setTextColor(a.getColor(R.styleable.autoScrollHeight_textColor, getCurrentTextColor()));
            }
            a.recycle();
        }
        setSingleLine(true);
    }

    /** The lines to scroll through; shows the first. */
    public void setTextList(ArrayList<String> textList) {
        mTextList.clear();
        if (textList != null) {
            mTextList.addAll(textList);
        }
        // Reset so a shorter new list cannot leave the index out of range.
        mIndex = 0;
        showLine(false);
    }

    public void startAutoScroll() {
        // Stopping first means repeated calls never leave two chains of posts running.
        stopAutoScroll();
        // Zero or one line never scrolls, and the flag stays false.
        if (mTextList.size() > 1) {
            mScrolling = true;
            mHandler.postDelayed(mScrollTask, mScrollDuration);
        }
    }

    public void stopAutoScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    private void showLine(boolean animate) {
        setText(mTextList.isEmpty() ? "" : mTextList.get(mIndex));
        if (animate) {
            AnimationSet in = new AnimationSet(true);
            // Slides up from one view height below its place; before layout the height is 0, so
            // the line only fades in.
            in.addAnimation(new TranslateAnimation(0, 0, getHeight(), 0));
            in.addAnimation(new AlphaAnimation(0f, 1f));
            in.setDuration(mAnimDuration);
            startAnimation(in);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task so the handler does not keep running after the view leaves the
        // window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}

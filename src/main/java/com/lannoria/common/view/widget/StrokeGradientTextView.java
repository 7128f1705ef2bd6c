/*
 * Draws its text twice: once as an outline in a single stroke color, and once filled with a
 * vertical linear gradient. The colors and sizes come from XML attributes read once in the
 * constructor. applyGradient converts the dp values to pixels, builds the gradient and calls
 * configurePaints, which sets up both paints with the current text size. onDraw then centres the
 * text horizontally and draws the outline first and the fill over it on the baseline.
 */
package com.lannoria.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannoria.zgsdk.R;
import com.melrevo.utils.DeviceUtils;

/** 带描边和渐变的文字 */
public class StrokeGradientTextView extends TextView {
    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();

    // region XML attributes（TextView的描边和渐变）
    private int mStrokeColor;
    /**
     * Unset colors default to 0, fully transparent. A 0 center color gives a two-stop gradient,
     * and a 0 stroke color skips the outline pass in onDraw.
     */
    private int mStartColor;
    private int mCenterColor;
    private int mEndColor;
    /**
     * Both this and mGradient are in dp and are converted to pixels only in applyGradient.
     */
    private float mStrokeWidth;
    private int mGradient;  //颜色渐变的距离
    // endregion

    public StrokeGradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.strokeGradientTextViewStyle);
    }

    public StrokeGradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor no attributes are read, so the paints keep their defaults.
        if (!isInEditMode()) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StrokeGradientTextView, defStyle, 0);
            mStrokeColor = a.getColor(R.styleable.StrokeGradientTextView_gtv_stroke_color, 0x0);
            mStartColor = a.getColor(R.styleable.StrokeGradientTextView_gtv_start_color, 0x0);
            mCenterColor = a.getColor(R.styleable.StrokeGradientTextView_gtv_center_color, 0x0);
            mEndColor = a.getColor(R.styleable.StrokeGradientTextView_gtv_end_color, 0x0);
            mStrokeWidth = a.getFloat(R.styleable.StrokeGradientTextView_gtv_stroke_width, 0f);
            mGradient = a.getInteger(R.styleable.StrokeGradientTextView_gtv_gradient, 0x0);

            applyGradient();

            a.recycle();
        }

    }

    public void applyGradient() {
        // These locals shadow the fields and hold pixel values, while the fields keep the dp
        // values.
        float mStrokeWidth = DeviceUtils.dip2px(getContext(), this.mStrokeWidth);
        float mGradient = DeviceUtils.dip2px(getContext(), this.mGradient);

        LinearGradient gradient;
        int [] colors;
        if (mCenterColor != 0x0){
            colors = new int[]{mStartColor,mCenterColor,mEndColor};
        }else {
            colors = new int[]{mStartColor,mEndColor};
        }

        // The gradient runs top to bottom from y=0 to y=mGradient px, and CLAMP keeps the end
        // color below that. For example, 20 dp at density 2 gives a 40 px band.
        gradient = new LinearGradient(0, 0, 0, mGradient,colors, null, Shader.TileMode.CLAMP);

        configurePaints(mStrokeColor, mStrokeWidth, gradient);
    }

    /** 设置文字阴影 */
    public void setShadow(float radius, float dx, float dy, String color) {
        // Only the stroke paint gets the shadow, so it shows only when the stroke color is
        // non-zero. Color.parseColor throws IllegalArgumentException for an unknown color string.
        strokePaint.setShadowLayer(radius, dx, dy, Color.parseColor(color));
    }

    /**
     * The text size is captured here, so a later setTextSize reaches these paints only after
     * configurePaints or applyGradient runs again.
     */
    public void configurePaints(int strokeColor,float mStrokeWidth,Shader shader) {
        //描边
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(mStrokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFakeBoldText(true);

        //填充
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setShader(shader);
        fillPaint.setFakeBoldText(true);
        fillPaint.setStyle(Paint.Style.FILL);

        //文字大小
        float textSize = getTextSize();
        strokePaint.setTextSize(textSize);
        fillPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // if not measured yet, measure and widen by the stroke on both sides
        if (getMeasuredWidth() == 0) {
            // A spec of 0 is UNSPECIFIED, giving the natural width, which is then widened by the
            // stroke on both sides. For example, 100 px plus a 4 px stroke gives 108.
            measure(0, 0);

            int measureWidth = (int) (getMeasuredWidth() + strokePaint.getStrokeWidth() * 2);
            setWidth(measureWidth);
        }

        float width = getMeasuredWidth();
        float bottom = getBaseline();

        //在canvas上居中显示
        float textWidth = strokePaint.measureText(text);
        // The stroke paint is used to centre both passes so the fill sits inside the outline. For
        // example, a width of 200 and a text width of 120 give left 40.
        float left = (width - textWidth) / 2;

        if (mStrokeColor != 0x0) {
            // Drawing the stroke first lets the fill cover its inner half.
            canvas.drawText(text, left, bottom, strokePaint);
        }

        canvas.drawText(text, left, bottom, fillPaint);
    }
}

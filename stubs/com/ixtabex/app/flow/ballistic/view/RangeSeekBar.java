// Stand-in for the calculator's RangeSeekBar widget (not in the tree): a seek bar with one thumb, or two
// once setCurrentRange gives it a window. Only the members the calculator screens call.
package com.ixtabex.app.flow.ballistic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    public interface OnFinalRangeBarChangeListener {
        void onFinalRangeChanged(RangeSeekBar bar, float min, float max);
    }

    private float minValue = 0f;
    private float maxValue = 100f;
    private float low = 0f;
    private float high = 100f;
    private boolean twoThumbs = false;
    private int dragged = -1;
    private OnRangeChangedListener rangeListener;
    private OnFinalRangeBarChangeListener finalListener;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0xFF9E9E9E);
        track.setStrokeWidth(4f);
        thumb.setColor(0xFFFF9800);
    }

    /** Sets the bar's bounds and puts the (low) thumb at value. */
    public void setRange(float min, float max, float value) {
        minValue = min;
        maxValue = Math.max(min, max);
        low = clamp(value);
        if (!twoThumbs || high < low || high > maxValue) high = twoThumbs ? maxValue : low;
        invalidate();
    }

    public void setValue(float value) {
        low = clamp(value);
        if (!twoThumbs) high = low;
        invalidate();
    }

    public void setCurrentRange(float min, float max) {
        twoThumbs = true;
        low = clamp(Math.min(min, max));
        high = clamp(Math.max(min, max));
        invalidate();
    }

    /** [low, high]; with one thumb both are its value. */
    public float[] getCurrentRange() {
        return new float[]{low, twoThumbs ? high : low};
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        rangeListener = listener;
    }

    public void setOnFinalRangeBarChangeListener(OnFinalRangeBarChangeListener listener) {
        finalListener = listener;
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float left() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float width() {
        return Math.max(1f, getWidth() - getPaddingRight() - getHeight() / 2f - left());
    }

    private float toX(float v) {
        float span = maxValue - minValue;
        return left() + (span == 0f ? 0f : (v - minValue) / span * width());
    }

    private float toValue(float x) {
        float f = Math.max(0f, Math.min(1f, (x - left()) / width()));
        return Math.round(minValue + f * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = getHeight() / 3f;
        canvas.drawLine(left(), cy, left() + width(), cy, track);
        canvas.drawCircle(toX(low), cy, r, thumb);
        if (twoThumbs) canvas.drawCircle(toX(high), cy, r, thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = twoThumbs && Math.abs(value - high) < Math.abs(value - low) ? 1 : 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (dragged == 1) high = Math.max(low, value);
                else if (twoThumbs) low = Math.min(high, value);
                else low = high = value;
                invalidate();
                if (rangeListener != null) {
                    float[] range = getCurrentRange();
                    rangeListener.onRangeChanged(this, range[0], range[1], true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                if (finalListener != null) {
                    float[] range = getCurrentRange();
                    finalListener.onFinalRangeChanged(this, range[0], range[1]);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

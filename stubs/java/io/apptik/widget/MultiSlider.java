/*
 * Stand-in for MultiSlider of the apptik multislider library (not served by any registry), written
 * from its caller FilterPanel (the price range and minimum rating sliders of the wine explorer): a
 * slider with two thumbs over a range of whole values.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbs keep their order (a thumb's value lies between its neighbours' values) and stay within
 * min..max. A thumb can be made invisible: it is then neither drawn nor dragged. The listener hears
 * of every change of a thumb's value, from a drag or from setValue.
 */
public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {

        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {

        private int value;
        private boolean invisible;

        public int getValue() {
            return value;
        }

        /** Sets the value, kept within min..max and between the neighbouring thumbs' values. */
        public Thumb setValue(int value) {
            setThumbValue(this, value);
            return this;
        }

        public boolean isInvisibleThumb() {
            return invisible;
        }

        public Thumb setInvisibleThumb(boolean invisible) {
            this.invisible = invisible;
            MultiSlider.this.invalidate();
            return this;
        }
    }

    private static final int THUMB_COUNT = 2;

    private final List<Thumb> thumbs = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int min = 0;
    private int max = 100;
    private Thumb draggedThumb;
    private OnThumbValueChangeListener onThumbValueChangeListener;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.rgb(0x8c, 0x1c, 0x2f));
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.rgb(0x8c, 0x1c, 0x2f));
        for (int i = 0; i < THUMB_COUNT; i++) {
            thumbs.add(new Thumb());
        }
        repositionThumbs();
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        onThumbValueChangeListener = listener;
    }

    /**
     * Sets the lowest value (raised to max if above it). Thumbs below it move up to it; with
     * repositionThumbs they are spread evenly over the new range instead. Thumbs have no limits of
     * their own here, so extendMinForThumbs changes nothing.
     */
    public void setMin(int min, boolean extendMinForThumbs, boolean repositionThumbs) {
        this.min = Math.min(min, max);
        rangeChanged(repositionThumbs);
    }

    /**
     * Sets the highest value (lowered to min if below it). Thumbs above it move down to it; with
     * repositionThumbs they are spread evenly over the new range instead. Thumbs have no limits of
     * their own here, so extendMaxForThumbs changes nothing.
     */
    public void setMax(int max, boolean extendMaxForThumbs, boolean repositionThumbs) {
        this.max = Math.max(max, min);
        rangeChanged(repositionThumbs);
    }

    private void rangeChanged(boolean repositionThumbs) {
        if (repositionThumbs) {
            repositionThumbs();
        } else {
            for (Thumb thumb : thumbs) {
                setThumbValue(thumb, thumb.value);
            }
        }
        invalidate();
    }

    /** The first thumb goes to min, the last to max, the others evenly between. */
    private void repositionThumbs() {
        for (int i = 0; i < thumbs.size(); i++) {
            int value = thumbs.size() == 1 ? min : min + (int) ((long) (max - min) * i / (thumbs.size() - 1));
            Thumb thumb = thumbs.get(i);
            if (thumb.value != value) {
                thumb.value = value;
                notifyValueChanged(thumb);
            }
        }
    }

    private void setThumbValue(Thumb thumb, int value) {
        int index = thumbs.indexOf(thumb);
        int lowest = index > 0 ? thumbs.get(index - 1).value : min;
        int highest = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : max;
        int newValue = Math.max(lowest, Math.min(highest, value));
        if (newValue != thumb.value) {
            thumb.value = newValue;
            notifyValueChanged(thumb);
            invalidate();
        }
    }

    private void notifyValueChanged(Thumb thumb) {
        if (onThumbValueChangeListener != null) {
            onThumbValueChangeListener.onValueChanged(this, thumb, thumbs.indexOf(thumb), thumb.value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        return max == min ? trackStart() : trackStart() + (trackEnd() - trackStart()) * (value - min) / (max - min);
    }

    private int xToValue(float x) {
        float fraction = trackEnd() <= trackStart() ? 0 : (x - trackStart()) / (trackEnd() - trackStart());
        fraction = Math.max(0f, Math.min(1f, fraction));
        return min + Math.round(fraction * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        Thumb first = null;
        Thumb last = null;
        for (Thumb thumb : thumbs) {
            if (!thumb.invisible) {
                if (first == null) {
                    first = thumb;
                }
                last = thumb;
            }
        }
        if (first != null) {
            float from = first == last ? trackStart() : valueToX(first.value);
            canvas.drawLine(from, y, valueToX(last.value), y, rangePaint);
        }
        for (Thumb thumb : thumbs) {
            if (!thumb.invisible) {
                canvas.drawCircle(valueToX(thumb.value), y, thumbRadius, thumbPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedThumb = closestVisibleThumb(event.getX());
                if (draggedThumb == null) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setThumbValue(draggedThumb, xToValue(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb != null) {
                    setThumbValue(draggedThumb, xToValue(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = null;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The visible thumb nearest to x; of two at the same place, the one x can move. */
    private Thumb closestVisibleThumb(float x) {
        Thumb closest = null;
        float closestDistance = Float.MAX_VALUE;
        for (Thumb thumb : thumbs) {
            if (thumb.invisible) {
                continue;
            }
            float distance = Math.abs(valueToX(thumb.value) - x);
            boolean tie = closest != null && distance == closestDistance;
            if (distance < closestDistance || (tie && x > valueToX(thumb.value))) {
                closest = thumb;
                closestDistance = distance;
            }
        }
        return closest;
    }
}

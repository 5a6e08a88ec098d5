// Replacement for the com.jp.wheelview picker widget, which is not served: a small working wheel
// written from its callers. It shows the selected item with two neighbours on each side, a
// vertical drag or fling moves the selection one item per item height, and the end of a drag, or
// setDefault, reports the selection to OnSelectListener.endSelect.
package com.jp.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;

public class WheelView extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private static final int SHOWN_EACH_SIDE = 2;

    private final ArrayList<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float itemHeight;
    private OnSelectListener onSelectListener;
    private int selected = 0;
    private float lastY;
    // Drag distance not yet turned into whole items; drawn as a shift of the texts.
    private float offset;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setData(ArrayList<String> items) {
        data.clear();
        data.addAll(items);
        selected = Math.min(selected, Math.max(data.size() - 1, 0));
        invalidate();
    }

    public void resetData(ArrayList<String> items) {
        selected = 0;
        offset = 0;
        setData(items);
    }

    /** Selects item index and reports it as a finished selection. */
    public void setDefault(int index) {
        if (index < 0 || index >= data.size()) {
            return;
        }
        selected = index;
        offset = 0;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.endSelect(selected, data.get(selected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * (SHOWN_EACH_SIDE * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = -SHOWN_EACH_SIDE; i <= SHOWN_EACH_SIDE; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            boolean isSelected = i == 0;
            paint.setColor(isSelected ? Color.BLACK : Color.GRAY);
            paint.setTextSize(isSelected ? textSize * 1.1f : textSize * 0.9f);
            float y = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), x, y, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int steps = (int) (offset / itemHeight);
                if (steps != 0) {
                    offset -= steps * itemHeight;
                    moveTo(selected - steps);
                    if (onSelectListener != null) {
                        onSelectListener.selecting(selected, data.get(selected));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // A fling goes on as far as its speed would carry it in a tenth of a second.
                float carried = offset + velocityTracker.getYVelocity() * 0.1f;
                moveTo(selected - Math.round(carried / itemHeight));
                offset = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
                break;
        }
        return true;
    }

    private void moveTo(int index) {
        selected = Math.max(0, Math.min(data.size() - 1, index));
    }
}

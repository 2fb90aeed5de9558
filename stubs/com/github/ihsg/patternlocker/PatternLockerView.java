// Stand-in for ihsg PatternLocker's PatternLockerView (not on Maven Central): a 3x3 grid of cells
// (indexes 0-8, row by row); a finger drawn over the cells is reported to the listener.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {
    private final List<Integer> hits = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    private int cellAt(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        int col = (int) (x / w);
        int row = (int) (y / h);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        // only the inner part of a cell counts as a hit
        float dx = x - (col + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        return dx * dx + dy * dy <= Math.pow(Math.min(w, h) * 0.35f, 2) ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hits.clear();
                if (listener != null) listener.onStart(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (cell >= 0 && !hits.contains(cell)) {
                    hits.add(cell);
                    if (listener != null) listener.onChange(this, new ArrayList<>(hits));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onComplete(this, new ArrayList<>(hits));
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float r = Math.min(w, h) * 0.2f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(hits.contains(i) ? Color.rgb(0x2f, 0x80, 0xed) : Color.LTGRAY);
            paint.setStyle(hits.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, r, paint);
        }
    }
}

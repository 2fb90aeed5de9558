/*
 * Draws student strokes in blue and teacher strokes in red over the page image. Stroke coordinates
 * arrive in a 640x480 space. update() copies the paths, and the first onDraw after it scales those
 * copies in place to the view size. Later draws reuse the scaled paths and only shift the canvas
 * up by the scroll offset from setScrollHeight().
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PPTPaintView extends View {
    private Path[]          mStudentLines;
    private Path[]          mTeacherLines;
    private float           mScrollHeight = 0;
    private Matrix          mPathMatrix;
    private Paint           mStudentLinePaint;
    private Paint           mTeacherLinePaint;
    /**
     * Size of the coordinate space the incoming paths use.
     */
    private static final int LINE_DATA_HEIGHT = 480;
    private static final int LINE_DATA_WIDTH  = 640;
    /**
     * Set to false by update(). The next onDraw scales the stored paths once, then sets it back to
     * true.
     */
    private boolean         mHasSetMatrix     = false;

    public PPTPaintView(Context context) {
        super(context);
        init();
    }

    public PPTPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PPTPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (!mHasSetMatrix) {
            // Example: a 1280x720 view gives scaleX 2 and scaleY 1.5.
            float scaleX = getWidth() / (float) LINE_DATA_WIDTH;
            float scaleY = getHeight() / (float) LINE_DATA_HEIGHT;
            mPathMatrix.reset();
            mPathMatrix.setScale(scaleX, scaleY);
        }
        int count = canvas.getSaveCount();
        canvas.save();
        // Shifts strokes up by the scroll offset in view pixels. The save count restore below
        // undoes the shift for anything drawn later.
        canvas.translate(0, -getTranslateY());
        drawStudentLines(canvas, mPathMatrix);
        drawTeacherLines(canvas, mPathMatrix);
        canvas.restoreToCount(count);
        mHasSetMatrix = true;
    }

    private void init() {
        mStudentLinePaint = new Paint();
        mStudentLinePaint.setColor(Color.BLUE);
        mStudentLinePaint.setStyle(Paint.Style.STROKE);
        mStudentLinePaint.setStrokeWidth(4);
        mStudentLinePaint.setAntiAlias(true);

        mTeacherLinePaint = new Paint();
        mTeacherLinePaint.setColor(Color.RED);
        mTeacherLinePaint.setStyle(Paint.Style.STROKE);
        mTeacherLinePaint.setStrokeWidth(4);
        mTeacherLinePaint.setAntiAlias(true);

        mPathMatrix = new Matrix();
    }

    public void setScrollHeight(float height) {
        mScrollHeight = height;
        invalidate();
    }

    private float getTranslateY() {
        // The width scale converts both axes. Example: scroll 100 on a 1280-wide view moves
        // strokes up 200 px.
        return mScrollHeight * getWidth() / (float) LINE_DATA_WIDTH;
    }

    private void drawStudentLines(Canvas canvas, Matrix matrix) {
        if (mStudentLines == null) {
            return;
        }
        for (Path p : mStudentLines) {
            if (p != null) {
                // transform() changes the stored copy itself. Running it on every frame would
                // scale the strokes again each time, so it runs only on the first draw after
                // update().
                if (!mHasSetMatrix) {
                    p.transform(matrix);
                }
                canvas.drawPath(p, mStudentLinePaint);
            }
        }
    }

    private void drawTeacherLines(Canvas canvas, Matrix matrix) {
        if (mTeacherLines == null) {
            return;
        }
        for (Path p : mTeacherLines) {
            if (p != null) {
                if (!mHasSetMatrix) {
                    p.transform(matrix);
                }
                canvas.drawPath(p, mTeacherLinePaint);
            }
        }
    }

    public void update(Path[] stuLines, Path[] teaLines) {
        mHasSetMatrix = false;
        // A null or empty array clears that set, and nothing is drawn for it.
        if (stuLines == null || stuLines.length == 0) {
            mStudentLines = null;
        } else {
            // Each path is copied so the in-place scaling in onDraw leaves the caller's paths
            // untouched. Null entries become empty paths.
            mStudentLines = new Path[stuLines.length];
            for (int i = 0; i < stuLines.length; ++i) {
                mStudentLines[i] = new Path();
                if (stuLines[i] != null) {
                    mStudentLines[i].set(stuLines[i]);
                }
            }
        }
        if (teaLines == null || teaLines.length == 0) {
            mTeacherLines = null;
        } else {
            mTeacherLines = new Path[teaLines.length];
            for (int i = 0; i < teaLines.length; ++i) {
                mTeacherLines[i] = new Path();
                if (teaLines[i] != null) {
                    mTeacherLines[i].set(teaLines[i]);
                }
            }
        }
        invalidate();
    }
}

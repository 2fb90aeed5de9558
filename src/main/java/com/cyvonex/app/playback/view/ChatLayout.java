/*
 * Draws its children into an offscreen layer, then masks the top and bottom mAlphaHeight pixels
 * with vertical gradients under DST_IN. The content therefore fades to transparent toward both
 * edges. init loads the fade height and prepares the paints, and dispatchDraw builds the layer
 * again on every frame.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvonex.app.playback.R;

public class ChatLayout extends RelativeLayout {
    private Paint mDefaultPaint;
    private int mAlphaHeight;
    private Paint mTopAlphaPaint;
    private Paint mBottomAlphaPaint;


    public ChatLayout(Context context) {
        super(context);
        init();
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 1. 要求对当前画布离屏缓冲,同时对缓冲层设置不透明画笔
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mDefaultPaint, Canvas.ALL_SAVE_FLAG);
        // 2.只给上/下边mAlphaHeight高度范围内的离屏缓冲层,填充渐变透明效果
        super.dispatchDraw(canvas);
        // Under DST_IN the gradient's alpha scales what is already drawn: content is fully
        // transparent at y 0 and fully opaque at y mAlphaHeight.
        canvas.drawRect(0, 0, getWidth(), mAlphaHeight,  mTopAlphaPaint);
        // This shader is rebuilt on each draw because it depends on getHeight, which is not known
        // in init. It runs from transparent at the bottom edge to opaque mAlphaHeight pixels above
        // it.
        mBottomAlphaPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - mAlphaHeight,
                Color.parseColor("#00000000"), Color.parseColor("#FF000000"), Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() - mAlphaHeight, getWidth(), getHeight(), mBottomAlphaPaint);

        // 3.恢复之前的屏幕缓冲
        canvas.restoreToCount(saveCount);
    }

    private void init() {
        // The fade height comes from a dimension resource, truncated to whole pixels.
        mAlphaHeight = getResources().getDimensionPixelOffset(R.dimen.m_playback_chat_alpha_unit_height);
        mDefaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //与DST_IN此模式做相交保留前面画好的图形,与SRC_OUT进行相交时,后面的图形与裁剪的SRC相交保留后面相交的图形
        mTopAlphaPaint = new Paint();
        // The top shader depends only on mAlphaHeight, so unlike the bottom one it can be built
        // once here.
        mTopAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mTopAlphaPaint.setShader(new LinearGradient(0, 0, 0, mAlphaHeight, Color.parseColor("#00000000"), Color.parseColor("#FF000000"), Shader.TileMode.CLAMP));
        mTopAlphaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBottomAlphaPaint = new Paint();
        mBottomAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mBottomAlphaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
}

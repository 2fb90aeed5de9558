/*
 * Overlay layout that slides a content panel in from the right edge and out again. initView hides
 * both the outer container and the panel. setSize sizes the panel and installs a LayoutTransition
 * on the container whose appear and disappear animators move the panel along translationX. show
 * makes both visible; dismiss or a tap on the container hides only the panel, and when the
 * disappear animator ends it hides the container and notifies the listener.
 */
package com.cyvonex.app.playback.view.utils;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.cyvonex.app.playback.R;

public class TranslationView extends RelativeLayout implements View.OnClickListener {

    /**
     * 从右往左来的布局
     */
    private RelativeLayout view;
    private Context context;
    /**
     * Outer container that receives taps; its visibility and the panel's together decide
     * isShowing.
     */
    private RelativeLayout viewParent;
    private int screenWidth;
    private int screenHeight;


    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface DisMissListener {
        void onDismiss();
    }

    private DisMissListener mDisMissListener;

    private int mWidth;
    private int mHeight;

    public TranslationView(Context context) {
        super(context);
        init(context);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.m_playback_translation_layout, this);
        viewParent = findViewById(R.id.view_parent);
        viewParent.setVisibility(View.GONE);
        viewParent.setOnClickListener(this);
        view = findViewById(R.id.view);
        view.setVisibility(View.GONE);
    }

    public void setContentView(View view) {
        // Each call adds another child filling the panel, and earlier content is not removed.
        this.view.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSize(int width, int height, int screenWidth, int screenHeight) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        mWidth = width;
        mHeight = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Builds the animators from the sizes just stored, so calling setSize again rebuilds them
        // with the new values.
        setAnimator();
    }

    public void show() {
        viewParent.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    private void setAnimator() {
        //展示 动画
        ObjectAnimator translationAppear = ObjectAnimator.ofFloat(view, "translationX", screenWidth, screenWidth - mWidth);
        // Slides from screenWidth to screenWidth minus the panel width; with 1080 and 400 that is
        // translationX 1080 to 680 over one second.
        translationAppear.setDuration(1000);
        translationAppear.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAppear.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Keeps the container visible while the panel slides in.
                viewParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        //消失 动画
        ObjectAnimator translationDisAppear = ObjectAnimator.ofFloat(view, "translationX", screenWidth - mWidth, screenWidth);
        // Reverse path, 680 back to 1080 in the same example, also over one second.
        translationDisAppear.setDuration(1000);
        translationDisAppear.setInterpolator(new AccelerateDecelerateInterpolator());
        translationDisAppear.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //视图消失
                viewParent.setVisibility(View.GONE);
                // Runs after the container has been hidden at the end of the slide-out; a null
                // listener is skipped.
                if (mDisMissListener != null) {
                    mDisMissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING, translationAppear); //设置出现的动画
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, translationDisAppear); //设置消失动画

        // The animators run when children of the container change visibility, not when the
        // container itself does.
        viewParent.setLayoutTransition(layoutTransition);
    }

    /*是否在展示*/
    public boolean isShowing() {
        // True only while both the container and the panel are visible, so it already reports
        // false during the slide-out.
        return VISIBLE == viewParent.getVisibility() && VISIBLE == view.getVisibility();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_parent) {
            // A tap on the container hides only the panel, the same step that dismiss takes.
            view.setVisibility(View.GONE);
        }
    }


    public void setDisMissListener(DisMissListener disMissListener) {
        mDisMissListener = disMissListener;
    }


    public void dismiss() {
        view.setVisibility(View.GONE);
    }


}

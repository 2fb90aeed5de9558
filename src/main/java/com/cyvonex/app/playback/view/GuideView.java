/*
 * A two-step overlay guide. init inflates a layout holding two panels, sets colored HTML hint text
 * on each, and routes taps to a GuidefunctionClick listener. The first panel reports onNext and
 * onChangeShow, and the second reports onChangeWindow. The show and hide methods only change panel
 * visibility, so the host decides when to move between steps.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonex.app.playback.R;

/**
 * Description: 引导页
 */

public class GuideView extends RelativeLayout {

    private Context context;
    private TextView tv_tip;
    private ImageView iv_guide_change;
    private LinearLayout ll_next;
    private TextView changeView;
    /**
     * This may stay null; every click handler checks it and does nothing in that case.
     */
    private GuidefunctionClick guidefunctionClick;
    private TextView tv_tip_02;
    private RelativeLayout guide_02;
    private RelativeLayout guide_01;

    public void setGuidefunctionClick(GuidefunctionClick guidefunctionClick) {
        this.guidefunctionClick = guidefunctionClick;
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GuideView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        // Inflates straight into this view. The findViewById calls in guideFirst and guideSecond
        // search this view's own children, so they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.m_playback_layout_guide, this);
        guideFirst();
        guideSecond();
    }

    private void guideSecond() {
        guide_02 = findViewById(R.id.guide_02);
        changeView = findViewById(R.id.changeView);
        tv_tip_02 = findViewById(R.id.tv_tip_02);
        String str1 = "<font color='#ffffff'>" + "点击即可" + "</font>";
        String str2 = "<font color='#F85415'>" + "放大老师视图哦!" + "</font> <br>";
        String str3 = "<font color='#ffffff'>" + "点击右侧【看老师】按钮试试看吧~" + "</font>";
        // The font tags color each part, and the br tag splits the hint into two lines once
        // Html.fromHtml parses the markup.
        String html = str1 + str2 + str3;
        tv_tip_02.setText(Html.fromHtml(html));
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidefunctionClick != null) {
                    guidefunctionClick.onChangeWindow();
                }
            }
        });
    }

    private void guideFirst() {
        guide_01 = findViewById(R.id.guide_01);
        iv_guide_change = findViewById(R.id.iv_guide_change);
        tv_tip = findViewById(R.id.tv_tip);
        ll_next = findViewById(R.id.ll_next);
        String str1 = "<font color='#ffffff'>" + "新增" + "</font>";
        String str2 = "<font color='#F85415'>" + "切换视窗" + "</font>";
        String str3 = "<font color='#ffffff'>" + "功能" + "</font> <br>";
        String str4 = "<font color='#ffffff'>" + "最大化「老师」或「小朋友」窗口~" + "</font>";
        // The result is the same layout as the second panel's hint: colored spans, then a line
        // break before the last sentence.
        String html = str1 + str2 + str3 + str4;
        tv_tip.setText(Html.fromHtml(html));
        ll_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidefunctionClick != null) {
                    guidefunctionClick.onNext();
                }
            }
        });
        iv_guide_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidefunctionClick != null) {
                    guidefunctionClick.onChangeShow();
                }
            }
        });
    }

    /**
     * Leaves guide_02's visibility unchanged, unlike the two show methods, which set both panels.
     */
    public void hideFirstView() {
        guide_01.setVisibility(GONE);
    }

    public void showGuideFirst() {
        guide_01.setVisibility(VISIBLE);
        guide_02.setVisibility(GONE);
    }

    public void showGuideSecond() {
        guide_01.setVisibility(GONE);
        guide_02.setVisibility(VISIBLE);
    }


    /**
     * Callbacks for the guide's three tap targets: ll_next, iv_guide_change and changeView.
     */
    public interface GuidefunctionClick {
        void onNext();

        void onChangeWindow();

        void onChangeShow();

    }
}

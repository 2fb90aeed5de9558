/*
 * An error and retry overlay. initView inflates the layout into this view, collects its parts and
 * wires the refresh button to RetryClickListener.onRetry. showRetryView and dismissRetryView
 * toggle the retry group. setSizeDefault and setSizeSmall restyle the icon, message, refresh icon
 * and button for a full-size or compact presentation. setIconSize must be called before either
 * size method, since both read the stored icon size, which otherwise stays zero.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.utils.DensityUtil;

public class PPTInfoView extends RelativeLayout {

    private Context context;
    private ImageView iv_ppt_load_icon;
    private LinearLayout course_retry;
    private TextView tv_error;
    private ImageView iv_refresh;
    private TextView tv_refresh;
    private int loadIconWidth;
    private int loadIconHeight;
    private LinearLayout playback_ppt_error_refresh_button;
    /**
     * This is null until set, and a refresh tap is ignored while it is null.
     */
    private RetryClickListener retryClickListener;

    public PPTInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PPTInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PPTInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates into this view, so the findViewById lookups below search its own children.
        LayoutInflater.from(context).inflate(R.layout.m_playback_layout_error, this);
        iv_ppt_load_icon = findViewById(R.id.iv_ppt_load_icon);
        course_retry = findViewById(R.id.course_retry);
        tv_error = findViewById(R.id.tv_error);
        iv_refresh = findViewById(R.id.iv_refresh);
        tv_refresh = findViewById(R.id.tv_refresh);
        playback_ppt_error_refresh_button = findViewById(R.id.playback_ppt_error_refresh_button);

        playback_ppt_error_refresh_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryClickListener != null) {
                    retryClickListener.onRetry();
                }
            }
        });
    }

    public void showRetryView() {
        course_retry.setVisibility(View.VISIBLE);
    }

    public void dismissRetryView() {
        course_retry.setVisibility(View.GONE);
    }

    public void setRetryClickListener(RetryClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    /**
     * Full-size styling: the icon at the stored size, centered in this layout, and 16sp texts.
     * dpToPx values are 10 for the message's vertical margins, 17 by 14 for the refresh icon, 7
     * for its gap, and 13 by 10 for the button padding.
     */
    public void setSizeDefault() {
        // New params replace the inflated ones, so any rule from the layout file other than
        // CENTER_IN_PARENT is dropped.
        LayoutParams layoutParams = new LayoutParams(loadIconWidth, loadIconHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_ppt_load_icon.setLayoutParams(layoutParams);
        tv_error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The cast assumes tv_error's parent is a LinearLayout. Changing the layout file to
        // another parent type makes this line and its twin in setSizeSmall throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_error.getLayoutParams();
        params.setMargins(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        tv_error.setLayoutParams(params);

        // Replaces iv_refresh's params outright, so any weight or gravity set in the layout file
        // is lost.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 17), DensityUtil.dpToPx(context, 14));
        iv_refresh.setLayoutParams(imageViewParams);
        tv_refresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The existing params are edited here, so settings other than the margins stay as they
        // were inflated.
        LinearLayout.LayoutParams refreshParams = (LinearLayout.LayoutParams) tv_refresh.getLayoutParams();
        refreshParams.setMargins(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        tv_refresh.setLayoutParams(refreshParams);
        playback_ppt_error_refresh_button.setPadding(DensityUtil.dpToPx(context, 13), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 13), DensityUtil.dpToPx(context, 10));
    }

    /**
     * Compact styling at about half the values of setSizeDefault. The icon size is halved with
     * integer division, so a 101-pixel width becomes 50. Texts are 8sp, and the dpToPx values are
     * 5 for message margins, 9 by 7 for the refresh icon, 3 for its gap, and 6 by 5 for padding.
     */
    public void setSizeSmall() {

        LayoutParams layoutParams = new LayoutParams(loadIconWidth / 2, loadIconHeight / 2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_ppt_load_icon.setLayoutParams(layoutParams);
        tv_error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_error.getLayoutParams();
        params.setMargins(0, DensityUtil.dpToPx(context, 5), 0, DensityUtil.dpToPx(context, 5));
        tv_error.setLayoutParams(params);

        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 9), DensityUtil.dpToPx(context, 7));
        iv_refresh.setLayoutParams(imageViewParams);
        tv_refresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        LinearLayout.LayoutParams refreshParams = (LinearLayout.LayoutParams) tv_refresh.getLayoutParams();
        refreshParams.setMargins(DensityUtil.dpToPx(context, 3), 0, 0, 0);
        tv_refresh.setLayoutParams(refreshParams);
        playback_ppt_error_refresh_button.setPadding(DensityUtil.dpToPx(context, 6), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 6), DensityUtil.dpToPx(context, 5));

    }

    /**
     * Only stores the values; nothing is resized until setSizeDefault or setSizeSmall runs.
     */
    public void setIconSize(int w, int h) {
        loadIconWidth = w;
        loadIconHeight = h;

    }

    /**
     * Implemented by the host to react when the refresh button is tapped.
     */
    public interface RetryClickListener {
        void onRetry();
    }
}

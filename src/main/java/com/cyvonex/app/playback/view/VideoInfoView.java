/*
 * Compound view that inflates a layout holding an avatar image and a name label, then lets callers
 * set their content and switch between two sizes. Each constructor inflates at once, so the child
 * views exist before any setter runs. setIconSize only records a base size, which the two size
 * methods read, so it must come first. The avatar and name setters ignore empty input and keep the
 * current content.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.view.utils.GlideCircleTransform;

/**
 * 老师信息显示视图
 */
public class VideoInfoView extends RelativeLayout {

    private ImageView iv_avatar;
    private TextView tv_name;
    private int loadIconWidth;
    private int loadIconHeight;

    /**
     * Kept for inflation and for the Glide request in setAvatar.
     */
    private Context context;

    public VideoInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VideoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /*初始化布局*/
    private void initView() {

        // Attaches the inflated children to this view, so the findViewById calls below can resolve
        // them.
        LayoutInflater.from(context).inflate(R.layout.m_playback_video_info_layout, this);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
    }


    /*设置默认大小*/
    public void setSizeDefault() {
        // Uses the size given to setIconSize; both fields are zero until then.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(loadIconWidth, loadIconHeight);
        iv_avatar.setLayoutParams(layoutParams);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /*设置大*/
    public void setSizeLarge() {
        // Scales the base size by 1.1 and truncates, so 100x80 becomes 110x88.
        int lWidth = (int) (loadIconWidth * 1.1);
        int lHeight = (int) (loadIconHeight * 1.1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lWidth, lHeight);
        iv_avatar.setLayoutParams(layoutParams);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /*设置图标默认大小*/
    public void setIconSize(int loadIconWidth, int loadIconHeight) {
        this.loadIconWidth = loadIconWidth;
        this.loadIconHeight = loadIconHeight;
    }


    /*设置默认头像及姓名*/
    public void setDefaultInfo(int drawableId, int nameStringId) {
        iv_avatar.setImageResource(drawableId);
        tv_name.setText(nameStringId);
    }

    /*设置新的头像*/
    public void setAvatar(String avatarStr) {
        // An empty or null URL loads nothing, so the previous image stays.
        if (!TextUtils.isEmpty(avatarStr)) {
            // Crops to the centre, applies a circular transform and shows the placeholder drawable
            // until the image arrives.
            Glide.with(context)
                    .load(avatarStr)  //设置图片路径
                    .centerCrop()
                    .placeholder(R.drawable.m_playback_teacher_icon)
                    .crossFade()
                    .transform(new GlideCircleTransform(context))
                    .into(iv_avatar);
        }
    }

    /*设置姓名*/
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
        }
    }


    /*得到图标View*/
    public ImageView getIconView() {
        return iv_avatar;
    }
}

package com.cyvonex.management.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * Title bar of the app's screens: a title and left/right items set by the screen or by the page
 * (navigationbar bridge). An item is {id, icon:"id:<drawable id>"} or {id, title}; a tap goes to
 * the interceptor, else "back_icon_id" goes back and other ids are sent to the page as a click
 * event.
 */
public class NavigationBar extends LinearLayout {

    /**
     * Gets every item tap first. Returning true skips the default handling.
     */
    public interface Interceptor {
        boolean onClick(View view);
    }

    private final TextView mTitle;
    private final LinearLayout mLeft;
    private final LinearLayout mRight;
    private Interceptor mInterceptor;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
        mTitle = findViewById(R.id.nav_title);
        mLeft = findViewById(R.id.nav_left);
        mRight = findViewById(R.id.nav_right);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setLeftItems(List<Map<String, String>> items) {
        setItems(mLeft, items);
    }

    public void setRightItems(List<Map<String, String>> items) {
        setItems(mRight, items);
    }

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void setVisibility(boolean hidden, boolean animated) {
        if (animated) {
            animate().alpha(hidden ? 0f : 1f).withEndAction(() -> setVisibility(hidden ? GONE : VISIBLE)).start();
        } else {
            // Reset so that a bar faded out by the animated path is fully visible again.
            setAlpha(1f);
            setVisibility(hidden ? GONE : VISIBLE);
        }
    }

    private void setItems(LinearLayout container, List<Map<String, String>> items) {
        container.removeAllViews();
        // 44 dp is both the item height and the icon width. Text items get a quarter of it (11 dp)
        // as side padding.
        int size = Utils.dip2px(getContext(), 44);
        for (Map<String, String> item : items) {
            View view;
            String icon = item.get("icon");
            // Only icons of the form id:<number> are drawn. Anything else falls back to the title.
            // A value after "id:" that is not a number throws NumberFormatException.
            if (!TextUtils.isEmpty(icon) && icon.startsWith("id:")) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(Integer.parseInt(icon.substring(3)));
                image.setScaleType(ImageView.ScaleType.CENTER);
                view = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(item.get("title"));
                text.setGravity(Gravity.CENTER);
                text.setPadding(size / 4, 0, size / 4, 0);
                view = text;
            }
            // The id is kept as a tag so the click handler knows which item was tapped.
            view.setTag(R.string.tag_id, item.get("id"));
            view.setOnClickListener(this::onItemClick);
            // Icons are square (size by size). Text items are as wide as their text.
            container.addView(view, new LayoutParams(view instanceof ImageView ? size : LayoutParams.WRAP_CONTENT, size));
        }
    }

    private void onItemClick(View view) {
        if (mInterceptor != null && mInterceptor.onClick(view)) {
            return;
        }
        String id = (String) view.getTag(R.string.tag_id);
        Context context = getContext();
        // back_icon_id goes back only when the bar sits in an activity. Any other id is loaded
        // into the page's web view as a URL built from its JSON. Without a web view the tap is
        // dropped.
        if ("back_icon_id".equals(id) && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof BaseActivity && ((BaseActivity) context).getWebView() != null) {
            ((BaseActivity) context).getWebView().load(
                    com.cyvonex.libs.hyper.webview.Utils.buildFullUrl(Utils.buildJSON(id)));
        }
    }
}

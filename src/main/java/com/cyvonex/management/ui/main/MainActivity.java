package com.cyvonex.management.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.base.BaseHybridFragment;
import com.cyvonex.management.dynamic.DynamicConfig;
import com.cyvonex.management.event.HyBoosterUpdateSuccessMessage;
import com.cyvonex.management.event.LogoutMessage;
import com.cyvonex.management.model.bean.Splash;
import com.cyvonex.management.model.repository.PushRepository;
import com.cyvonex.management.util.HotUpdateUtil;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the role's page (CommonFragment) and, once the page sets them
 * (bottomnavigationbar bridge), bottom tabs that each show a CommonFragment with their hash.
 */
public class MainActivity extends BaseActivity implements MainContract.View {

    /**
     * Each page fragment is tagged page_<hash>. The role's own page has the empty hash, so its tag
     * is "page_".
     */
    private static final String TAG_PREFIX = "page_";

    private final List<Map<String, String>> mTabs = new ArrayList<>();
    private LinearLayout mBottomBar;
    private String mCurrentHash = "";
    private MainPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mNavigationBar = findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(R.string.app_name);
        mBottomBar = findViewById(R.id.bottom_bar);
        // On recreation the fragment manager restores the added pages. The first page is added,
        // and the launch tracked, only on a fresh start.
        if (savedInstanceState == null) {
            showPage("");
            Utils.trackLaunch(ManagementConstants.EVENT_ID_BUSINESS_LAUNCH,
                    KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_ROLE, ""));
        }
        mPresenter = new MainPresenter(this);
        mPresenter.fetchSplash();
        // Registered here and unregistered in onDestroy. This keeps the pairing with the
        // activity's lifetime.
        EventBus.getDefault().register(this);
        HotUpdateUtil.INSTANCE.startDownload(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.unsubscribe();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** An offline package arrived: offers the restart that loads it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotUpdate(HyBoosterUpdateSuccessMessage message) {
        HotUpdateUtil.INSTANCE.showHotUpdateDialog(this);
    }

    /** This device no longer gets the user's pushes. */
    @Subscribe
    public void onLogout(LogoutMessage message) {
        PushRepository.INSTANCE.unBindDevice(Utils.getUserId(), PushServiceFactory.getCloudPushService().getDeviceId())
                .subscribe(response -> { }, Throwable::printStackTrace);
    }

    @Override
    public HyperWebView getWebView() {
        // The web view of the page on screen, or null when that page is not a hybrid fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + mCurrentHash);
        return fragment instanceof BaseHybridFragment ? ((BaseHybridFragment) fragment).getWebView() : null;
    }

    /** Tabs {title, hash}; the current page stays until a tab is chosen. */
    public void setTabs(List<Map<String, String>> tabs) {
        mTabs.clear();
        mTabs.addAll(tabs);
        mBottomBar.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(tabs.get(i).get("title"));
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            mBottomBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        mBottomBar.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
        // Marks the tab whose hash matches the page already shown.
        highlight();
    }

    public List<Map<String, String>> getTabs() {
        return mTabs;
    }

    public void selectTab(int index) {
        // A tab without a hash opens the role's own page, since showPage maps null to "".
        showPage(mTabs.get(index).get("hash"));
    }

    private void showPage(String hash) {
        hash = hash == null ? "" : hash;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The page on screen is hidden, not removed. Each page keeps its web view state when the
        // user comes back to it.
        Fragment current = manager.findFragmentByTag(TAG_PREFIX + mCurrentHash);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment page = manager.findFragmentByTag(TAG_PREFIX + hash);
        if (page == null) {
            transaction.add(R.id.main_container, CommonFragment.Companion.newInstance(hash), TAG_PREFIX + hash);
        } else {
            transaction.show(page);
        }
        // commitNow adds the page at once, so getWebView() finds it as soon as mCurrentHash
        // changes.
        transaction.commitNow();
        mCurrentHash = hash;
        highlight();
    }

    private void highlight() {
        for (int i = 0; i < mBottomBar.getChildCount(); i++) {
            // setTabs rebuilds the bar's children and mTabs together, so child i is always tab i.
            boolean selected = mCurrentHash.equals(mTabs.get(i).get("hash"));
            ((TextView) mBottomBar.getChildAt(i)).setTextColor(selected ? Color.rgb(0x2f, 0x80, 0xed) : Color.GRAY);
        }
    }

    /** Runs on the presenter's IO thread: fetches the pictures of the new splash config. */
    @Override
    public void updateLoadFile(List<? extends Splash> splashes) {
        DynamicConfig.downloadSplashes(splashes);
    }
}

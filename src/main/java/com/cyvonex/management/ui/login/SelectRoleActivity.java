package com.cyvonex.management.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

/** For a user with both roles: the chosen role (CC or LP) is stored and the main screen opens. */
public class SelectRoleActivity extends BaseActivity {

    /**
     * Opened after login, for a user with both roles.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectRoleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        mNavigationBar = findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(R.string.select_role_title);
        findViewById(R.id.role_cc).setOnClickListener(v -> choose(ManagementConstants.USER_TYPE_CC));
        findViewById(R.id.role_lp).setOnClickListener(v -> choose(ManagementConstants.USER_TYPE_LP));
    }

    /**
     * The role is stored before the main screen opens, because MainActivity reads USER_ROLE when
     * it starts.
     */
    private void choose(String role) {
        KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_ROLE, role);
        Utils.startMain(this);
    }
}

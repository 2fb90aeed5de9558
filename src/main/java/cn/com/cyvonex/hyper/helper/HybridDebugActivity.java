package cn.com.cyvonex.hyper.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * @notice: 用于查看调试数据信息
 */
public class HybridDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_debug);
    }

    /**
     * Handles taps on the three debug entries; any other view id does nothing.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.look_register_bridges) {
            startActivity(new Intent(this, BridgeRegisterRecorderActivity.class));
        } else if (viewId == R.id.look_bridges_invoke_message) {
            startActivity(new Intent(this, BridgeHelperActivity.class));
        } else if (viewId == R.id.look_cookie) {
           startActivity(new Intent(this, CookiesActivity.class));
        }
    }
}

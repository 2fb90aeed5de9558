package cn.com.cyvonex.hyper.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * @notice: 桥调用记录
 */
public class BridgeHelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same list layout as the other debug screens; only the adapter's data source differs.
        setContentView(R.layout.activity_hybrid_debug_list);
        RecyclerView list = findViewById(R.id.list);
        // A RecyclerView without a layout manager lays out no rows, so this must be set for the
        // list to show.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BridgeCommonAdapter(HelperRecorder.allData));
    }
}

package cn.com.cyvonex.hyper.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.webview.HyperWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridDebugActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HyperEngine.initialize(app, true);
        HyBooster.init(app, null, null);
    }

    /** Opens the debug screen, taps the entry and returns the rows of the list screen it starts. */
    private List<String> openList(int entryId) throws Exception {
        // setup() runs the whole activity lifecycle up to resumed, so the entry views exist before
        // the click.
        HybridDebugActivity debug = Robolectric.buildActivity(HybridDebugActivity.class).setup().get();
        debug.findViewById(entryId).performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        // Robolectric only records the started intent, so the list screen is built here from that
        // intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets tasks posted to the main looper finish, so the adapter holds its rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is bound with view type 0, so this only reads lists that have a single row
            // layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    @Test
    public void registeredBridgesAreListed() throws Exception {
        String texts = openList(R.id.look_register_bridges).toString();
        assertTrue(texts, texts.contains("\"openURL\"") && texts.contains("\"toast\"")
                && texts.contains("com.cyvonex.libs.hyper.module.History"));
    }

    @Test
    public void recordedBridgeCallsAreListed() throws Exception {
        HyperWebView webView = new HyperWebView(app);
        webView.loadUrl("https://page.example/index.html");
        // Sends a bridge URL for a method that is not registered, so a failed call with its
        // callback id gets recorded.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "vkappbridge://app/nosuch#cb9");
        List<String> texts = openList(R.id.look_bridges_invoke_message);
        // The newest recorded call is the last row.
        String last = texts.get(texts.size() - 1);
        assertTrue(last, last.contains("\"methodName\": \"nosuch\"") && last.contains("\"callBackId\": \"cb9\"")
                && last.contains("the method is not find!") && last.contains("\"code\": 404"));
    }

    @Test
    public void emptyCookieStoreShowsAnEmptyList() throws Exception {
        assertEquals(0, openList(R.id.look_cookie).size());
    }

    /** A WebView cookie store holding one cookie. */
    private SQLiteDatabase cookieStore() {
        // The store is placed under the app data directory, the parent of the files directory,
        // where the list screen reads it.
        File file = new File(app.getFilesDir().getParent(), "app_webview/Default/Cookies");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT, path TEXT)");
        db.execSQL("INSERT INTO cookies VALUES (?, ?, ?, ?)", new Object[]{".page.example", "sid", "42", "/"});
        return db;
    }

    @Test
    public void cookiesOfTheWebViewStoreAreListed() throws Exception {
        // Closed first, so the list screen can open the file without lock contention.
        cookieStore().close();
        List<String> texts = openList(R.id.look_cookie);
        assertEquals(1, texts.size());
        assertTrue(texts.get(0), texts.get(0).contains("\"host_key\": \".page.example\"")
                && texts.get(0).contains("\"value\": \"42\""));
    }

    @Test
    public void cookieStoreTheWebViewHoldsLockedShowsAnEmptyList() throws Exception {
        SQLiteDatabase db = cookieStore();
        // as the WebView keeps its store: exclusive lock, held from the next write on
        db.rawQuery("PRAGMA locking_mode=EXCLUSIVE", null).moveToFirst();
        // This write takes the exclusive lock, and it stays held until close, so the list screen
        // cannot read the store.
        db.execSQL("INSERT INTO cookies VALUES ('.page.example', 'lang', 'zh', '/')");
        assertEquals(0, openList(R.id.look_cookie).size());
        // The failure is shown as a toast while the list stays empty.
        assertEquals("打开Cookie数据库失败", ShadowToast.getTextOfLatestToast());
        // Closing releases the exclusive lock.
        db.close();
    }
}

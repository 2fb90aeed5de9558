package cn.com.cyvonex.libs.hybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyBoosterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Process process;

    @Before
    public void setUp() throws Exception {
        // Clears the HyBooster and DaoCenter singletons so no state carries over from an earlier
        // test.
        process = Packages.mainProcess();
        HyBooster.init(app, null, null);
    }

    @After
    public void tearDown() {
        process.destroy();
    }

    @Test
    public void initLoadsSavedTablesAndDropsOldVersions() throws Exception {
        Packages.install(app, "m", "1.0.0", "http://cdn.example");
        // Waits until the writes from install are in the database before HyBooster is started
        // again.
        Packages.savedTables();
        File old = Packages.offlineDir(app, "m", "0.9.0");
        assertTrue(old.mkdirs());

        // Clearing INSTANCE makes init build a fresh HyBooster that loads its tables from the
        // database, as at app start.
        HyBooster.INSTANCE = null;
        HyBooster.init(app, null, null);
        BlockingQueue<List<RouterTable>> loaded = new ArrayBlockingQueue<>(1);
        HyBooster.INSTANCE.registerCallback(loaded::add);

        // Returns null if the load has not called back within 10 seconds.
        List<RouterTable> tables = loaded.poll(10, TimeUnit.SECONDS);
        assertEquals(1, tables.size());
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("m"));
        assertEquals("file://" + new File(Packages.offlineDir(app, "m", "1.0.0"), "pages/home.html"),
                HyBooster.convertToLocal(Packages.PAGE));
        // The older version folder is deleted in the background, so gone() polls for it.
        assertTrue(Packages.gone(old));
        assertTrue(Packages.offlineDir(app, "m", "1.0.0").exists());
    }

    @Test
    public void looksUpWhileTablesAreAdded() throws Exception {
        Packages.install(app, "m", "1.0.0", "http://cdn.example");
        RouterTable table = Packages.savedTables().get(0);
        // Adds and lookups run at the same time. A lookup of an unmapped URL must keep returning
        // "" and never throw while tables are being added.
        Thread adder = new Thread(() -> {
            for (int i = 0; i < 5000; i++) {
                HyBooster.INSTANCE.addRouterTable(table);
            }
        });
        adder.start();
        while (adder.isAlive()) {
            assertEquals("", HyBooster.convertToLocal("http://h5.example/app/none.html"));
        }
    }

    @Test
    public void maintenance() throws Exception {
        Packages.install(app, "m", "1.0.0", "http://cdn.example");
        Packages.install(app, "n", "2.0", "http://cdn.example");
        // Module names are matched regardless of case. A module without a table reports version
        // "0".
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("M"));
        assertEquals("0", HyBooster.INSTANCE.getVersion("x"));

        // modules added at runtime only: the one named loses its files and rows
        HyBooster.INSTANCE.clearModule("m");
        assertEquals("0", HyBooster.INSTANCE.getVersion("m"));
        assertTrue(Packages.gone(new File(app.getFilesDir(), "hybooster/m")));
        List<RouterTable> saved = Packages.savedTables();
        assertEquals(1, saved.size());
        assertEquals("n", saved.get(0).tableName);

        HyBooster.INSTANCE.cleanHyBooster();
        assertTrue(Packages.gone(new File(app.getFilesDir(), "hybooster")));
        assertTrue(Packages.savedTables().isEmpty());
    }
}

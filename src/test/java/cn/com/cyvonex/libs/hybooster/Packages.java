package cn.com.cyvonex.libs.hybooster;

import android.content.Context;

import com.cyvonex.management.Host;

import cn.com.cyvonex.libs.hybooster.mapping.DaoCenter;
import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Offline packages the tests make, and the process state HyBooster starts from. */
public final class Packages {
    public static final String BASE = "http://h5.example/app";
    public static final String PAGE = BASE + "/home/home.html";
    public static final String SCRIPT = BASE + "/js/app.js";
    public static final String STYLE = BASE + "/css/site.css";

    private Packages() {
    }

    /** Router file, a page and a script; the style sheet it lists is left to the CDN. */
    public static Map<String, String> files(String version, String cdn) {
        // Insertion order is kept, so the router file is the first entry when zipped.
        Map<String, String> files = new LinkedHashMap<>();
        // The page maps online /home to the local /pages/home.html. Both assets are listed, but
        // only the script is written.
        files.put("vkcustomrouter.json", "{\"base_url\":\"" + BASE + "/\",\"cdn_base\":\"" + cdn
                + "\",\"local_folder_name\":\"dist\",\"page\":{\"home\":{\"online\":\"/home\","
                + "\"local\":\"/pages/home.html\",\"page_name\":\"home.html\"}},"
                + "\"assets\":{\"/js/app.js\":\"/js/app.js\",\"/css/site.css\":\"/css/site.css\"}}");
        files.put("pages/home.html", "<html>home " + version + "</html>");
        files.put("js/app.js", "var version = '" + version + "';");
        return files;
    }

    public static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    public static File offlineDir(Context context, String module, String version) {
        // Layout: files/hybooster/<module>/hybooster_offline/<version>.
        return new File(context.getFilesDir(), "hybooster/" + module + "/hybooster_offline/" + version);
    }

    /** Lays the package out as installed and parses its router file, as the services end. */
    public static void install(Context context, String module, String version, String cdn) throws IOException {
        File dir = offlineDir(context, module, version);
        for (Map.Entry<String, String> file : files(version, cdn).entrySet()) {
            File out = new File(dir, file.getKey());
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                os.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Parses the written router file, as a finished download would, so the module's table is
        // added for lookups.
        UrlMapping.parseRouterTable(module, version, new File(dir, "vkcustomrouter.json").getAbsolutePath());
    }

    /** A main process and no HyBooster or database left from an earlier test. */
    public static Process mainProcess() throws Exception {
        HyBooster.INSTANCE = null;
        // DaoCenter's INSTANCE field is private, so it is cleared by reflection; the next
        // getInstance creates a fresh one.
        Field dao = DaoCenter.class.getDeclaredField("INSTANCE");
        dao.setAccessible(true);
        dao.set(null, null);
        return Host.mainProcess();
    }

    /** The tables in the database, read after every write queued before. */
    public static List<RouterTable> savedTables() throws InterruptedException {
        BlockingQueue<List<RouterTable>> result = new ArrayBlockingQueue<>(1);
        DaoCenter.getInstance().getRouterTables(result::add);
        // Returns null if no result arrives within 10 seconds.
        return result.poll(10, TimeUnit.SECONDS);
    }

    public static boolean gone(File file) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 seconds), because deletions happen in the
        // background.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(50);
        }
        return !file.exists();
    }
}

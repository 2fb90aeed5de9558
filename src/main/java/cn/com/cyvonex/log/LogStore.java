package cn.com.cyvonex.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A file log: lines go to {@code <dir>/<sugar>.log}; past maxSize KB the file is rolled to
 * {@code <sugar>.log.1} (replacing the older one), so at most twice maxSize is kept. Logs are handed
 * to the upload listener only when asked ({@link #upload()}), or on each roll when
 * immediatelyUpload is set.
 */
public class LogStore {

    public interface UploadListener {
        void onUpload(File log);
    }

    private final File dir;
    private final long maxBytes;
    private final String sugar;
    private final boolean release;
    private final boolean immediatelyUpload;
    private final UploadListener listener;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside synchronized write.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogStore(Builder builder) {
        dir = new File(builder.dir);
        // Long math keeps large sizes from overflowing int: the default 1024 KB is 1,048,576
        // bytes. A size of 0 or less rolls after every line.
        maxBytes = builder.maxSize * 1024L;
        sugar = builder.sugar;
        release = builder.release;
        immediatelyUpload = builder.immediatelyUpload;
        listener = builder.listener;
    }

    public File getFile() {
        return new File(dir, sugar + ".log");
    }

    public synchronized void write(String level, String tag, String message) {
        if (!release) {
            Log.println(Log.DEBUG, tag, message);
        }
        File file = getFile();
        // Made on every write, so a deleted directory comes back.
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(format.format(new Date()) + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Checked after the line is written, so a file may pass maxBytes by one line before it
        // rolls.
        if (file.length() > maxBytes) {
            File old = new File(dir, sugar + ".log.1");
            // Deleted first because File.renameTo's handling of an existing target differs by
            // platform.
            old.delete();
            file.renameTo(old);
            if (immediatelyUpload && listener != null) {
                // Runs on the writing thread while the store is locked; writes from other threads
                // wait until it returns.
                listener.onUpload(old);
            }
        }
    }

    /** Hands the current log file to the upload listener. */
    public synchronized void upload() {
        // Only the current file is handed over, not the rolled .log.1.
        if (listener != null && getFile().exists()) {
            listener.onUpload(getFile());
        }
    }

    public static class Builder {
        private String dir;
        private int maxSize = 1024;
        private String sugar = "log";
        private boolean useEncrypt;
        /**
         * Default true: lines go to logcat only after release(false).
         */
        private boolean release = true;
        private boolean immediatelyUpload;
        private UploadListener listener;

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        /** Size of one log file in KB. */
        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder sugar(String sugar) {
            this.sugar = sugar;
            return this;
        }

        /** Only plain files are written: an encrypting store is refused. */
        public Builder useEncrypt(boolean useEncrypt) {
            this.useEncrypt = useEncrypt;
            return this;
        }

        public Builder release(boolean release) {
            this.release = release;
            return this;
        }

        public Builder immediatelyUpload(boolean immediatelyUpload) {
            this.immediatelyUpload = immediatelyUpload;
            return this;
        }

        public Builder listener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        public LogStore build() {
            if (dir == null) {
                throw new IllegalArgumentException("log dir is required");
            }
            if (useEncrypt) {
                throw new UnsupportedOperationException("encrypted logs are not supported");
            }
            return new LogStore(this);
        }
    }
}

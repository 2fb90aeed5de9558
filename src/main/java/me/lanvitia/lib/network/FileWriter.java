/*
 * A map step for an Rx chain that copies a downloaded response body into a given file and emits
 * that file. Reads are wrapped in a forwarding source that counts bytes and reports progress.
 * Updates are throttled, with the final one always sent, and are posted to the Activity's UI
 * thread. IO failures are rethrown as unchecked errors so the chain's onError receives them.
 */
package me.lanvitia.lib.network;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class FileWriter implements Func1<ResponseBody, File> {

    private final File file;
    private final ProgressListener listener;
    private Activity activity;
    /**
     * Time of the last posted update; it is only touched from the thread running call().
     */
    private long lastUpdateTime = 0;
    private static final String TAG = "FileWriter";

    public FileWriter(File file, Activity activity, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public File call(final ResponseBody body) {
        Log.i(TAG, "writeResponseBodyToDisk: " + file.getPath());
        // Both the body and the file sink are closed on every path.
        try (body; BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            // Wrapping the body's source lets each read that writeAll performs update the byte
            // count before the data reaches the file.
            Source source = new ForwardingSource(body.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength is -1 when the server sent no length, so listeners must not
                    // assume total is known.
                    update(body.contentLength(), totalBytesRead, bytesRead == -1);
                    return bytesRead;
                }
            };
            sink.writeAll(source);
        } catch (IOException e) {
            // A failed download reaches the subscriber's onError instead of a partial file.
            throw Exceptions.propagate(e);
        }
        return file;
    }

    final private void update(final long total, final long read, final boolean done) {
        long currentTime = System.currentTimeMillis();
        // 1000 / 60 is integer division, giving 16 ms, so at most about 60 updates per second; the
        // end-of-stream update bypasses the throttle.
        if(currentTime - lastUpdateTime > 1000 / 60 || done) {
            lastUpdateTime = currentTime;
            // The listener always runs on the main thread, even though reading happens on the Rx
            // worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.update(total, read);
                }
            });
        }
    }

    public interface ProgressListener {
        void update(long total, long read);
    }
}

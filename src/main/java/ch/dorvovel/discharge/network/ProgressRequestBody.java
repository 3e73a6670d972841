/*
 * Upload body that streams a file to the connection in 2048-byte chunks and reports progress to a
 * listener on the main thread. For each chunk, writeTo posts a ProgressRunnable to a Handler on
 * the main Looper, so onProgress runs later on that thread rather than inside writeTo.
 * contentLength is not overridden, so the body's length stays unknown (-1).
 */
package ch.dorvovel.discharge.network;

import android.os.Handler;
import android.os.Looper;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProgressRequestBody extends RequestBody {
    private final MediaType contentType;
    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(MediaType contentType, File file, ProgressListener listener) {
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return contentType;
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream stream = new FileInputStream(file);
        try {
            long uploaded = 0;
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // The count is posted before the chunk is added, so a 5000-byte file reports 0, 2048
            // and 4096, never the full length.
            while ((read = stream.read(buffer)) != -1) {
                handler.post(new ProgressRunnable(uploaded, fileLength)); // update progress on UI thread
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
    }

    /**
     * totalBytes is stored, but run passes only bytesSent to the listener.
     */
    final class ProgressRunnable implements Runnable {
        private long bytesSent;
        private long totalBytes;

        public ProgressRunnable(long bytesSent, long totalBytes) {
            this.bytesSent = bytesSent;
            this.totalBytes = totalBytes;
        }

        @Override
        public final void run() {
            listener.onProgress(bytesSent);
        }
    }
}

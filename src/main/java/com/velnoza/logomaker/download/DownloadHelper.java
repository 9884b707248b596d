package com.velnoza.logomaker.download;

import android.util.Log;

import com.prilaren.cdn.DownloadConfig;
import com.prilaren.network.HttpClientFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over the app's HTTP client. A file is written to "<name>.tmp" and renamed when
 * whole, so a file that exists is always complete. One download runs per URL: a task for a URL
 * that is already downloading joins it and gets its progress and its end. Errors go to
 * DownloadConfig, which switches the CDN source after repeated failures.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final DownloadHelper instance = new DownloadHelper();

    private final Map<String, Download> downloads = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadHelper getInstance() {
        return instance;
    }

    private DownloadHelper() {
    }

    /**
     * ING while the URL is downloading, otherwise FAIL; callers look for the file themselves first.
     */
    public DownloadState getFileState(String url) {
        synchronized (downloads) {
            return downloads.containsKey(url) ? DownloadState.ING : DownloadState.FAIL;
        }
    }

    /**
     * Returns at once; the target's events tell how it goes.
     */
    public void download(DownloadTask task) {
        Download download = join(task);
        if (download.first == task) {
            executor.execute(download);
        }
    }

    /**
     * Runs the download on the calling thread, or waits for the one already running for the URL.
     * Returns null when the file is in place, else the error; the events are posted either way.
     */
    public Exception syncDownload(DownloadTask task) {
        Download download = join(task);
        if (download.first == task) {
            download.run();
        }
        try {
            download.done.await();
        } catch (InterruptedException e) {
            return e;
        }
        return download.error;
    }

    private Download join(DownloadTask task) {
        synchronized (downloads) {
            task.target.downloadState = DownloadState.ING;
            Download download = downloads.get(task.url);
            if (download == null) {
                download = new Download(task);
                downloads.put(task.url, download);
            } else {
                download.tasks.add(task);
            }
            return download;
        }
    }

    private class Download implements Runnable {
        final DownloadTask first;
        final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile Exception error;

        Download(DownloadTask first) {
            this.first = first;
            tasks.add(first);
        }

        @Override
        public void run() {
            try {
                fetch();
            } catch (Exception e) {
                // a null url or file (an unknown thumbnail type) ends here too
                Log.e(TAG, "download failed: " + first.url + " " + e);
                error = e;
            }
            synchronized (downloads) {
                downloads.remove(first.url);
            }
            try {
                for (DownloadTask task : tasks) {
                    if (error != null) {
                        task.target.downloadState = DownloadState.FAIL;
                    }
                    post(task, error == null ? 100 : -1);
                }
            } finally {
                done.countDown();
            }
        }

        private void fetch() throws IOException {
            File temp = new File(first.file.getPath() + ".tmp");
            Request request = new Request.Builder()
                    .url(first.url)
                    .header("User-Agent", DownloadConfig.getInstance().getUserAgent())
                    .build();
            // stays -1 unless the server answered with an error code
            int code = -1;
            try (Response response = HttpClientFactory.getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    code = response.code();
                    throw new IOException("HTTP " + code + " " + first.url);
                }
                write(response.body(), temp);
                if (!temp.renameTo(first.file)) {
                    throw new IOException("cannot rename " + temp + " to " + first.file);
                }
            } catch (IOException e) {
                temp.delete();
                // as HttpManager: the exception when there was no answer, else the HTTP code
                DownloadConfig.getInstance().reportError(code > 0 ? null : e, code, first.url);
                throw e;
            }
        }

        private void write(ResponseBody body, File temp) throws IOException {
            long total = body.contentLength();
            long read = 0;
            int percent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // 100 is reported only once the file is in place
                    int now = total > 0 ? (int) Math.min(99, read * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        for (DownloadTask task : tasks) {
                            post(task, percent);
                        }
                    }
                }
            }
        }
    }

    /**
     * filePercent -1 leaves the percent as it was (a failure).
     */
    private static void post(DownloadTask task, int filePercent) {
        DownloadTarget target = task.target;
        Object event;
        try {
            event = target.getDownloadEventClass().getConstructor(Object.class, Object.class).newInstance(target, task.file);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (filePercent >= 0) {
            target.setPercent(task.totalPercent(filePercent), event);
        }
        EventBus.getDefault().post(event);
    }
}

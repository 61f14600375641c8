// Stand-in for PRDownloader (com.downloader, not served here): downloads a URL (http(s) or file://) over
// URLConnection into dirPath/fileName on a worker thread and calls back on the main thread.
package com.downloader;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PRDownloader {

    static final Executor EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}

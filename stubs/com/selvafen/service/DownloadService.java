/*
 * Stand-in for the download service of the other app, com.selvafen.service (not part of this
 * project, and not to be had here). download() fetches the URL on a worker thread with
 * HttpURLConnection, writes it to the path given and reports onStart, progress, then onFinish, or
 * onException on any failure.
 */
package com.selvafen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {

    private final IDownload.Stub binder = new IDownload.Stub() {
        @Override
        public void download(final String path, final String url, final IOnDownloadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(path, url, listener);
                }
            }, "download").start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static void fetch(String path, String url, IOnDownloadListener listener) {
        try {
            listener.onStart();
            URLConnection conn = new URL(url).openConnection();
            long length = conn.getContentLengthLong();
            long position = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buf = new byte[256 * 1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    position += len;
                    listener.progress(position, length);
                }
            }
            listener.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                listener.onException();
            } catch (RemoteException ignored) {
            }
        }
    }
}

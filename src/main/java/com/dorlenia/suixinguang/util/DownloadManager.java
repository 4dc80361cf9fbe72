/*
 * Streams one URL into update.apk in the app's external cache directory in 1024-byte chunks. After
 * each chunk it raises the progress dialog's value by that chunk's length, and at the end it
 * returns the file.
 */
package com.dorlenia.suixinguang.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包
 */
public class DownloadManager {

    /** 把 url 下载到缓存目录里的文件，边下载边推进 pd 的进度，返回这个文件 */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The 5000 ms limit covers only connecting, not reading.
        conn.setConnectTimeout(5000);
        pd.setMax(conn.getContentLength());
        // The same file name is used on every call, so a new download overwrites the previous
        // file.
        File file = new File(pd.getContext().getExternalCacheDir(), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }
}

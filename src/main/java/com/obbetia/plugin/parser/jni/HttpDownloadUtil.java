/*
 * Downloads a network URL into a local file, copying it 2048 bytes at a time after removing
 * whatever file or directory tree was at the path, then optionally calls a completion listener.
 * getInstance creates one shared instance on first use; later calls return it and ignore their
 * listener argument. deleteFile empties directories recursively before deleting them.
 */
package com.obbetia.plugin.parser.jni;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloadUtil {
	private static final String TAG = HttpDownloadUtil.class.getSimpleName();
	private static HttpDownloadUtil httpDownloadUtil; // 下载器
	/**
	 * Static, so the last download's file and Content-Length are shared by every instance;
	 * fileSize is -1 when the server sends no length.
	 */
	private static File file; // 保存文件
	private static long fileSize;
	private DownLoadCompletedListener listener;

	/**
	 * 描述：获取httpDownloader实例.
	 * 
	 * @return HttpDownloadUtil
	 */
	public static HttpDownloadUtil getInstance(DownLoadCompletedListener listener) {
		if (httpDownloadUtil == null) {
			httpDownloadUtil = new HttpDownloadUtil(listener);
		}
		return httpDownloadUtil;

	}

	public HttpDownloadUtil(DownLoadCompletedListener listener) {

		if (listener != null) {
			this.listener = listener;
		}

	}

	public void downloadFile(final String urlStr, final String path,
			final boolean isNeedCallback) throws IOException {
		// A URL that is not http or https only logs, and returns without creating the file or
		// calling back.
		if (URLUtil.isNetworkUrl(urlStr)) {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			fileSize = conn.getContentLength();
			Log.d(TAG, "<----fileSize is ---->" + fileSize);
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			try {
				file = new File(path);
				// Clears the path first so the copy starts from an empty file; the createNewFile
				// result is only logged, and FileOutputStream creates the file regardless.
				deleteFile(file);
				boolean isCreateFileSuccess = file.createNewFile();
				Log.d(TAG, "<----isCreateFileSuccess is ---->"
						+ isCreateFileSuccess);
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[2048];
					while (true) {
						int writeBuffer = is.read(buffer);
						if (writeBuffer == -1)
							break;
						outputStream.write(buffer, 0, writeBuffer);
					}
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				// The callback runs only after a complete copy and the stream's close; an
				// IOException reaches the caller with no callback, and the input stream is still
				// closed.
				if (this.listener != null && isNeedCallback) {
					listener.downLoadCompleted();

				}
			} finally {
				try {
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else {
			Log.d(TAG, "<----url is error---->");
		}
	}

	/*
	 * 删除文件
	 */
	public static void deleteFile(File file) {

		Log.d(TAG, "deleteFile() -------------");
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// Also runs for plain files, where the earlier delete already removed it and this call
			// just returns false.
			file.delete(); // 删除文件夹
		} else {
			System.out.println("文件不存在！" + "\n");
		}
	}

	public interface DownLoadCompletedListener {
		public void downLoadCompleted();
	}
}

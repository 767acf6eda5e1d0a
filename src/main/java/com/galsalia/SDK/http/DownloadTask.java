package com.galsalia.SDK.http;

import android.os.AsyncTask;

import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.SDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(url, path)。进度 0..100、完成和失败都在主线程回调。
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
	private static final String TAG = "DownloadTask";
	private DownloadCallback callback;

	public DownloadTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected File doInBackground(String... params) {
		String url = params[0];
		File file = new File(params[1]);
		FileUtil.mkdirsForParent(params[1]);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SDLog.e(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCancelled()) {
					return null;
				}
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					int progress = (int) (done * 100 / total);
					if (progress != last) {
						last = progress;
						publishProgress(progress);
					}
				}
			}
			out.flush();
			ok = true;
			return file;
		} catch (IOException e) {
			SDLog.e(TAG, "download " + url + ": " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (!ok) {
				file.delete(); // 不留下半个文件
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (callback != null) {
			callback.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (callback == null) {
			return;
		}
		if (file != null) {
			callback.onDownloadFinish(file);
		} else {
			callback.onFinal();
		}
	}

	public interface DownloadCallback {
		/** 进度 0..100 */
		void onProgressUpdate(int progress);

		void onDownloadFinish(File f);

		/** 下载失败 */
		void onFinal();
	}
}

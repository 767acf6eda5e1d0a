package com.galsalia.SDK.recordaudio;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.SDLog;

import java.io.IOException;

/**
 * 录音服务：startRecording 启动服务并用 MediaRecorder 录到指定文件（AMR），stopRecording 结束录音并停止服务。
 * stopRecording 返回时文件已写完，可直接发送。
 */
public class RecorderService extends Service {
	private static final String TAG = "RecorderService";
	private static final String EXTRA_FORMAT = "format";
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_HIGH_QUALITY = "high_quality";
	private static final String EXTRA_MAX_FILE_SIZE = "max_file_size";

	private static MediaRecorder recorder;
	/** 最近一次 startRecording 的路径，stopRecording 后为 null：停止早于服务启动时不再开始录音 */
	private static String requestedPath;

	/**
	 * @param outputFormat MediaRecorder.OutputFormat.AMR_NB 或 AMR_WB
	 * @param highQuality  true 用 AMR_WB 16kHz 编码，否则 AMR_NB 8kHz
	 * @param maxFileSize  字节数，小于等于 0 不限制
	 */
	public static void startRecording(Activity activity, int outputFormat, String path, boolean highQuality,
			int maxFileSize) {
		Intent intent = new Intent(activity, RecorderService.class);
		intent.putExtra(EXTRA_FORMAT, outputFormat);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_HIGH_QUALITY, highQuality);
		intent.putExtra(EXTRA_MAX_FILE_SIZE, maxFileSize);
		requestedPath = path;
		activity.startService(intent);
	}

	public static void stopRecording(Activity activity) {
		requestedPath = null;
		stopRecorder();
		activity.stopService(new Intent(activity, RecorderService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && requestedPath != null && requestedPath.equals(intent.getStringExtra(EXTRA_PATH))) {
			startRecorder(intent.getIntExtra(EXTRA_FORMAT, MediaRecorder.OutputFormat.AMR_NB),
					intent.getStringExtra(EXTRA_PATH), intent.getBooleanExtra(EXTRA_HIGH_QUALITY, false),
					intent.getIntExtra(EXTRA_MAX_FILE_SIZE, -1));
		} else if (recorder == null) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void startRecorder(int outputFormat, String path, boolean highQuality, int maxFileSize) {
		stopRecorder();
		FileUtil.mkdirsForParent(path);
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(outputFormat);
			r.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
			r.setAudioSamplingRate(highQuality ? 16000 : 8000);
			r.setOutputFile(path);
			if (maxFileSize > 0) {
				r.setMaxFileSize(maxFileSize);
			}
			r.prepare();
			r.start();
			recorder = r;
		} catch (IOException | RuntimeException e) {
			SDLog.e(TAG, "start recording " + path + ": " + e);
			r.release();
			stopSelf();
		}
	}

	private static void stopRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有有效数据
				SDLog.e(TAG, "stop recording: " + e);
			}
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onDestroy() {
		stopRecorder();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

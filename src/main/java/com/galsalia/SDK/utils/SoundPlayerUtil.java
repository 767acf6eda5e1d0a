/*
 * Wraps one SoundPool on the music stream. load turns a raw resource into a sound id, play turns
 * that into a stream id, and pause, resume and stop act on that stream id; release frees the pool.
 */
package com.galsalia.SDK.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * SoundPool 封装：load 得到 soundId，play 返回 streamId（0 表示失败，如声音尚未加载完）。
 */
public class SoundPlayerUtil {
	private Context context;
	private SoundPool soundPool;

	public SoundPlayerUtil(Context context, int maxStreams) {
		// Keeps the application context so the helper does not hold on to an Activity.
		this.context = context.getApplicationContext();
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

	public int load(int rawRes) {
		return soundPool.load(context, rawRes, 1);
	}

	public int play(int soundId) {
		return play(soundId, 0);
	}

	/** loop：0 不循环，-1 一直循环 */
	public int play(int soundId, int loop) {
		// Full volume on both channels, priority 1 and normal rate 1f.
		return soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}

	public void pause(int streamId) {
		soundPool.pause(streamId);
	}

	public void resume(int streamId) {
		soundPool.resume(streamId);
	}

	public void stop(int streamId) {
		soundPool.stop(streamId);
	}

	public void release() {
		soundPool.release();
	}
}

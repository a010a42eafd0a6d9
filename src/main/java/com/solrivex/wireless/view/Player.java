/*
 * Drives one MediaPlayer at a time on a SurfaceView: playUrl releases any previous player,
 * prepares the new one asynchronously and starts it when ready, reporting 0 on start and 1 on
 * completion or error to the listener through the handler passed to playUrl. The surface callbacks
 * track whether the surface exists and attach or detach the display, so playback can begin before
 * the surface is created and gets its picture once it is. playUrl has to be called before any
 * event, since playEvent posts to that handler.
 */
package com.solrivex.wireless.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 在SurfaceView上播放视频, 播放完毕(或无法播放)时通知一次 onPlayEvent(1)
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnPlayListener {
		void onPlayEvent(int what);
	}

	private SurfaceHolder holder;
	private boolean isSurfaceCreated;
	private MediaPlayer mediaPlayer;
	private OnPlayListener playListener;
	private Handler handler;

	public Player(SurfaceView surfaceView, OnPlayListener playListener) {
		this.playListener = playListener;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void playUrl(Context context, String url, Handler handler) {
		this.handler = handler;
		// Releasing the old player first keeps a single native player at a time.
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(context, Uri.parse(url));
			if (isSurfaceCreated)
				mediaPlayer.setDisplay(holder);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Setup failures take the same path as player errors, so the listener still gets 1.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		playEvent(0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		playEvent(1);// 播放完毕
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		playEvent(1);
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
		// well.
		return true;
	}

	/** 在调用者的线程上通知 */
	private void playEvent(final int what) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				playListener.onPlayEvent(what);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceCreated = false;
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(null);
	}
}

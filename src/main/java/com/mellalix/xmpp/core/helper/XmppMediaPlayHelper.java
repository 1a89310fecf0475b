package com.mellalix.xmpp.core.helper;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice file at a time and tells its listener, with the tag given alongside (the view
 * that shows the playing), when the playing starts, fails or ends.
 */
public class XmppMediaPlayHelper {
	private static final String TAG = "XmppMediaPlayHelper";
	private MediaPlayer mPlayer = null;
	private String mPath = null;
	private boolean mPaused = false;
	private MediaPlayerListener mListener = null;
	private Object mTag = null;
	private MediaPlayerListener mPlayListener = null;
	private Object mPlayTag = null;

	public XmppMediaPlayHelper() {
	}

	/** Sets the listener and its tag for the next start; replaces the ones set before. */
	public void addMediaPlayerListener(MediaPlayerListener listener, Object tag) {
		mListener = listener;
		mTag = tag;
	}

	/** Plays path from its start, or goes on with it if it is the paused one. */
	public void start(String path) {
		if (mPlayer != null && mPaused && path != null && path.equals(mPath)) {
			mPlayer.start();
			mPaused = false;
			if (mListener != null) {
				mListener.onMediaPlayStart(mTag);
			}
			return;
		}
		stop();
		final MediaPlayerListener listener = mListener;
		final Object tag = mTag;
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			Log.w(TAG, "start " + path + ": " + e);
			player.release();
			if (listener != null) {
				listener.onMediaPlayError(tag);
			}
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				release(player);
				if (listener != null) {
					listener.onMediaPlayEnd(tag);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release(player);
				if (listener != null) {
					listener.onMediaPlayError(tag);
				}
				return true;
			}
		});
		mPlayer = player;
		mPlayListener = listener;
		mPlayTag = tag;
		mPath = path;
		mPaused = false;
		player.start();
		if (listener != null) {
			listener.onMediaPlayStart(tag);
		}
	}

	/** Stops the playing; its listener is told it ended. */
	public void stop() {
		if (mPlayer == null) {
			return;
		}
		MediaPlayer player = mPlayer;
		MediaPlayerListener listener = mPlayListener;
		Object tag = mPlayTag;
		release(player);
		if (listener != null) {
			listener.onMediaPlayEnd(tag);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && !mPaused && mPlayer.isPlaying();
	}

	/** Pauses the playing; start with the same path goes on from there. */
	public void papuse() {
		if (mPlayer != null && !mPaused && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
			if (mListener != null) {
				mListener.onMediaPlayEnd(mTag);
			}
		}
	}

	private void release(MediaPlayer player) {
		if (player == mPlayer) {
			mPlayer = null;
			mPath = null;
			mPaused = false;
		}
		try {
			player.stop();
		} catch (IllegalStateException e) {
			// Not started or already ended.
		}
		player.release();
	}

	public interface MediaPlayerListener {
		public void onMediaPlayStart(Object tag);

		public void onMediaPlayError(Object tag);

		public void onMediaPlayEnd(Object tag);
	}
}

/*
 * Toggles playback of one voice message. The first click creates a MediaPlayer for the message's
 * sound URL, prepares it asynchronously and starts it when ready, while the speaker icon animates.
 * A second click, the end of the clip or an IOException during setup all go through stop, which
 * releases the player and restores the still icon; a non-null mediaPlayer field is what marks
 * playback as active.
 */
package com.selririx.travel.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.selririx.travel.R;
import com.selririx.travel.model.MessageModel;

import java.io.IOException;

/**
 * 点击播放语音消息(getSoundUrl), 播放时喇叭图标动画; 再点一次停止.
 */
public class RecordListener implements View.OnClickListener {
	private Context mContext;
	private MessageModel message;
	private ImageView ivSound;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animation;

	public RecordListener(Context context, MessageModel message, ImageView ivSound) {
		this.mContext = context;
		this.message = message;
		this.ivSound = ivSound;
	}

	@Override
	public void onClick(View v) {
		// A non-null player means it is still preparing or already playing, so this click is a
		// stop request.
		if (mediaPlayer != null) {
			stop();
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(message.getSoundUrl());
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mediaPlayer.prepareAsync();
			// The animation starts at once, before preparation finishes, so the icon moves while
			// the clip is still loading.
			startAnimation();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		}
	}

	private void startAnimation() {
		animation = new AnimationDrawable();
		animation.addFrame(mContext.getResources().getDrawable(R.drawable.sound_stop_left_1), 300);
		animation.addFrame(mContext.getResources().getDrawable(R.drawable.sound_stop_left_2), 300);
		animation.addFrame(mContext.getResources().getDrawable(R.drawable.sound_stop_left_3), 300);
		// Three 300 ms frames loop as a 900 ms cycle until stop is called.
		animation.setOneShot(false);
		ivSound.setImageDrawable(animation);
		animation.start();
	}

	/**
	 * Both fields are set to null after use, so a repeated call only resets the icon.
	 */
	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animation != null) {
			animation.stop();
			animation = null;
		}
		ivSound.setImageResource(R.drawable.sound_stop_left);
	}
}

package com.jalvera.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.jalvera.ui.R;
import com.jalvera.ui.core.JalveraApplication;

public class SoundPlayer {
	/**
	 * 系统声音播放
	 */
	public static void playSound(Context context, int resId,
			boolean isNeedShake) {
		// Creates a new player on each call and starts it at once; it is released when done.
		MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
		if (isNeedShake) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 1000 ms.
			vibrator.vibrate(1000);
		}
	}
	
	public static void playEngineStart() {
		// Uses the application context, so no Activity is needed. Vibration is always on.
		playSound(JalveraApplication.getInstance(), R.raw.enginestart, true);
	}
}

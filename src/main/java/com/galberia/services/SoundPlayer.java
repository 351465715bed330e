/*
 * Plays a sound resource through a SoundPool, muted when the ringer is silent or on vibrate.
 * loadSoundFile must be called before playSound, because it creates the pool that playSound uses.
 * playSound does not start playback itself; it registers a listener, so the sound plays when a
 * load completes.
 */
package com.galberia.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
	float actualVolume;
	private SoundPool soundPool;
	private Context mContext = null;
	private AudioManager audioManager = null;

	public SoundPlayer(Context context) {
		mContext = context;
	}

	public int loadSoundFile(int srcFileID) {
		// Each call builds a new pool of up to 10 streams on the music stream, and the returned id
		// is the one playSound expects.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		return soundPool.load(mContext, srcFileID, 1);
	}

	public void playSound(final int soundId) {
		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Muted when the ringer is silent or on vibrate
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			actualVolume = 0;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			actualVolume = 0;
			break;

		default:
			break;

		}

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(soundId, actualVolume, // Left volume
						actualVolume, // Right volume
						1, // priority
						0, // loop (0=no loop, -1=forever)
						1f // rate
				);

			}
		});
	}
	
	
}

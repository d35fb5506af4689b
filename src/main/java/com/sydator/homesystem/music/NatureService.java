/*
 * Loads the music list once at creation and drives a single MediaPlayer over it; bound clients
 * call NatureBinder, whose methods route into play, neighbour and the player. play resets,
 * prepares and starts a song, records currentMusic and opened, and broadcasts the song index and
 * duration. It then restarts a once-a-second progress broadcast that reposts itself only while the
 * player is playing. When a song ends, currentMode chooses what follows: stop at the end of the
 * list, repeat, wrap around, or pick a random index. Every broadcast carries its int value in an
 * extra keyed by the action string itself.
 */
package com.sydator.homesystem.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays MusicLoader's songs with one MediaPlayer and tells MusicActivity through broadcasts which
 * song plays, how long it is and where it is.
 */
public class NatureService extends Service {

	public static final String ACTION_UPDATE_PROGRESS = "com.example.nature.UPDATE_PROGRESS";
	public static final String ACTION_UPDATE_DURATION = "com.example.nature.UPDATE_DURATION";
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.example.nature.UPDATE_CURRENT_MUSIC";

	// Play modes, in the order MusicActivity's button shows them.
	private static final int MODE_SEQUENCE = 0;
	private static final int MODE_SINGLE_LOOP = 1;
	private static final int MODE_LIST_LOOP = 2;
	private static final int MODE_RANDOM = 3;

	private MediaPlayer mediaPlayer;
	private List<MusicLoader.MusicInfo> musicList;
	private int currentMusic;
	/**
	 * changeMode steps through 0, 1, 2, 3 and back to 0 using modulo 4, so any new mode needs that
	 * 4 changed too.
	 */
	private int currentMode = MODE_SEQUENCE;
	/** True while the player holds a prepared song. */
	private boolean opened;
	private final Random random = new Random();
	private final Handler handler = new Handler();
	private final NatureBinder natureBinder = new NatureBinder();

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Once playback pauses, stops or ends, the loop stops rescheduling itself; the next
			// play posts it again.
			if (mediaPlayer.isPlaying()) {
				broadcast(ACTION_UPDATE_PROGRESS, mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		musicList = MusicLoader.instance(getContentResolver()).getMusicList();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				switch (currentMode) {
				case MODE_SEQUENCE:
					// With 5 songs, finishing index 4 starts nothing, so sequence mode stops after
					// the last song.
					if (currentMusic + 1 < musicList.size()) {
						play(currentMusic + 1, 0);
					}
					break;
				case MODE_SINGLE_LOOP:
					play(currentMusic, 0);
					break;
				case MODE_LIST_LOOP:
					// Wraps the index: with 5 songs, finishing index 4 plays index 0.
					play((currentMusic + 1) % musicList.size(), 0);
					break;
				case MODE_RANDOM:
					play(random.nextInt(musicList.size()), 0);
					break;
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return natureBinder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(progressUpdater);
		mediaPlayer.release();
		super.onDestroy();
	}

	/** Opens the song afresh and plays it from the given position. */
	private void play(int index, int position) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musicList.get(index).getUrl());
			mediaPlayer.prepare();
		} catch (IOException e) {
			// On a failed open, currentMusic keeps its old value and nothing is broadcast; opened
			// becoming false makes changeProgress and notifyActivity leave the player alone.
			opened = false;
			e.printStackTrace();
			return;
		}
		opened = true;
		currentMusic = index;
		mediaPlayer.seekTo(position);
		mediaPlayer.start();
		broadcast(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
		broadcast(ACTION_UPDATE_DURATION, mediaPlayer.getDuration());
		// Removing before posting keeps just one progress callback pending when songs change
		// quickly.
		handler.removeCallbacks(progressUpdater);
		handler.postDelayed(progressUpdater, 1000);
	}

	/** The neighbour in the list, or a random song in Random Play. */
	private int neighbour(int step) {
		if (currentMode == MODE_RANDOM) {
			return random.nextInt(musicList.size());
		}
		// Adding the size before the modulo keeps the index non-negative: with 5 songs, step -1
		// from index 0 gives (0 - 1 + 5) % 5 = 4.
		return (currentMusic + step + musicList.size()) % musicList.size();
	}

	private void broadcast(String action, int value) {
		Intent intent = new Intent(action);
		intent.putExtra(action, value);
		sendBroadcast(intent);
	}

	public class NatureBinder extends Binder {

		public void startPlay(int index, int positionMs) {
			play(index, positionMs);
		}

		public void stopPlay() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			handler.removeCallbacks(progressUpdater);
		}

		public void toInitMediaPlayer() {
			mediaPlayer.reset();
			opened = false;
		}

		public void toNext() {
			play(neighbour(1), 0);
		}

		public void toPrevious() {
			play(neighbour(-1), 0);
		}

		public void changeMode() {
			currentMode = (currentMode + 1) % 4;
		}

		public void changeProgress(int seconds) {
			if (opened) {
				// Converts seconds to the milliseconds that seekTo takes.
				mediaPlayer.seekTo(seconds * 1000);
			}
		}

		public boolean isPlaying() {
			return mediaPlayer.isPlaying();
		}

		public MediaPlayer getMediaPlayer() {
			return mediaPlayer;
		}

		public void notifyActivity() {
			broadcast(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
			if (opened) {
				broadcast(ACTION_UPDATE_DURATION, mediaPlayer.getDuration());
				broadcast(ACTION_UPDATE_PROGRESS, mediaPlayer.getCurrentPosition());
			}
		}
	}
}

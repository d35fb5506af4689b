/*
 * Builds NatureService directly and drives its binder, tracking the current song through the
 * update broadcast the service sends. Each play mode is checked by starting a song 100 ms before
 * its end and letting it run past the end; the second test moves through the two-song list and
 * checks seek positions.
 */
package com.sydator.homesystem.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/** What the player does at the end of a song in each play mode, and next, previous and seek. */
@RunWith(RobolectricTestRunner.class)
public class NatureServiceTest {

	private NatureService.NatureBinder player;
	/**
	 * Index from the last update broadcast; -1 until one arrives.
	 */
	private int current = -1;

	@Before
	public void bind() {
		Application app = RuntimeEnvironment.getApplication();
		Host.start(app);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action name also serves as the key of the extra that carries the song index.
				current = intent.getIntExtra(NatureService.ACTION_UPDATE_CURRENT_MUSIC, -1);
			}
		}, new IntentFilter(NatureService.ACTION_UPDATE_CURRENT_MUSIC));
		Intent intent = new Intent(app, NatureService.class);
		player = (NatureService.NatureBinder) Robolectric.buildService(NatureService.class, intent)
				.create().get().onBind(intent);
	}

	/** Plays the song from 100 ms before its end on, past the end. */
	private void endOf(int song) {
		int duration = MusicLoader.instance(RuntimeEnvironment.getApplication().getContentResolver())
				.getMusicList().get(song).getDuration();
		// Starting 100 ms before the end and running 400 ms lets the end of the song pass.
		player.startPlay(song, duration - 100);
		Host.run(400);
	}

	@Test
	public void theEndOfASongFollowsThePlayMode() {
		endOf(0);
		assertEquals("Sequence Play goes on", 1, current);
		endOf(1);
		assertFalse("Sequence Play stops after the last", player.isPlaying());

		// Each changeMode moves to the next mode; four calls go Single Loop, List Loop, Random
		// Play and back to Sequence Play.
		player.changeMode();
		endOf(1);
		assertEquals("Single Loop plays it again", 1, current);
		assertTrue(player.isPlaying());

		player.changeMode();
		endOf(1);
		assertEquals("List Loop wraps", 0, current);

		player.changeMode();
		endOf(0);
		assertTrue("Random Play plays on", player.isPlaying());
		assertTrue(current == 0 || current == 1);

		player.changeMode();
		endOf(0);
		assertEquals("back to Sequence Play", 1, current);
	}

	@Test
	public void nextPreviousAndSeekMoveThroughTheList() {
		player.startPlay(0, 0);
		// With two songs, previous from song 0 wraps to song 1, and next from 1 returns to 0.
		player.toPrevious();
		Host.run(100);
		assertEquals(1, current);
		player.toNext();
		Host.run(100);
		assertEquals(0, current);
		player.changeProgress(2);
		Host.run(100);
		// changeProgress(2) is expected to seek to 2000 ms, so after 100 ms more the position is
		// near 2100.
		assertPosition(2100);

		player.stopPlay();
		player.toInitMediaPlayer();
		assertFalse(player.isPlaying());
		player.changeProgress(1);
		player.startPlay(0, 1500);
		Host.run(100);
		// The seek made while stopped does not carry over: the start position of 1500 is used.
		assertPosition(1600);
	}

	private void assertPosition(int ms) {
		int position = player.getMediaPlayer().getCurrentPosition();
		// Playback timing varies, so any position within 100 ms of the expected one counts.
		assertTrue(position + " ms, expected about " + ms, Math.abs(position - ms) <= 100);
	}
}

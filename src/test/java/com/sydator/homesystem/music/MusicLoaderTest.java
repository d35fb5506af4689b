/*
 * Checks the songs MusicLoader returns from the content resolver: with the media library installed
 * there are two, Evening Tide then Morning Walk, with durations in ms and absolute file paths;
 * without it the list is empty.
 */
package com.sydator.homesystem.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydator.homesystem.music.MusicLoader.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.MediaLibrary;

/** The rows MusicLoader reads from the media library. */
@RunWith(RobolectricTestRunner.class)
public class MusicLoaderTest {

	@Test
	public void songsAreListedByTitleWithTheirDurationAndFile() {
		// Installing the media library first is what gives the resolver rows to return; the second
		// test skips it.
		MediaLibrary.install();
		List<MusicInfo> songs = MusicLoader.instance(RuntimeEnvironment.getApplication().getContentResolver())
				.getMusicList();
		assertEquals(2, songs.size());
		assertEquals("Evening Tide", songs.get(0).getTitle());
		assertEquals(3000, songs.get(0).getDuration());
		assertEquals("Morning Walk", songs.get(1).getTitle());
		assertEquals(3500, songs.get(1).getDuration());
		// The URL is the absolute path of the song's file under stubs/music.
		assertEquals(new File("stubs/music/Morning Walk.wav").getAbsolutePath(), songs.get(1).getUrl());
	}

	@Test
	public void noLibraryGivesNoSongs() {
		assertTrue(MusicLoader.instance(RuntimeEnvironment.getApplication().getContentResolver())
				.getMusicList().isEmpty());
	}
}

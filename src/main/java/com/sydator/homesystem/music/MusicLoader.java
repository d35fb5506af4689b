/*
 * Queries the device's media store for audio rows marked as music, sorted by title, and turns each
 * row into a MusicInfo holding id, title, artist, duration and file path. One loader is shared,
 * and instance replaces its resolver on every call, so getMusicList queries through whichever
 * resolver was passed most recently. The order of PROJECTION fixes which cursor index getMusicList
 * reads for each field.
 */
package com.sydator.homesystem.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music on the phone, by title, from the media library.
 */
public class MusicLoader {

	private static MusicLoader musicLoader;
	private ContentResolver contentResolver;

	/**
	 * getMusicList reads these columns by position: 0 id, 1 title, 2 artist, 3 duration, 4 path.
	 * Reordering this array breaks that mapping.
	 */
	private static final String[] PROJECTION = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };

	/** One loader is shared; it reads through the resolver of its latest caller. */
	public static MusicLoader instance(ContentResolver pContentResolver) {
		if (musicLoader == null) {
			musicLoader = new MusicLoader();
		}
		musicLoader.contentResolver = pContentResolver;
		return musicLoader;
	}

	public List<MusicInfo> getMusicList() {
		List<MusicInfo> musicList = new ArrayList<MusicInfo>();
		// The selection keeps only rows whose music flag is not 0, and the sort order is by title.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] { "0" },
				MediaStore.Audio.Media.TITLE);
		// ContentResolver.query may return null, and in that case the caller gets an empty list
		// instead of an exception.
		if (cursor == null) {
			return musicList;
		}
		while (cursor.moveToNext()) {
			musicList.add(new MusicInfo(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getInt(3), cursor.getString(4)));
		}
		cursor.close();
		return musicList;
	}

	public static class MusicInfo {
		private long id;
		private String title;
		private String artist;
		private int duration;
		/** Path of the audio file, which the player opens. */
		private String url;

		public MusicInfo(long id, String title, String artist, int duration, String url) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.duration = duration;
			this.url = url;
		}

		public long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getArtist() {
			return artist;
		}

		public int getDuration() {
			return duration;
		}

		public String getUrl() {
			return url;
		}
	}
}

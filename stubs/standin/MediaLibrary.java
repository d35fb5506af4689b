package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the phone's media library (the MediaStore provider): it lists the audio files of a
 * folder, stubs/music/ unless the property media.dir names another, with each file's title (its
 * name without the extension) and duration (from the file itself), and tells the shadow player
 * each file's duration.
 */
public class MediaLibrary extends ContentProvider {

	private SQLiteDatabase audio;

	public static void install() {
		Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		audio = SQLiteDatabase.create(null);
		audio.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
				+ " duration INTEGER, _data TEXT, is_music INTEGER)");
		File[] files = new File(System.getProperty("media.dir", "stubs/music")).listFiles();
		if (files == null) {
			return true;
		}
		Arrays.sort(files);
		for (File file : files) {
			Song song = Song.read(file);
			if (song == null) {
				continue;
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), song);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
			row.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
			row.put(MediaStore.Audio.Media.DURATION, song.duration);
			row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			audio.insert("audio", null, row);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return audio.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}

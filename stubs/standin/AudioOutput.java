package standin;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's audio output as a Visualizer hears it: the sound of the songs that the
 * media players play, at each player's position.
 */
public class AudioOutput implements ShadowVisualizer.VisualizerSource {

	private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	/** Every media player made from now on plays into this output. */
	public static void install() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
	}

	/** The players that play a song of the library now. */
	private static List<ShadowMediaPlayer> playingSongs() {
		List<ShadowMediaPlayer> playing = new ArrayList<ShadowMediaPlayer>();
		for (ShadowMediaPlayer player : players) {
			if (player.isReallyPlaying() && player.getMediaInfo() instanceof Song) {
				playing.add(player);
			}
		}
		return playing;
	}

	static boolean playing() {
		return !playingSongs().isEmpty();
	}

	@Override
	public int getSamplingRate() {
		List<ShadowMediaPlayer> playing = playingSongs();
		return playing.isEmpty() ? 44100000
				: (int) (((Song) playing.get(0).getMediaInfo()).sampleRate * 1000);
	}

	@Override
	public int getWaveForm(byte[] waveform) {
		Arrays.fill(waveform, (byte) 128);
		for (ShadowMediaPlayer player : playingSongs()) {
			((Song) player.getMediaInfo()).waveform(player.getCurrentPositionRaw(), waveform);
		}
		return Visualizer.SUCCESS;
	}

	static void listen(Visualizer visualizer) {
		ShadowVisualizer shadow = Shadow.extract(visualizer);
		shadow.setSource(new AudioOutput());
	}
}

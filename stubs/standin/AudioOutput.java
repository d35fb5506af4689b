package standin;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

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

	static boolean playing() {
		for (ShadowMediaPlayer player : players) {
			if (player.isReallyPlaying()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSamplingRate() {
		for (ShadowMediaPlayer player : players) {
			if (player.isReallyPlaying() && player.getMediaInfo() instanceof Song) {
				return (int) (((Song) player.getMediaInfo()).sampleRate * 1000);
			}
		}
		return 44100000;
	}

	@Override
	public int getWaveForm(byte[] waveform) {
		Arrays.fill(waveform, (byte) 128);
		for (ShadowMediaPlayer player : players) {
			if (player.isReallyPlaying() && player.getMediaInfo() instanceof Song) {
				((Song) player.getMediaInfo()).waveform(player.getCurrentPositionRaw(), waveform);
			}
		}
		return Visualizer.SUCCESS;
	}

	static void listen(Visualizer visualizer) {
		ShadowVisualizer shadow = Shadow.extract(visualizer);
		shadow.setSource(new AudioOutput());
	}
}

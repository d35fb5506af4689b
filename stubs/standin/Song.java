package standin;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for a song of the phone's media library as the player and the audio output know it:
 * its duration and its sound as 8-bit unsigned mono samples, read from the audio file.
 */
public class Song extends ShadowMediaPlayer.MediaInfo {

	final byte[] samples;
	final float sampleRate;

	private Song(byte[] samples, float sampleRate) {
		super((int) (samples.length * 1000L / (long) sampleRate), 0);
		this.samples = samples;
		this.sampleRate = sampleRate;
	}

	/** The file's song, or null when it is no audio file that Java can read. */
	static Song read(File file) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED,
					in.getFormat().getSampleRate(), 8, 1, 1, in.getFormat().getSampleRate(), false);
			try (InputStream pcm = AudioSystem.getAudioInputStream(format, in)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				pcm.transferTo(out);
				return new Song(out.toByteArray(), format.getSampleRate());
			}
		} catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/** The samples from the given position in ms, as a Visualizer's waveform gives them. */
	void waveform(int positionMs, byte[] into) {
		int start = (int) (positionMs * (long) sampleRate / 1000);
		for (int i = 0; i < into.length; i++) {
			into[i] = start + i < samples.length ? samples[start + i] : (byte) 128;
		}
	}
}

package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the MIDI resources of the alerts */
public final class SoundPlayer {

	/** the player of the last alert, closed when the next one plays */
	private Player player;

	public void playMidi(String resource) {
		try {
			// Only one alert plays at a time; a failing one is printed and skipped.
			if (player != null) {
				player.close();
			}
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

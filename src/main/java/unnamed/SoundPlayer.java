package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the MIDI resources of the alerts */
public final class SoundPlayer {

	public void playMidi(String resource) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Plays one MIDI track from the resource /gameBack.mid, realized and prefetched once in the
 * constructor at full volume. play restarts it from the beginning with endless looping when the
 * static enabled flag is set, stop halts it, and refreshState copies whether it is started into
 * playState[0]. If createPlayer fails, backgroundPlayer stays null and play, stop and refreshState
 * do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	static boolean enabled = true;
	Player backgroundPlayer = null;
	Player effectPlayerA = null;
	Player effectPlayerB = null;
	Player effectPlayerC = null;
	Player effectPlayerD = null;
	
	/**
	 * Five slots zeroed by resetPlayState; only slot 0 is ever set, to 1 while the track plays.
	 */
	byte[] playState;
	boolean stopped = false;

	public MusicPlayer() {
		loadBackground();
		playState = new byte[5];
		resetPlayState();
	}

	private void loadBackground() {
		try {
			this.backgroundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gameBack.mid"),"audio/midi");
			this.backgroundPlayer.realize();
			this.backgroundPlayer.prefetch();
			VolumeControl vc = (VolumeControl) this.backgroundPlayer
					.getControl("VolumeControl");
			if (vc != null) {
				// VolumeControl levels run from 0 to 100, so this is the maximum.
				vc.setLevel(100);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resetPlayState() {
		for (int i = 0; i < 5; i++) {
			playState[i] = 0;
		}
	}
	
	public void refreshState() {
		resetPlayState();
		if (backgroundPlayer == null) {
			return;
		}
		// playState[0] is 1 only while started.
		if (backgroundPlayer.getState() == Player.PREFETCHED) {
			playState[0] = 0;
		} else {
			if (backgroundPlayer.getState() == Player.STARTED) {
				playState[0] = 1;
			}
		}
		

	}
	
	public void play() {
		if (enabled && backgroundPlayer != null) {
			try {
				// setLoopCount throws IllegalStateException on a started player, so stop runs
				// first; -1 loops without end.
				this.stop();
				backgroundPlayer.setLoopCount(-1);
				playState[0] = 1;
				backgroundPlayer.setMediaTime(0L);
				backgroundPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void stop() {
		if (backgroundPlayer != null) {
			try {
				backgroundPlayer.stop();

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

}

/*
 * Sound setting is the fourth menu item and opens screen 10. Right picks choice 1, and select
 * confirms it and returns to the menu, after which a new game runs without the background player
 * in the STARTED state. Choosing 0 and leaving with the left soft key brings the music back in the
 * next game, so the left soft key also keeps the choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameHarness {

    @Test
    public void confirmingOffSilencesThePlayAndOnBringsTheMusicBack() {
        start();
        waitForScreen(3);
        openSoundSetting();
        press(RIGHT);
        assertEquals(1, screen.choice);
        press(SELECT);
        waitForScreen(3);
        press(SELECT);
        waitForScreen(1);
        frames(5);
        assertNotEquals(Player.STARTED, screen.loop.music.backgroundPlayer.getState());

        press(LEFT_SOFT);
        waitForScreen(3);
        openSoundSetting();
        press(LEFT);
        assertEquals(0, screen.choice);
        press(LEFT_SOFT);
        waitForScreen(3);
        press(SELECT);
        waitForScreen(1);
        frames(5);
        assertEquals(Player.STARTED, screen.loop.music.backgroundPlayer.getState());
    }

    /**
     * Three right presses from the first item reach the fourth, 声音设置.
     */
    private void openSoundSetting() {
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(SELECT);
        waitForScreen(10);
    }
}

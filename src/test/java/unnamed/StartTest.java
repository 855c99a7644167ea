/*
 * Tests the MIDlet's life through the Phone helpers. It covers loading behind the logo, the sound
 * question, the asked exit, the pause that pauseApp opens, and saved values read back after a stop
 * and a fresh start.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import com.rain.hywl.hqxb.HQXBmainMIDP;

/** The MIDlet's own life: start, sound question, interruption, exit, restart. */
class StartTest {

    @AfterEach
    void stopPhone() throws Exception {
        stop();
    }

    @Test
    void startShowsTheLogoThenLoadsToTheSoundQuestion() throws Exception {
        set(GameImages.class, "instance", null);
        // Clearing the GameImages instance and its load stage makes this start load the images
        // again instead of reusing an earlier test's.
        GameImages.loadStage = 0;
        start(false);
        until("the logo", () -> current() instanceof LoadingCanvas && pixel(0, 0) == 0xffffff);
        until("the loading bar", () -> (Integer) get(current(), "progress") > 0);
        // The bar's progress tops out at 80, and by then loadStage has reached 100.
        until("100%", () -> (Integer) get(current(), "progress") == 80);
        assertEquals(100, GameImages.loadStage);
        assertNotNull(GameImages.getInstance().getSpecialImages()[1][3]);
        // The sound question counts as shown once the pixel at (5, 300) matches the first pixel of
        // sound icon 1.
        until("the sound question", () -> pixel(5, 300) == pixel(ImageLoader.getInstance().getSoundIcons()[1], 0, 0));
    }

    @Test
    void soundOnPlaysTheMusicAndOpensTheMenu() throws Exception {
        start(false);
        toMenu(true);
        assertEquals(1, SaveData.getInstance().getSoundMode());
        assertTrue((Boolean) get(BackgroundMusic.getInstance(), "running"));
        // The music thread is found as a live thread with a BackgroundMusic frame on its stack.
        until("the music thread", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.isAlive() && java.util.Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().equals(BackgroundMusic.class.getName()))));
    }

    @Test
    void exitAsksFirstThenEndsTheMidlet() throws Exception {
        HQXBmainMIDP app = start(false);
        toMenu(false);
        // Four downs and fire choose menu action 5. The right soft cancels it to -1, and fire then
        // left soft ask again and confirm.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, (int) get(MatchGameCanvas.class, "menuAction"));
        press(RIGHT_SOFT);
        assertEquals(-1, (int) get(MatchGameCanvas.class, "menuAction"));
        press(FIRE, LEFT_SOFT);
        until("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != app);
        assertFalse((Boolean) get(app, "running"));
        assertFalse((Boolean) get(BackgroundMusic.getInstance(), "running"));
        // Clears Phone.midlet, which still refers to the MIDlet that has just ended.
        Phone.midlet = null;
    }

    @Test
    void anInterruptionOpensThePauseMenuOnlyWhenItsConditionsHold() throws Exception {
        play(2);
        HQXBmainMIDP app = Phone.midlet;
        MIDletBridge.getMIDletAccess(app).pauseApp();
        // pauseApp during play opens the pause menu, screenState 3, at entry 0.
        assertEquals(3, (int) get(MatchGameCanvas.class, "screenState"));
        assertEquals(0, (int) get(MatchGameCanvas.class, "pauseMenuIndex"));
        press(DOWN);
        MIDletBridge.getMIDletAccess(app).pauseApp();
        // A second pauseApp while the menu is open keeps the entry moved to 1. Only after the
        // right soft resumes play does the next pause start again at 0.
        assertEquals(1, (int) get(MatchGameCanvas.class, "pauseMenuIndex"));
        press(RIGHT_SOFT);
        assertEquals(2, (int) get(MatchGameCanvas.class, "screenState"));
        MIDletBridge.getMIDletAccess(app).pauseApp();
        assertEquals(3, (int) get(MatchGameCanvas.class, "screenState"));
        assertEquals(0, (int) get(MatchGameCanvas.class, "pauseMenuIndex"));
    }

    @Test
    void theLevelTheAntiquesAndThePaidStateOutlastARestart() throws Exception {
        start(false);
        until("the loading screen", () -> current() instanceof LoadingCanvas);
        // The values are set while loading runs, so the stop saves them and start(true) must read
        // them back; one added to counter 2 reads as 1.
        GameConfig.getInstance().setProgress(7);
        GameConfig.getInstance().addToCounter(2, 1);
        SaveData.getInstance().setProgress(2);
        SaveData.getInstance().setLevel(2);
        stop();

        start(true);
        assertEquals(7, GameConfig.getInstance().getProgress());
        assertEquals(1, GameConfig.getInstance().getCounter2());
        assertTrue(GameConfig.getInstance().hasProgress());
        assertEquals(2, SaveData.getInstance().getProgress());
        assertEquals(2, SaveData.getInstance().getLevel());
        toMenu(false);
        press(DOWN, FIRE);
        until("the tutorial question", () -> get(MatchGameCanvas.class, "overlayActive"));
        press(RIGHT_SOFT);
        // Skipping the tutorial question starts at the level stored as GameConfig progress, 7.
        assertEquals(7, (int) get(game(), "level"));
    }
}

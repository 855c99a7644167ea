/*
 * Drives the title menu with real key presses on a started MIDlet and reads the menu's static
 * selection and action fields by reflection. menuAction holds the opened page's number (2 help, 3
 * sound, 4 about, 9 showcase), or -1 once back on the list. The sound test presses keys on a
 * thread of its own to watch the music player come and go.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main menu and the pages it opens. */
class MenuTest {

    @AfterEach
    void stopPhone() throws Exception {
        stop();
    }

    private static int menuSelection() {
        return get(MatchGameCanvas.class, "menuSelection");
    }

    private static int menuAction() {
        return get(MatchGameCanvas.class, "menuAction");
    }

    @Test
    void upAndDownCycleTheSixItemsSkippingContinueAtLevelOne() throws Exception {
        start(false);
        // toMenu(false) answers the sound question with no, so the sound mode starts at 0.
        toMenu(false);
        assertEquals(0, SaveData.getInstance().getSoundMode());
        List<Integer> seen = new ArrayList<>();
        // At progress 1, DOWN from item 0 skips item 1 (continue) and wraps after item 5.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
            seen.add(menuSelection());
        }
        assertEquals(Arrays.asList(2, 3, 4, 5, 0), seen);
        press(UP);
        assertEquals(5, menuSelection());
        // With progress 2, continue is offered: DOWN from 5 wraps to 0, then stops at 1.
        GameConfig.getInstance().setProgress(2);
        press(DOWN, DOWN);
        assertEquals(1, menuSelection());
    }

    @Test
    void newGameClearsTheSavedLevelAsksForTheTutorialThenStartsLevelOne() throws Exception {
        start(false);
        until("the loading screen", () -> current() instanceof LoadingCanvas);
        // Progress is set while loading, before the menu reads it; choosing new game resets it to
        // 1.
        GameConfig.getInstance().setProgress(5);
        toMenu(false);
        press(FIRE);
        assertEquals(1, GameConfig.getInstance().getProgress());
        until("the tutorial question", () -> get(MatchGameCanvas.class, "overlayActive"));
        assertEquals(0, (int) get(MatchGameCanvas.class, "overlayStage"));
        // RIGHT_SOFT declines the tutorial; level 1 is a treasure level, so its start message is
        // levelStartTexts[0].
        press(RIGHT_SOFT);
        assertFalse((Boolean) get(MatchGameCanvas.class, "overlayActive"));
        assertEquals(1, (int) get(game(), "level"));
        until("the start message", () -> TutorialText.levelStartTexts[0].equals(get(game(), "messageText")));
        press(FIRE);
        assertFalse((Boolean) get(game(), "messageActive"));
        assertEquals(2, (int) get(MatchGameCanvas.class, "screenState"));
    }

    @Test
    void continueStartsAtTheSavedLevel() throws Exception {
        MatchGameCanvas game = play(5);
        assertEquals(5, (int) get(game, "level"));
        // Continuing at level 5 gives a limit of 121 - 5 = 116.
        assertEquals(116, (int) get(game, "timeLimit"));
        assertEquals(7 * 3 + 3, (int) get(game, "nextSpecialGem"));
    }

    @Test
    void helpAndAboutOpenOnOnePageAndGoBack() throws Exception {
        start(false);
        toMenu(false);
        // At level 1, DOWN from item 0 lands on 2, which is help.
        press(DOWN, FIRE);
        assertEquals(2, menuAction());
        until("the help text", () -> TutorialText.helpText.equals(get(game(), "outlineText")));
        assertTrue(((String[]) get(game(), "outlineLines")).length <= (Integer) get(game(), "outlineLinesPerPage"));
        press(RIGHT_SOFT);
        assertEquals(-1, menuAction());
        // The selection stays on 2 after going back, so two DOWNs reach 4, which is about.
        press(DOWN, DOWN, FIRE);
        assertEquals(4, menuAction());
        until("the about text", () -> TutorialText.aboutText.equals(get(game(), "outlineText")));
        assertTrue(((String[]) get(game(), "outlineLines")).length <= (Integer) get(game(), "outlineLinesPerPage"));
        press(RIGHT_SOFT);
        assertEquals(-1, menuAction());
    }

    /** Calls the canvas's key method on a thread of this test's own, where the game finds its music. */
    private static final class Player extends Thread {
        private final int key;

        Player(int key) {
            this.key = key;
        }

        /**
         * Calls keyPressed directly on the game canvas rather than through the display, so the key
         * is handled on this thread.
         */
        public void run() {
            game().keyPressed(key);
        }
    }

    private static Object music() {
        return ((Object[]) get(AudioPlayer.class, "players"))[0];
    }

    @Test
    void anArrowOnTheSoundPageTurnsTheMusicOffAndOn() throws Exception {
        start(false);
        toMenu(true);
        press(DOWN, DOWN, FIRE);
        assertEquals(3, menuAction());
        // toMenu(true) leaves sound on, and each UP on the sound page flips the mode, giving 0, 1,
        // 0; a player exists only in mode 1.
        for (int soundMode : new int[] {0, 1, 0}) {
            Player player = new Player(UP);
            player.start();
            player.join();
            assertEquals(soundMode, SaveData.getInstance().getSoundMode());
            assertEquals(soundMode == 1, music() != null);
        }
        press(RIGHT_SOFT);
        assertEquals(-1, menuAction());
    }

    @Test
    void keyThreeOpensTheShowcaseOnceAnAntiqueIsCollected() throws Exception {
        start(false);
        toMenu(false);
        // Key code 51 is '3'; while no antique is counted it opens nothing.
        press(51);
        assertEquals(-1, menuAction());
        // Counter 3 holds the third antique, which the showcase draws at (170,70) over background
        // 0 at (30,60).
        GameConfig.getInstance().addToCounter(3, 1);
        press(51);
        assertEquals(9, menuAction());
        int[] antique = {pixel(GameImages.getInstance().getAntiqueImages()[2], 0, 0)};
        until("the third antique", () -> pixel(170, 70) == antique[0]);
        assertEquals(pixel(GameImages.getInstance().getAntiqueBgImages()[0], 0, 0), pixel(30, 60));
        press(RIGHT_SOFT);
        assertEquals(-1, menuAction());
    }
}

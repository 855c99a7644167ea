/*
 * Checks level rules on a MatchGameCanvas built apart from the running MIDlet, so only the test's
 * own calls to tick, drawHud, startLevel and addTime change it. Private state is read and written
 * through Phone's reflective helpers. Each test starts a fresh phone, and stop then resets the
 * game's statics.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The level's goals, its time and its end, on a game canvas that is never shown. */
class LevelRulesTest {
    private MatchGameCanvas game;

    /** Starts the MIDlet, lets it load, and makes a game canvas of its own that nothing shows or ticks. */
    static MatchGameCanvas detachedGame() throws Exception {
        start(false);
        // Both singletons must exist before the canvas is built; until fails after 15 seconds or
        // as soon as the game records an error.
        until("loaded", () -> get(GameImages.class, "instance") != null && get(SpriteManager.class, "instance") != null);
        return new MatchGameCanvas(Phone.midlet);
    }

    @BeforeEach
    void startPhone() throws Exception {
        game = detachedGame();
    }

    @AfterEach
    void stopPhone() throws Exception {
        stop();
    }

    @Test
    void eachGemGoalIsTheLevelPlusTwo() {
        set(game, "level", 4);
        Arrays.fill((int[]) get(game, "gemGoals"), 6);
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        // At level 4 every goal is 4 + 2 = 6. Five drawHud frames leave gemDone at zero, and only
        // the sixth marks all seven gem types done (sum 7) and starts the launch effect.
        for (int frame = 0; frame < 5; frame++) {
            call(game, "drawHud", graphics);
        }
        assertEquals(0, sum((int[]) get(game, "gemDone")));
        assertFalse((Boolean) get(game, "effectLaunchActive"));
        call(game, "drawHud", graphics);
        assertEquals(7, sum((int[]) get(game, "gemDone")));
        assertTrue((Boolean) get(game, "effectLaunchActive"));
    }

    @Test
    void aTreasureLevelEndsOnlyOnceItsAntiqueIsHad() {
        set(MatchGameCanvas.class, "screenState", 2);
        // State 2 is play, and level 6 is a treasure level ((6 - 1) % 5 == 0), so having every gem
        // type done does not end it by itself.
        Arrays.fill((int[]) get(game, "gemDone"), 1);
        set(game, "level", 6);
        game.tick();
        assertFalse((Boolean) get(game, "resultActive"));
        set(game, "specialCleared", 3);
        game.tick();
        assertTrue((Boolean) get(game, "resultActive"));
        set(game, "resultActive", false);
        set(game, "specialCleared", 0);
        // With no pieces cleared, adding one to GameConfig counter 2 also lets level 6 end.
        GameConfig.getInstance().addToCounter(2, 1);
        game.tick();
        assertTrue((Boolean) get(game, "resultActive"));
        set(game, "resultActive", false);
        set(game, "level", 7);
        ((int[]) get(game, "gemDone"))[6] = 0;
        // Level 7 is ordinary, and with gem type 6 not done its result does not open.
        game.tick();
        assertFalse((Boolean) get(game, "resultActive"));
    }

    @Test
    void eachLevelHasOneSecondLessAndFortyFiveIsTheLast() {
        set(game, "level", 4);
        // startLevel advances the level, saves it as progress and shows the start message; the
        // limit falls by one per level, 121 - 5 = 116.
        game.startLevel(false);
        assertEquals(5, (int) get(game, "level"));
        assertEquals(116, game.timeLimit);
        assertEquals(116, game.timeLeft);
        assertEquals(5, GameConfig.getInstance().getProgress());
        assertTrue((Boolean) get(game, "messageActive"));
        set(game, "level", 45);
        game.startLevel(false);
        assertEquals(45, (int) get(game, "level"));
        assertEquals(76, game.timeLimit);
        SaveData.getInstance().setLevel(2);
        set(game, "level", 3);
        game.startLevel(false);
        assertEquals(4, (int) get(game, "level"));
    }

    @Test
    void theTimeStaysWithinZeroAndTheLimitAndStandsWhileTheMessageShows() {
        set(game, "timeUp", false);
        set(game, "messageActive", false);
        game.timeLeft = game.timeLimit - 1;
        // addTime caps at timeLimit (limit - 1 + 5 gives the limit) and floors at zero.
        call(game, "addTime", 5);
        assertEquals(game.timeLimit, game.timeLeft);
        call(game, "addTime", -500);
        assertEquals(0, game.timeLeft);
        game.timeLeft = 50;
        set(game, "messageActive", true);
        // While a message shows, addTime leaves the time unchanged.
        call(game, "addTime", -5);
        assertEquals(50, game.timeLeft);
    }
}

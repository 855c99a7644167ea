/*
 * Plays levels through key presses on the MIDlet's own running canvas, starting each with
 * Phone.play and laying boards with layBoard. The game's loop, timers and animations run between
 * the test's checks. The tests wait with until where the game moves on by itself, and set private
 * fields only to hurry a countdown or a delay.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A level as the player plays it. */
class PlayTest {

    @AfterEach
    void stopPhone() throws Exception {
        stop();
    }

    private static int screenState() {
        return get(MatchGameCanvas.class, "screenState");
    }

    /**
     * Counts marked cells, since each effect cell holds its mark flag at index 0.
     */
    private static int marked(int[][][] effects) {
        int marked = 0;
        for (int[][] column : effects) {
            for (int[] cell : column) {
                marked += cell[0];
            }
        }
        return marked;
    }

    @Test
    void aSwapThatMakesThreeClearsThemAndOneThatMakesNoneSwapsBack() throws Exception {
        MatchGameCanvas game = play(2);
        int[][] layout = oneMoveBoard();
        layBoard(layout);
        int timeLeft = game.timeLeft;
        // FIRE selects a cell and RIGHT swaps it with its neighbour; that swap makes no line of
        // three, so it is undone and nothing is counted.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, FIRE, RIGHT);
        until("the swap back", () -> !(Boolean) get(game, "swapping"));
        assertArrayEquals(layout, (int[][]) get(game, "board"));
        assertEquals(0, sum((int[]) get(game, "gemGoals")));

        // These keys must leave the cursor on (2,1), so UP makes the board's only move and clears
        // the three 0s on row 0.
        press(LEFT, LEFT, LEFT, LEFT, UP, UP, FIRE, UP);
        until("three cleared", () -> ((int[]) get(game, "gemGoals"))[0] >= 3);
        // Three gems at combo 1 give 3 x 10 = 30.
        assertTrue((Integer) get(game, "targetScore") >= 30);
        until("the board refilled", () -> {
            for (int[] column : (int[][]) get(game, "board")) {
                for (int gem : column) {
                    if (gem == -1) {
                        return false;
                    }
                }
            }
            return true;
        });
        until("the goal counted", () -> ((int[]) get(game, "gemCounts"))[0] >= 3);
        until("the time running down", () -> game.timeLeft < timeLeft);
    }

    @Test
    void eachItemWorksTwiceALevel() throws Exception {
        MatchGameCanvas game = play(2);
        layBoard(oneMoveBoard());
        // Key 49 ('1') is the hint: it marks exactly the two cells of the only move.
        press(49);
        int[][][] hints = get(game, "bounceEffects");
        assertEquals(1, hints[2][0][0]);
        assertEquals(1, hints[2][1][0]);
        assertEquals(2, marked(hints));

        // The bomb on key 51 ('3') arms and marks the 3x3 around the cursor, here centred on
        // (4,4), as (3,3), (4,4) and (5,5) show.
        press(RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, 51);
        until("the bomb armed", () -> get(game, "selectionPending"));
        until("its 3x3 marked", () -> marked((int[][][]) get(game, "hintEffects")) == 9);
        int[][][] blast = get(game, "hintEffects");
        assertEquals(1, blast[3][3][0] & blast[5][5][0] & blast[4][4][0]);
        press(FIRE);
        assertFalse((Boolean) get(game, "selectionPending"));
        assertTrue(sum((int[]) get(game, "gemGoals")) >= 9);

        press(51);
        until("the bomb armed again", () -> get(game, "selectionPending"));
        set(game, "hintCountdown", 1);
        // With the countdown cut to 1, the second bomb goes off unaided and counts nine gems more.
        until("its countdown ended", () -> !(Boolean) get(game, "selectionPending"));
        assertTrue(sum((int[]) get(game, "gemGoals")) >= 18);

        game.timeLeft = 50;
        // Key 57 ('9') is the time bomb, adding at least 15 to the time left.
        press(57);
        until("the time bomb's time", () -> game.timeLeft >= 65);

        // These presses use the second hint and the second time bomb; the further hint, bomb and
        // time bomb do nothing, leaving all three slots at zero and no effect running.
        press(49, 49, 51, 57, 57);
        assertEquals(0, (int) get(game, "slot1Count"));
        assertEquals(0, (int) get(game, "slot2Count"));
        assertEquals(0, (int) get(game, "slot3Count"));
        assertFalse((Boolean) get(game, "comboEffect2Active"));
        assertFalse((Boolean) get(game, "selectionPending"));
    }

    @Test
    void theThreeTreasurePiecesLeavingTheBottomRowAddTheLevelsAntique() throws Exception {
        MatchGameCanvas game = play(1);
        set(game, "specialCounter", (Integer) get(game, "specialDelay") - 3);
        int[][] board = get(game, "board");
        // With the counter set three short of specialDelay, the three treasure pieces, values 21
        // to 23, arrive soon and specialRows is set.
        until("the pieces dropped in", () -> get(game, "specialRows") != null);
        for (int piece = 0; piece < 3; piece++) {
            for (int c = 0; c < board.length; c++) {
                for (int r = 0; r < 6; r++) {
                    // Each piece found above the bottom row swaps places with the cell at row 6 of
                    // its column.
                    if (board[c][r] == 21 + piece) {
                        board[c][r] = board[c][6];
                        board[c][6] = 21 + piece;
                    }
                }
            }
            int cleared = piece + 1;
            until("piece " + cleared + " out", () -> (Integer) get(game, "specialCleared") == cleared);
        }
        // Level 1's antique is counted in counter 1, and progress is saved.
        assertEquals(1, GameConfig.getInstance().getCounter1());
        assertTrue(GameConfig.getInstance().hasProgress());
    }

    @Test
    void aClearedLevelShowsItsResultThenStartsTheNextAndSavesIt() throws Exception {
        MatchGameCanvas game = play(2);
        // Level 2 needs 2 + 2 = 4 of each gem.
        java.util.Arrays.fill((int[]) get(game, "gemGoals"), 4);
        until("the result", () -> get(game, "resultActive"));
        until("level 3", () -> (Integer) get(game, "level") == 3);
        assertEquals(3, GameConfig.getInstance().getProgress());
        assertTrue((Boolean) get(game, "messageActive"));
        assertEquals(0, sum((int[]) get(game, "gemGoals")));
        // Level 3's limit is 121 - 3 = 118.
        assertEquals(118, game.timeLimit);
    }

    @Test
    void thePauseMenuResumesOpensHelpAndSoundAndGoesBackToTheTitle() throws Exception {
        play(2);
        // RIGHT_SOFT pauses (state 3), and FIRE on the first item resumes play (state 2).
        press(RIGHT_SOFT);
        assertEquals(3, screenState());
        press(FIRE);
        assertEquals(2, screenState());

        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(2, (int) get(MatchGameCanvas.class, "menuAction"));
        assertEquals(1, screenState());
        press(RIGHT_SOFT);
        assertEquals(2, screenState());

        press(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(3, (int) get(MatchGameCanvas.class, "menuAction"));
        press(RIGHT_SOFT);
        assertEquals(2, screenState());

        // UP from the first item wraps to the quit item. RIGHT_SOFT declines its question, then
        // FIRE reopens it and LEFT_SOFT confirms, reaching the title at step 0.
        press(RIGHT_SOFT, UP, FIRE);
        assertTrue((Boolean) get(game(), "quitConfirmOpen"));
        press(RIGHT_SOFT);
        assertEquals(3, screenState());
        press(FIRE, LEFT_SOFT);
        assertEquals(1, screenState());
        assertEquals(0, (int) get(MatchGameCanvas.class, "screenStep"));
    }

    @Test
    void theTutorialStepsThroughItsTextsAndAsksBeforeLeaving() throws Exception {
        MatchGameCanvas game = play(2);
        // Key 35 ('#') asks about the tutorial, and LEFT_SOFT accepts it as stage 1.
        press(35);
        assertTrue((Boolean) get(MatchGameCanvas.class, "overlayActive"));
        press(LEFT_SOFT);
        assertEquals(1, (int) get(MatchGameCanvas.class, "overlayStage"));
        // Each FIRE moves tutorialIndex on by one; the last text is never awaited.
        for (int step = 1; step < TutorialText.tutorialSteps.length; step++) {
            int index = step - 1;
            until("step " + index, () -> TutorialText.tutorialSteps[index].equals(get(game, "messageText")));
            press(FIRE);
            assertEquals(step, (int) get(game, "tutorialIndex"));
        }
        // RIGHT_SOFT asks before leaving; confirming closes the tutorial and resets its index to
        // 0.
        press(RIGHT_SOFT);
        assertTrue((Boolean) get(MatchGameCanvas.class, "overlayPaused"));
        press(RIGHT_SOFT, FIRE);
        assertFalse((Boolean) get(MatchGameCanvas.class, "overlayActive"));
        assertEquals(0, (int) get(game, "tutorialIndex"));

        press(35, LEFT_SOFT, RIGHT_SOFT, LEFT_SOFT);
        assertFalse((Boolean) get(MatchGameCanvas.class, "overlayActive"));
    }

    @Test
    void theLastLevelClearedScrollsTheEndingThenShowsTheTitle() throws Exception {
        MatchGameCanvas game = play(45);
        // Level 45 needs 45 + 2 = 47 of each gem; as the last level it runs the ending instead of
        // a level 46 and ends on the title.
        java.util.Arrays.fill((int[]) get(game, "gemGoals"), 47);
        until("the ending", () -> get(game, "endingActive"));
        until("the title", () -> screenState() == 1);
        assertTrue((Integer) get(game, "endingScroll") > -80);
        assertEquals(45, (int) get(game, "level"));
    }
}

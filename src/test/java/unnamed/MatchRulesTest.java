/*
 * Tests matching, clearing, move detection and reshuffling on one detached canvas, created once
 * and shared by every test in the class. Each test lays its boards into the canvas's own array and
 * sets the fields it depends on, since state such as comboLevel carries over between tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The match rules, on a game canvas that is never shown, so that nothing but the test moves it. */
class MatchRulesTest {
    static MatchGameCanvas game;

    @BeforeAll
    static void detachedGame() throws Exception {
        game = LevelRulesTest.detachedGame();
    }

    @AfterAll
    static void stopPhone() throws Exception {
        stop();
    }

    /**
     * Copies each layout column into the live board so the game's methods see it, and returns that
     * same array for further edits.
     */
    private static int[][] board(int[][] layout) {
        int[][] board = get(game, "board");
        for (int c = 0; c < layout.length; c++) {
            System.arraycopy(layout[c], 0, board[c], 0, layout[c].length);
        }
        return board;
    }

    @Test
    void hasTripleFindsALineOfThreeUpToTheBoardsEdges() {
        int[][] board = deadBoard();
        assertFalse((Boolean) call(MatchGameCanvas.class, "hasTriple", (Object) board));
        board[0][0] = board[1][0] = board[3][0] = 9;
        assertFalse((Boolean) call(MatchGameCanvas.class, "hasTriple", (Object) board));
        board = deadBoard();
        // Three down at the foot of column 7, and three across at the right end of row 6, must
        // both be found.
        board[7][4] = board[7][5] = board[7][6] = 9;
        assertTrue((Boolean) call(MatchGameCanvas.class, "hasTriple", (Object) board));
        board = deadBoard();
        board[5][6] = board[6][6] = board[7][6] = 9;
        assertTrue((Boolean) call(MatchGameCanvas.class, "hasTriple", (Object) board));
    }

    @Test
    void checkMatchesClearsCrossingLinesAndScoresByCombo() {
        set(game, "targetGemType", 5);
        set(game, "comboLevel", 1);
        set(game, "targetScore", 0);
        set(game, "gemGoals", new int[7]);
        int[][] board = board(deadBoard());
        // Cells (0,6),(1,6),(2,6) and (2,4),(2,5),(2,6) form two lines of three that share (2,6),
        // five cells in all.
        board[0][6] = board[1][6] = board[2][6] = board[2][5] = board[2][4] = 3;
        set(game, "forceCheck", false);
        assertFalse((Boolean) call(game, "checkMatches", false));
        assertEquals(3, board[2][4]);

        set(game, "forceCheck", true);
        set(game, "dropping", false);
        assertTrue((Boolean) call(game, "checkMatches", false));
        for (int[] cell : new int[][] {{0, 6}, {1, 6}, {2, 6}, {2, 5}, {2, 4}}) {
            assertEquals(-1, board[cell[0]][cell[1]]);
        }
        // The neighbours keep their dead-board values: (3 + 2*6) % 7 = 1 and (2 + 2*3) % 7 = 1.
        assertEquals(1, board[3][6]);
        assertEquals(1, board[2][3]);
        assertEquals(5, ((int[]) get(game, "gemGoals"))[3]);
        // Score is cleared gems x 10 x comboLevel: 5 x 10 x 1 = 50 here, then 3 x 10 x 2 = 60
        // below. Each clearing call raises comboLevel by one, and one that clears nothing leaves
        // it.
        assertEquals(50, (int) get(game, "targetScore"));
        assertEquals(2, (int) get(game, "comboLevel"));

        board = board(deadBoard());
        board[3][0] = board[4][0] = board[5][0] = 4;
        assertTrue((Boolean) call(game, "checkMatches", true));
        assertEquals(3, ((int[]) get(game, "gemGoals"))[4]);
        assertEquals(50 + 3 * 20, (int) get(game, "targetScore"));
        assertEquals(3, (int) get(game, "comboLevel"));
        board(deadBoard());
        assertFalse((Boolean) call(game, "checkMatches", true));
        assertEquals(3, (int) get(game, "comboLevel"));

        board = board(deadBoard());
        // Empty cells (-1) in a line of three are no match; only the 2s at (4..6,6) clear, and
        // (0,1) gets no clear mark.
        board[0][0] = board[0][1] = board[0][2] = -1;
        board[4][6] = board[5][6] = board[6][6] = 2;
        set(game, "gemGoals", new int[7]);
        assertTrue((Boolean) call(game, "checkMatches", true));
        assertEquals(3, ((int[]) get(game, "gemGoals"))[2]);
        assertEquals(-1, board[5][6]);
        assertEquals(0, ((int[][]) get(game, "clearMarks"))[0][1]);

        board = board(deadBoard());
        board[0][0] = -1;
        int[][][] blast = get(game, "hintEffects");
        // Blast marks on (0,0) and (1,0) with clearPending clear the marked cells. The empty (0,0)
        // counts nothing and gets no clear mark, while (1,0) holds (1 + 0) % 7 = 1 and adds one to
        // gem goal 1.
        blast[0][0][0] = blast[1][0][0] = 1;
        set(game, "clearPending", true);
        set(game, "gemGoals", new int[7]);
        call(game, "checkMatches", true);
        assertEquals(1, ((int[]) get(game, "gemGoals"))[1]);
        assertEquals(0, ((int[][]) get(game, "clearMarks"))[0][0]);
        assertEquals(0, blast[0][0][0]);
    }

    @Test
    void hasPossibleMoveFindsTheOnlySwapAndMarksItsCells() {
        int[][] dead = deadBoard();
        int[][] board = board(dead);
        // The dead board has no move, and hasNoMove(true) leaves it unchanged.
        assertTrue((Boolean) call(game, "hasNoMove", true));
        assertArrayEquals(dead, board);

        board(oneMoveBoard());
        // The only move swaps (2,1) with (2,0), and exactly those two cells get a bounce mark.
        assertFalse((Boolean) call(game, "hasNoMove", false));
        int[][][] marks = get(game, "bounceEffects");
        for (int c = 0; c < marks.length; c++) {
            for (int r = 0; r < marks[c].length; r++) {
                assertEquals(c == 2 && r <= 1 ? 1 : 0, marks[c][r][0], c + "," + r);
            }
        }
    }

    @Test
    void aFullBoardWithoutAMoveIsPartlyReshuffled() {
        set(game, "messageActive", false);
        set(game, "timeUp", false);
        int[][] board = board(oneMoveBoard());
        // addTime(0) also checks the board: one with a move is left alone, while a dead one is
        // changed.
        call(game, "addTime", 0);
        assertArrayEquals(oneMoveBoard(), board);
        board(deadBoard());
        call(game, "addTime", 0);
        assertFalse(java.util.Arrays.deepEquals(deadBoard(), board));
    }
}

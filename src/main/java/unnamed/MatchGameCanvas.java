/*
 * Runs a full-screen match-three game on an 8-column, 7-row grid, drawing every frame into a
 * static off-screen image that paint copies to the screen. tick is the frame driver: it keeps a
 * game clock counted in 25 ms steps, refills empty cells, runs match checks, decides whether a
 * level is won or the time has run out, then repaints synchronously and sleeps off the rest of the
 * frame. paint calls drawScreen, which switches on the static screenState (1 title and its menu
 * pages, 2 play, 3 play with the pause menu on top) and also advances almost every animation
 * counter, so the drawing order doubles as game logic. Key handlers only change shared fields such
 * as the cursor, the selection flags, menuAction and the overlay flags, which tick and the draw
 * methods then act on. resetGame must build the arrays before startLevel or any drawing runs,
 * which the constructor ensures.
 */
package unnamed;

import com.rain.hywl.hqxb.HQXBmainMIDP;

import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Screen, menu and overlay state live in static fields, so they are shared by every instance and
 * readable from the static helpers; the grid and all per-level state are instance fields rebuilt
 * by resetGame.
 */
public final class MatchGameCanvas extends GameCanvas {
    /**
     * Walkthrough overlay that takes over state 2: overlayStage 0 shows a yes/no prompt and stage
     * 1 shows the guided scene, and overlayPaused puts an exit prompt on top of stage 1. While
     * overlayActive is set, tick does not run the one-second clock and the cursor and item keys
     * are ignored.
     */
    private static boolean overlayActive = false;
    private static boolean overlayPaused = false;
    private static int overlayStage = 0;
    /**
     * Random gems drawn behind the walkthrough instead of the real grid; any cell still -1 is
     * filled the first time the scene draws it, and the values then stay fixed until resetGame
     * clears them to -1 again.
     */
    private int[][] previewBoard;
    /**
     * Pixels the teacher image is pushed past the screen edge, to the left when teacherOnLeft is
     * set and to the right otherwise; textBottomAligned chooses whether the message box sits near
     * the bottom of the screen or 10 px from the top.
     */
    private int teacherOffset = 10;
    private boolean teacherOnLeft = true;
    private boolean textBottomAligned = true;
    /**
     * Deferred targets applied after the -7 key has been handled; -1 means nothing is pending. The
     * pause menu's help and sound entries set pendingScreen to 2, so backing out of those
     * title-screen pages with -7 drops straight back into play instead of staying on the title.
     */
    private static int pendingScreen = -1;
    private static int pendingMenuSelection = -1;
    private static int pendingScreenStep = -1;
    private static int pendingMenuIndex = -1;
    /**
     * Top-level screen: 1 is the title with its menu pages, 2 is play, 3 is play with the pause
     * menu drawn over it. screenStep splits state 1 into the intro animation (0) and the
     * interactive title (1).
     */
    private static int screenState;
    private static int screenStep;
    /**
     * Title menu entry under the cursor; cycleMenu keeps it within 0..5, while the fire handler
     * also knows entries 6 to 10. lastSelection mirrors it so drawScreen can notice a change.
     */
    private static int menuSelection;
    private static int lastSelection;
    /**
     * Title page currently open, or -1 for none: 0 new game, 1 continue, 2 help text, 3 sound
     * setting, 4 about text, 5 quit prompt, 9 collection page. The fire handler sets it and
     * drawScreen draws or acts on the matching page every frame.
     */
    private static int menuAction;
    /**
     * Highlighted entry of the four-entry pause menu, kept in 0..3 by moveMenuCursor.
     */
    private static int pauseMenuIndex;
    /**
     * Set by pause entry 3; while true a quit prompt covers the pause menu and the direction keys
     * no longer move the pause cursor.
     */
    private boolean quitConfirmOpen = false;
    private HQXBmainMIDP midlet;
    private Random random = new Random();
    /**
     * Off-screen image the size of the canvas; drawScreen draws only into backGraphics and paint
     * copies the finished frame in one call. screenWidth and screenHeight are read from this image
     * and feed every layout calculation.
     */
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Gem types: grid values 0..6 are ordinary gems, values at or above gemTypeCount are special
     * pieces, and -1 is an empty cell.
     */
    private static int gemTypeCount = 7;
    /**
     * Grid size; board and all per-cell arrays are indexed [column][row], with row 0 at the top,
     * which is where new gems enter.
     */
    public static int boardCols = 8;
    public static int boardRows = 7;
    /**
     * Top-left corner of the board image, set in resetGame so the image touches the bottom-right
     * corner of the screen; every cell, HUD and highlight position is an offset from it.
     */
    private int boardX;
    private int boardY;
    private int backgroundIndex;
    private boolean timerSpriteStarted;
    /**
     * Twenty floating sprites launched one after another when a gem goal is completed:
     * effectOffset grows by effectStep each frame until it reaches effectLimit, effectY is a
     * random height of 20..39 below boardY, and effectWave picks one of two WaveTable rows for the
     * vertical wobble.
     */
    private boolean[] effectActive;
    private int[] effectIndex;
    private int[] effectLimit;
    private int[] effectOffset;
    private int[] effectStep;
    private int[] effectY;
    private int[] effectWave;
    private int cellGap;
    private int cellSize;
    private int[][] board;
    /**
     * Per-cell animation mode: 0 plays the gem's idle action, 2 plays its alternate action once,
     * after which drawBoard sets it back to 0 on the last frame; tick sets random cells to 2 every
     * two or three clock seconds.
     */
    private int[][] cellStates;
    /**
     * Cells that checkMatches has found and is about to empty (1); each is set back to 0 as its
     * cell is cleared.
     */
    private int[][] clearMarks;
    /**
     * Falling-gem step: dropRows[c] is the topmost empty row of column c, or -1, and dropRemaining
     * is how far above their rest position the falling gems are drawn. It starts at one cell pitch
     * (23) and drawBoard lowers it by dropSpeed first, so the drawn offsets are 18, 13, 8, 3 and
     * 0: five frames per step.
     */
    private boolean dropping;
    private int[] dropRows;
    private int dropSpeed;
    private int dropRemaining;
    /**
     * Clock seconds between bursts of random alternate animations; after each burst the interval
     * is re-rolled to 2 or 3.
     */
    private int shuffleCounter;
    private int shuffleInterval;
    /**
     * Item animations started by keys 1, 3 and 9. When the second item's animation ends it arms
     * blast mode (selectionPending), and when the third ends it starts the bomb sprite
     * (finalAnimActive), which pays the time bonus; clearPending tells checkMatches to clear the
     * blast area.
     */
    private boolean comboEffect1Active;
    private boolean comboEffect2Active;
    private boolean selectionPending;
    private boolean clearPending;
    private boolean comboEffect3Active;
    private boolean finalAnimActive;
    /**
     * Frames shared by the three item animations: each item adds its own offset (0, +1, +2) to
     * these values, so its image alternates between two frames of the effect set, one change every
     * third frame.
     */
    private int[] comboFrames;
    private int comboDelay;
    private int comboFrameCounter;
    private int comboEffect2Counter;
    private int comboEffect3Counter;
    private int comboFrameIndex;
    private int comboEffect2Index;
    private int comboEffect3Index;
    /**
     * Slide-in of the timer strip at level start: scrollYs is stepped through every second frame,
     * and its last value is also the resting y used once the slide has ended.
     */
    private boolean scrollActive = false;
    private int[] scrollYs;
    private int scrollDelay;
    private int scrollCounter;
    private int scrollIndex;
    /**
     * Slide-in of the level strip, same pattern as the timer strip; barYs is built from boardY in
     * resetGame and its last entry is the resting position.
     */
    private boolean barActive = false;
    private int[] barYs;
    private int barDelay;
    private int barCounter;
    private int barIndex;
    /**
     * Marker animated at the shrinking end of the timer strip; it cycles every frame once little
     * time is left and every third frame otherwise.
     */
    private int[] heartFrames;
    private int heartDelay;
    private int heartCounter;
    private int heartIndex;
    /**
     * Randomly chosen gem type shown at the board's corner; each cleared gem of this type adds a
     * random 0, 10, 20 or 30 points on top of its normal score.
     */
    private int targetGemType;
    /**
     * cursorCol and cursorRow are the logical cell; cursorDrawX and cursorDrawY are the drawn
     * pixel position that drawScreen eases toward that cell. cursorMoving stays true until the two
     * agree, and while it is true the move methods leave the cell unchanged.
     */
    private int cursorCol;
    private int cursorRow;
    private int cursorDrawX;
    private int cursorDrawY;
    private int cursorSpeed;
    private boolean cursorMoving;
    /**
     * selecting is armed by fire and used up by the next direction key, which starts a swap;
     * swapping is true while the two gems glide, and swapReverted marks the return trip of a swap
     * that made no match, so that trip is not checked again.
     */
    private boolean selecting;
    private boolean swapping;
    private boolean swapReverted;
    /**
     * Settle handshake with tick: pendingCheck is set while a drop runs, and once no column needs
     * refilling it becomes forceCheck, which lets checkMatches(false) scan the settled grid one
     * time.
     */
    private boolean forceCheck;
    private boolean pendingCheck;
    /**
     * Pixels per frame for the cursor glide and the swap glide; resetGame sets both to 5, so the
     * speed does not differ between swapping and moving.
     */
    private int fastSpeed;
    private int slowSpeed;
    /**
     * Pulse frames for the armed-selection cursor, stepped every fifth frame; the spark fields
     * animate the cursor while it glides, one step every second frame.
     */
    private int[] selectFrames;
    private int selectDelay;
    private int selectCounter;
    private int selectIndex;
    private int sparkDelay;
    private int sparkCounter;
    private int sparkIndex;
    /**
     * Swap animation: the from cell is the cell the cursor left and the to cell is where it
     * arrived. The *Draw values are the current pixel centres and the *Target values are the other
     * cell's starting centre, so the two gems cross over.
     */
    private int swapFromCol;
    private int swapFromRow;
    private int swapToCol;
    private int swapToRow;
    private int fromDrawX;
    private int fromDrawY;
    private int toDrawX;
    private int toDrawY;
    private int fromTargetX;
    private int fromTargetY;
    private int toTargetX;
    private int toTargetY;
    /**
     * Held-direction flags: keyRepeated sets them, keyReleased clears all four, and tick calls the
     * matching move every frame while they are set.
     */
    private boolean repeatUp;
    private boolean repeatDown;
    private boolean repeatLeft;
    private boolean repeatRight;
    /**
     * Per-cell animation records: [0] active flag, [1] frame delay, [2] frame counter, [3] frame
     * index. scoreEffects adds [4], the rise limit in pixels, and [5], the points shown.
     */
    private int[][][] flashEffects;
    private int[][][] scoreEffects;
    private int[][][] bounceEffects;
    private int[] bounceFrames;
    private int[][][] hintEffects;
    private int[] hintFrames;
    /**
     * Remaining uses of the three items; all three go back to defaultSlotCount (2) on every new
     * level.
     */
    private int slot1Count;
    private int slot2Count;
    private int slot3Count;
    private short defaultSlotCount = 2;
    /**
     * Clock seconds: timeLimit is timeBase minus (level - 1), so level 1 gets 120 s and level 45
     * gets 76 s, and addTime keeps timeLeft within 0..timeLimit. At or below lowTimeThreshold (10)
     * seconds the timer marker speeds up.
     */
    private int timeBase;
    public int timeLimit;
    public int timeLeft;
    private int lowTimeThreshold;
    /**
     * Bomb-sprite bonus: timeBonusLeft is loaded with timeBonus (20) and paid out timeBonusStep
     * (2) seconds per frame through addTime, so the full bonus takes ten frames and each share is
     * still capped at timeLimit.
     */
    private int timeBonus;
    private int timeBonusLeft;
    private int timeBonusStep;
    /**
     * Cell around which the 3x3 blast area was last marked; -1 forces the area to be marked afresh
     * on the next frame.
     */
    private int lastCursorCol;
    private int lastCursorRow;
    /**
     * Blast countdown in clock seconds: tick lowers it from hintCountdownMax (9) while blast mode
     * is armed and puts it back to 9 otherwise; below 5 sparks are drawn, and at 0 the blast fires
     * by itself. The hintFrame fields animate those sparks.
     */
    private int hintCountdownMax;
    private int hintCountdown;
    private int hintFrameDelay;
    private int hintFrameCounter;
    private int hintFrameIndex;
    /**
     * Explosion drawn at the cursor after a blast, one frame per screen frame: its first frame
     * also starts a flash, and from frame cascadeStartFrame (6) on the image rises cascadeStep
     * (80) pixels per frame until its 11 frames end.
     */
    private int[] cascadeFrames;
    private int cascadeStartFrame;
    private boolean cascadeActive;
    private int cascadeReserved;
    private int cascadeCounter;
    private int cascadeIndex;
    private int cascadeStep;
    private int cascadeOffset;
    /**
     * Combo banner shown when comboLevel becomes 3. It moves waveStep pixels per step for the
     * first waveTriggerStep steps, holds until waveEndStep, then moves on; waveStep is a third of
     * half the screen width, so it holds at the centre, for example at 40, 80, then 120 on a 240
     * px screen.
     */
    private int[] waveFrames;
    private int waveTriggerStep;
    private int waveEndStep;
    private boolean waveActive;
    private int waveDelay;
    private int waveCounter;
    private int waveIndex;
    private int waveStep;
    private int waveOffset;
    /**
     * Same banner mechanism as the wave, started when comboLevel goes above 3.
     */
    private int[] chainFrames;
    private int chainTriggerStep;
    private int chainEndStep;
    private boolean chainActive;
    private int chainDelay;
    private int chainCounter;
    private int chainIndex;
    private int chainStep;
    private int chainOffset;
    /**
     * Mirrored flash burst; flashX and flashY are its centre, and -1 in either means none is
     * shown.
     */
    private boolean flashActive;
    private int flashDelay;
    private int flashCounter;
    private int flashIndex;
    private int flashX;
    private int flashY;
    /**
     * Highest level; completing it with all goals done fades to the ending instead of the level
     * result.
     */
    private int maxLevel;
    private int level;
    /**
     * targetScore is the real score; drawHud counts displayedScore up to it by 2 per frame.
     */
    private int targetScore;
    private int displayedScore;
    /**
     * Combo multiplier: fire sets it back to 1 and each checkMatches call that finds a line raises
     * it, so chained clears from one move score 10, 20, 30 points per gem and so on.
     * lastComboLevel lets drawEffects react only when the value changes.
     */
    private int comboLevel;
    private int lastComboLevel;
    private int scorePerGem;
    /**
     * Star animation shown beside the score while the displayed score is still counting up.
     */
    private int starDelay;
    private int starCounter;
    private int starIndex;
    /**
     * Per gem type: gemGoals is how many were actually cleared this level, gemCounts is the
     * displayed tally that catches up one per frame, gemDone is set once the tally reaches level +
     * 2, and gemNotified makes the floating sprites launch only once per type.
     */
    private int[] gemGoals;
    private int[] gemCounts;
    private int[] gemDone;
    private int[] gemNotified;
    /**
     * Closing-square transition: drawFade fills a centred black square whose side shrinks through
     * fadeSizes, one size per frame. fadeActive is also a signal: title actions, the level result
     * and the ending wait for it to become true before they move on.
     */
    private boolean fadeActive;
    private int fadeReserved;
    private int fadeCounter;
    private int[] fadeSizes;
    private int fadeIndex;
    /**
     * endFrames is read only for its length (21 result steps); the result banner moves during
     * steps below endingPhaseA and from endingPhaseB on, and holds still in between.
     */
    private int[] endFrames;
    private int endingPhaseA;
    private int endingPhaseB;
    /**
     * Level-complete banner. resultStep is a third of half the screen height, so three moves bring
     * it to the middle, for example 53, 106, 159 on a 320 px screen; resultY positions the
     * collection image drawn above it.
     */
    private boolean resultActive;
    private int resultDelay;
    private int resultCounter;
    private int resultIndex;
    private int resultStep;
    private int resultOffset;
    private int resultY;
    /**
     * True while the time-out screen is shown; tick clears it every frame and sets it again for as
     * long as timeLeft is 0 after the level has already been marked failed.
     */
    private boolean timeUp;
    /**
     * Title intro: three y tracks of 19 frames that overshoot and settle; the card arrays make the
     * title images bob in a 10-frame loop, and cardOffsets also makes the menu arrows sway.
     */
    private int[] introY1;
    private int[] introY2;
    private int[] introY3;
    private int introDelay;
    private int introCounter;
    private int introIndex;
    private int introFrameCount;
    private int[] cardYs1;
    private int[] cardYs2;
    private int[] cardOffsets;
    private int cardDelay;
    private int cardCounter;
    private int cardIndex;
    private int cardFrameCount;
    /**
     * Extra y offset of the card behind the title, starting at 22 and lowered by 3 per frame while
     * it is not negative: 22, 19, ... 1, then -2, where it stays.
     */
    private int cardDrop;
    private boolean lastSelectionChanged;
    /**
     * Sway of the pause-menu arrows through cardOffsets, one step every fourth frame.
     */
    private int pauseBlinkDelay = 3;
    private int pauseBlinkCounter = 0;
    private int pauseBlinkIndex = 0;
    /**
     * Special pieces: after specialDelay frames (100..149) on levels 1, 6, 11 and so on, three
     * pieces valued nextSpecialGem, +1 and +2 are placed in the top three rows. With seven gem
     * types the first value is 21 + level / 5 * 3, always a multiple of 3, so each piece's value
     * modulo 3 picks its own specialRows entry. specialCleared counts pieces that slid out of the
     * bottom row.
     */
    private int specialDelay;
    private int specialCounter;
    private int nextSpecialGem;
    private int specialCleared;
    private int[][] specialRows;
    /**
     * Ending screen after the last level: every ninth frame endingScroll grows by 3 and
     * endingIndex steps on, and after endingWave.length (24) steps the game returns to the title.
     */
    private boolean endingActive;
    private int endingStepDelay;
    private int endingCounter;
    private int endingY;
    private int endingScroll;
    private int endingIndex;
    private int endingPause;
    private int endingTicker;
    private int[] endingWave;
    /**
     * Level-start banner: each frame messageIndex steps through messageYs (frame y, -1 hidden) and
     * messageMarks (message box shown unless -1), then stays on the last entry, where only the box
     * shows. While messageActive is set the play keys are ignored and addTime does nothing, so the
     * clock cannot run down.
     */
    private boolean messageActive;
    private int messageReserved;
    private int messageCounter;
    private int[] messageYs;
    private int[] messageMarks;
    private int messageIndex;
    private boolean extraFlag = false;
    /**
     * Animation shown over the board when a single check clears more than three cells;
     * specialVariant picks one of two image sets and is re-rolled after each run.
     */
    private int specialFrame;
    private int[] specialFrames;
    private int specialFrameDelay;
    private int specialFrameCounter;
    private int specialVariant;
    private boolean specialActive;
    /**
     * Launches the floating sprites one at a time, one every effectLaunchDelay (7) frames.
     */
    private int effectLaunchDelay;
    private int effectLaunchCounter;
    private int effectLaunchIndex;
    private boolean effectLaunchActive;
    /**
     * Set on the first time-out of a level, when the MIDlet is asked to show screen 4; any later
     * frame at 0 seconds shows the time-out screen instead. startLevel clears it.
     */
    public boolean levelFailed = false;
    /**
     * Step of the walkthrough, selecting both its text and its highlight rectangle.
     */
    private int tutorialIndex = 0;
    /**
     * Layout cache for drawMessage: the text last laid out, its lines cut to fit messageWidth, and
     * the page shown, at most messageMaxLines (3) lines per page. messageY is moved to the top or
     * bottom of the screen by the draw code, and messageHeight follows the number of lines drawn.
     */
    private String messageText = "";
    private int messageX = 10;
    private int messageY = screenHeight;
    private int messageWidth = 220;
    private int messageHeight = 0;
    private int messageLineCount = 1;
    private int messageCharIndex = 0;
    private String[] messageLines = new String[0];
    private int messageMaxLines = 3;
    private int messagePage = 0;
    private int messagePageCount = 0;
    /**
     * Timing of the walkthrough highlight border: plain colours for the first 20 frames, random
     * tints for the next 20, then around again.
     */
    private int blinkDelay = 20;
    private int blinkCounter = 0;
    /**
     * Layout cache for drawPagedText, with its own lines, lines per page, page count and page
     * index.
     */
    private String outlineText = "";
    private int outlineCount = 0;
    private int outlineLinesPerPage = 0;
    private int outlinePageCount = 0;
    private String[] outlineLines;
    private int outlineIndex = 0;
    /**
     * Frame budget in milliseconds. The clock adds this fixed amount to scoreTickMs per frame, so
     * one clock second is always 40 frames, however long the frames really took.
     */
    private long msPerFrame = 25L;
    private long scoreTickMs = 0L;
    private long resultHoldMs = 0L;

    /**
     * Creates the canvas in full-screen mode, sizes the back buffer to the canvas and starts on
     * the title with level 1 prepared underneath; resetGame(true) also resets the menu and fade
     * state, and startLevel(true) then runs resetGame(false) once more.
     */
    public MatchGameCanvas(HQXBmainMIDP midlet) {
        super(false);
        super.setFullScreenMode(true);
        this.midlet = midlet;
        backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        backGraphics = backBuffer.getGraphics();
        screenWidth = backBuffer.getWidth();
        screenHeight = backBuffer.getHeight();
        this.resetGame(true);
        this.startLevel(true);
    }

    /**
     * Rebuilds every per-game array and counter to its starting value. With resetMenu the title
     * state and the fade are reset as well; startLevel(true) passes false, so a game started from
     * the menu keeps the menu and fade state it has.
     */
    private void resetGame(boolean resetMenu) {
        this.boardX = 0;
        this.boardY = 0;
        if (resetMenu) {
            screenState = 1;
            menuSelection = 0;
            pauseMenuIndex = 0;
            screenStep = 0;
            lastSelection = -1;
            menuAction = -1;
            this.fadeActive = false;
            this.fadeReserved = 0;
            this.fadeCounter = 0;
            // The fade square shrinks from 320 px to 0 in steps of 40, nine frames in all.
            this.fadeSizes = new int[]{320, 280, 240, 200, 160, 120, 80, 40, 0};
            this.fadeIndex = 0;
        }
        // Picks one of the play backgrounds at random.
        this.backgroundIndex = Math.abs(this.random.nextInt()) % GameImages.getInstance().getGameBackgrounds().length;
        this.timerSpriteStarted = false;
        this.effectActive = new boolean[20];
        this.effectIndex = new int[20];
        this.effectLimit = new int[20];
        this.effectOffset = new int[20];
        this.effectStep = new int[20];
        this.effectY = new int[20];
        this.effectWave = new int[20];
        // Every floating sprite starts inactive with its own index, a travel limit of two screen
        // widths, a random height and alternating wave rows.
        for (int i2 = 0; i2 < 20; ++i2) {
            this.effectActive[i2] = false;
            this.effectIndex[i2] = i2;
            this.effectLimit[i2] = 2 * screenWidth;
            this.effectOffset[i2] = 0;
            this.effectStep[i2] = 3;
            this.effectY[i2] = Math.abs(this.random.nextInt()) % 20 + 20;
            this.effectWave[i2] = i2 % 2;
        }
        this.effectLaunchDelay = 7;
        this.effectLaunchCounter = 0;
        this.effectLaunchIndex = 0;
        this.effectLaunchActive = false;
        // Anchors the board image to the bottom-right corner of the screen.
        this.boardX = screenWidth - GameImages.getInstance().getBoardImages()[0].getWidth();
        this.boardY = screenHeight - GameImages.getInstance().getBoardImages()[0].getHeight();
        // All cells start empty (-1); the first ticks see the gaps and the drop logic fills the
        // grid from the top, one row per drop step.
        this.board = new int[boardCols][boardRows];
        for (int i3 = 0; i3 < boardCols; ++i3) {
            for (int i4 = 0; i4 < boardRows; ++i4) {
                this.board[i3][i4] = -1;
            }
        }
        this.previewBoard = new int[boardCols][boardRows];
        for (int i5 = 0; i5 < boardCols; ++i5) {
            for (int i6 = 0; i6 < boardRows; ++i6) {
                this.previewBoard[i5][i6] = -1;
            }
        }
        this.cellStates = new int[boardCols][boardRows];
        this.clearMarks = new int[boardCols][boardRows];
        // One cell pitch is cellSize + cellGap = 23 px; a cell centre is boardX + col * 23 + 29
        // across and boardY + row * 23 + 77 down, so column 2, row 1 sits at boardX + 75, boardY +
        // 100.
        this.cellSize = 20;
        this.cellGap = 3;
        this.dropping = false;
        this.dropRows = new int[boardCols];
        this.dropSpeed = 5;
        // A drop step starts one full pitch above the rest position.
        this.dropRemaining = this.cellSize + this.cellGap;
        this.shuffleCounter = 0;
        this.shuffleInterval = 3;
        this.comboEffect1Active = false;
        this.comboEffect2Active = false;
        this.selectionPending = false;
        this.clearPending = false;
        this.comboEffect3Active = false;
        this.finalAnimActive = false;
        this.comboFrames = new int[]{0, 3, 0, 3, 0, 3};
        this.comboDelay = 2;
        this.comboFrameCounter = 0;
        this.comboEffect2Counter = 0;
        this.comboEffect3Counter = 0;
        this.comboFrameIndex = 0;
        this.comboEffect2Index = 0;
        this.comboEffect3Index = 0;
        this.scrollActive = false;
        this.scrollYs = new int[]{-42, -78, -35, -32, -29, -25, -21, -17, -12, -8, -5, -11, -6, -10, -7, -9, -8};
        this.scrollDelay = 1;
        this.scrollCounter = 0;
        this.scrollIndex = 0;
        this.heartFrames = new int[]{0, 1, 2, 3, 4, 5};
        this.heartDelay = 2;
        this.heartCounter = 0;
        this.heartIndex = 0;
        this.barActive = false;
        // Level-strip positions measured up from boardY, overshooting and ending 18 px above it.
        this.barYs = new int[]{this.boardY - 2, this.boardY - 4, this.boardY - 7, this.boardY - 10, this.boardY - 14, this.boardY - 15, this.boardY - 20, this.boardY - 16, this.boardY - 19, this.boardY - 17, this.boardY - 18};
        this.barDelay = 1;
        this.barCounter = 0;
        this.barIndex = 0;
        this.targetGemType = Math.abs(this.random.nextInt()) % gemTypeCount;
        this.cursorCol = 0;
        this.cursorRow = 0;
        // The cursor reference point is 12 px left of and above the cell centre (+17/+65 instead
        // of +29/+77).
        this.cursorDrawX = this.boardX + this.cursorCol * this.cellSize + this.cursorCol * this.cellGap + 17;
        this.cursorDrawY = this.boardY + this.cursorRow * this.cellSize + this.cursorRow * this.cellGap + 65;
        this.repeatUp = false;
        this.repeatDown = false;
        this.repeatLeft = false;
        this.repeatRight = false;
        this.forceCheck = false;
        this.pendingCheck = false;
        this.cursorMoving = false;
        this.selecting = false;
        this.swapping = false;
        this.swapReverted = false;
        this.slowSpeed = 5;
        this.fastSpeed = 5;
        this.cursorSpeed = this.slowSpeed;
        this.swapFromCol = 0;
        this.swapFromRow = 0;
        this.swapToCol = 0;
        this.swapToRow = 0;
        this.fromDrawX = 0;
        this.fromDrawY = 0;
        this.toDrawX = 0;
        this.toDrawY = 0;
        this.fromTargetX = 0;
        this.fromTargetY = 0;
        this.toTargetX = 0;
        this.toTargetY = 0;
        this.slot1Count = this.defaultSlotCount;
        this.slot2Count = this.defaultSlotCount;
        this.slot3Count = this.defaultSlotCount;
        this.maxLevel = 45;
        this.level = 1;
        this.gemGoals = new int[gemTypeCount];
        this.gemCounts = new int[gemTypeCount];
        this.gemDone = new int[gemTypeCount];
        this.gemNotified = new int[gemTypeCount];
        this.targetScore = 0;
        this.displayedScore = 0;
        this.comboLevel = 1;
        this.lastComboLevel = 1;
        this.scorePerGem = 10;
        this.starDelay = 2;
        this.starCounter = 0;
        this.starIndex = 0;
        this.timeBase = 120;
        // Level 1 gets the full 120 seconds.
        this.timeLimit = this.timeBase - (this.level - 1);
        this.timeLeft = this.timeLimit;
        this.lowTimeThreshold = 10;
        this.timeBonus = 20;
        this.timeBonusLeft = 0;
        this.timeBonusStep = 2;
        this.lastCursorCol = -1;
        this.lastCursorRow = -1;
        this.hintCountdownMax = 9;
        this.hintCountdown = this.hintCountdownMax;
        this.hintFrameDelay = 2;
        this.hintFrameCounter = 0;
        this.hintFrameIndex = 0;
        this.cascadeFrames = new int[]{0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2};
        this.cascadeStartFrame = 6;
        this.cascadeActive = false;
        this.cascadeReserved = 0;
        this.cascadeCounter = 0;
        this.cascadeIndex = 0;
        this.cascadeStep = 80;
        this.cascadeOffset = 0;
        this.waveFrames = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 0, 0};
        this.waveTriggerStep = 3;
        this.waveEndStep = 8;
        this.waveActive = false;
        this.waveDelay = 1;
        this.waveCounter = 0;
        this.waveIndex = 0;
        // Splits the trip to the screen centre into waveTriggerStep equal moves.
        this.waveStep = screenWidth / 2 / this.waveTriggerStep;
        this.waveOffset = 0;
        this.chainFrames = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 0, 0};
        this.chainTriggerStep = 3;
        this.chainEndStep = 8;
        this.chainActive = false;
        this.chainDelay = 1;
        this.chainCounter = 0;
        this.chainIndex = 0;
        this.chainStep = screenWidth / 2 / this.chainTriggerStep;
        this.chainOffset = 0;
        this.flashActive = false;
        this.flashDelay = 2;
        this.flashCounter = 0;
        this.flashIndex = 0;
        this.flashX = -1;
        this.flashY = -1;
        this.selectFrames = new int[]{0, 1, 2, 3, 4, 3, 2, 1};
        this.selectDelay = 4;
        this.selectCounter = 0;
        this.selectIndex = 0;
        this.sparkDelay = 1;
        this.sparkCounter = 0;
        this.sparkIndex = 0;
        // Four frames repeated nine times, so a move hint runs 36 frame steps and then switches
        // itself off.
        this.bounceFrames = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
        this.bounceEffects = new int[boardCols][boardRows][4];
        for (int i7 = 0; i7 < boardCols; ++i7) {
            for (int i8 = 0; i8 < boardRows; ++i8) {
                this.bounceEffects[i7][i8][0] = 0;
                this.bounceEffects[i7][i8][1] = 2;
                this.bounceEffects[i7][i8][2] = 0;
                this.bounceEffects[i7][i8][3] = 0;
            }
        }
        this.hintFrames = new int[]{0, 1, 2, 3};
        this.hintEffects = new int[boardCols][boardRows][4];
        for (int i9 = 0; i9 < boardCols; ++i9) {
            for (int i10 = 0; i10 < boardRows; ++i10) {
                this.hintEffects[i9][i10][0] = 0;
                this.hintEffects[i9][i10][1] = 2;
                this.hintEffects[i9][i10][2] = 0;
                this.hintEffects[i9][i10][3] = 0;
            }
        }
        this.flashEffects = new int[boardCols][boardRows][4];
        for (int i11 = 0; i11 < boardCols; ++i11) {
            for (int i12 = 0; i12 < boardRows; ++i12) {
                this.flashEffects[i11][i12][0] = 0;
                this.flashEffects[i11][i12][1] = 2;
                this.flashEffects[i11][i12][2] = 0;
                this.flashEffects[i11][i12][3] = 0;
            }
        }
        // Score popups start unraised, change every third frame and disappear after rising 20 px.
        this.scoreEffects = new int[boardCols][boardRows][6];
        for (int i13 = 0; i13 < boardCols; ++i13) {
            for (int i14 = 0; i14 < boardRows; ++i14) {
                this.scoreEffects[i13][i14][0] = 0;
                this.scoreEffects[i13][i14][1] = 2;
                this.scoreEffects[i13][i14][2] = 0;
                this.scoreEffects[i13][i14][3] = 0;
                this.scoreEffects[i13][i14][4] = 20;
                this.scoreEffects[i13][i14][5] = 0;
            }
        }
        this.endFrames = new int[21];
        this.endingPhaseA = 3;
        this.endingPhaseB = 18;
        this.resultActive = false;
        this.resultDelay = 1;
        this.resultCounter = 0;
        this.resultIndex = 0;
        // A third of half the screen height, so the result banner is centred after three moves.
        this.resultStep = screenHeight / 2 / this.endingPhaseA;
        this.resultOffset = 0;
        this.timeUp = false;
        this.resultY = 0;
        // Intro tracks: each image moves in, overshoots and settles in 19 frames.
        this.introY1 = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 59, 42, 57, 44, 55, 46, 53, 48, 51, 50, 51};
        this.introY2 = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 60, 69, 52, 67, 54, 65, 56, 63, 58, 61, 60};
        this.introY3 = new int[]{340, 335, 330, 320, 310, 300, 290, 280, 271, 288, 273, 286, 275, 284, 277, 282, 279, 280, 281};
        this.introDelay = 1;
        this.introCounter = 0;
        this.introIndex = 0;
        this.introFrameCount = 19;
        this.cardYs1 = new int[]{50, 51, 52, 53, 52, 51, 50, 49, 48, 49};
        this.cardYs2 = new int[]{60, 59, 58, 59, 60, 61, 62, 63, 62, 61};
        this.cardOffsets = new int[]{0, 1, 2, 3, 3, 2, 1, 0, 1, 0, 1};
        this.cardDelay = 3;
        this.cardCounter = 0;
        this.cardIndex = 0;
        this.cardFrameCount = 10;
        this.lastSelectionChanged = false;
        this.pauseBlinkDelay = 3;
        this.pauseBlinkCounter = 0;
        this.pauseBlinkIndex = 0;
        // The first special drop comes after 100 to 149 frames of play.
        this.specialDelay = Math.abs(this.random.nextInt()) % 50 + 100;
        this.specialCounter = 0;
        // 21 for levels 1 to 4, 24 from level 5 to 9, and so on; the value is always a multiple of
        // 3, so the three pieces map to specialRows 0, 1 and 2.
        this.nextSpecialGem = gemTypeCount * 3 + this.level / 5 * 3;
        this.specialCleared = 0;
        this.endingActive = false;
        this.endingStepDelay = 8;
        this.endingCounter = 0;
        this.endingY = 160;
        this.endingScroll = -80;
        this.endingIndex = 0;
        this.endingPause = 10;
        this.endingTicker = 0;
        this.endingWave = new int[]{1, 2, 3, 2, 1, 0, -1, 0, 1, 2, 1, 0, -1, -2, -1, 0, 1, 0, -1, -2, -3, -2, -1, 0};
        this.messageActive = false;
        this.messageReserved = 0;
        this.messageCounter = 0;
        // Level banner tracks, 28 entries each: the frame slides down to 120, holds and slides
        // off, while the message box appears from entry 14 on. The last entry, where only the box
        // is shown, is held until the text is paged away.
        this.messageYs = new int[]{-50, 0, 50, 100, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 140, 190, 230, 270, 320, -1, -1};
        this.messageMarks = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 320, 314, 308, 302, 296, 290, 284, 278, 272, 266, 260, 254, 248, 240};
        this.messageIndex = 0;
        this.specialFrame = 0;
        this.specialFrames = new int[]{0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0};
        this.specialFrameDelay = 1;
        this.specialFrameCounter = 0;
        this.specialVariant = 0;
        this.specialActive = false;
    }

    /**
     * Draws one frame of the current screen into the given graphics and advances the animations
     * belonging to it; it also changes state on the way, for example ending the intro or starting
     * a level, so it has to run exactly once per frame.
     */
    private void drawScreen(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (screenState) {
            case 1: {
                switch (screenStep) {
                    // Intro: the three title images follow their 19-frame tracks, one step every
                    // second frame, then the interactive title (step 1) takes over.
                    case 0: {
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[0], 0, 0, 0);
                        ++this.introCounter;
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[1], screenWidth / 2, this.introY1[this.introIndex], 3);
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[2], screenWidth / 2 - 5, this.introY2[this.introIndex] + 30, 3);
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[3], screenWidth / 2, this.introY3[this.introIndex], 3);
                        if (this.introCounter > this.introDelay) {
                            ++this.introIndex;
                            if (this.introIndex >= this.introFrameCount) {
                                screenStep = 1;
                                this.introIndex = 0;
                            }
                            this.introCounter = 0;
                        }
                        // Held at 22 during the intro so the card starts low when step 1 begins.
                        this.cardDrop = 22;
                        break;
                    }
                    case 1: {
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[0], 0, 0, 0);
                        // The card behind the title appears only when saved progress exists, and
                        // rises into place over the first frames.
                        if (GameConfig.getInstance().hasProgress()) {
                            if (this.cardDrop >= 0) {
                                this.cardDrop -= 3;
                            }
                            graphics.drawImage(GameImages.getInstance().getAntiqueBgImages()[2], screenWidth / 2, 245 + this.cardDrop, 3);
                            graphics.drawImage(GameImages.getInstance().getAntiqueBgImages()[1], screenWidth / 2, 223 - this.cardOffsets[this.cardIndex], 3);
                        }
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[3], screenWidth / 2, 280, 3);
                        ++this.cardCounter;
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[1], screenWidth / 2, this.cardYs1[this.cardIndex], 3);
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[2], screenWidth / 2 - 5, this.cardYs2[this.cardIndex] + 30, 3);
                        int n2 = (screenWidth - GameImages.getInstance().getMenuBackgrounds()[3].getWidth()) / 2;
                        // The left arrow is the same image mirrored (transform 2); both arrows
                        // sway apart in step with the card bob.
                        graphics.drawRegion(GameImages.getInstance().getMenuBackgrounds()[4], 0, 0, GameImages.getInstance().getMenuBackgrounds()[4].getWidth(), GameImages.getInstance().getMenuBackgrounds()[4].getHeight(), 2, n2 + 40 - this.cardOffsets[this.cardIndex], 280, 3);
                        graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[4], n2 + 157 + this.cardOffsets[this.cardIndex], 280, 3);
                        if (this.cardCounter > this.cardDelay) {
                            ++this.cardIndex;
                            if (this.cardIndex >= this.cardFrameCount) {
                                this.cardIndex = 0;
                            }
                            this.cardCounter = 0;
                        }
                        if (lastSelection != menuSelection) {
                            lastSelection = menuSelection;
                            this.lastSelectionChanged = false;
                        }
                        // Entry 10 draws the null image in place of a menu word.
                        if (menuSelection != 10) {
                            graphics.drawImage(GameImages.getInstance().getMenuWords()[menuSelection], n2 + 98, 280, 3);
                        } else {
                            graphics.drawImage(GameImages.getInstance().getNullImage(), n2 + 98, 280, 3);
                        }
                        // Acting on the open title entry. Entries 0 and 1 wait until the fade
                        // started by the fire handler is running, then switch to play with the
                        // walkthrough prompt and clear menuAction, so they act on the first frame
                        // drawn after the key.
                        switch (menuAction) {
                            case 0: {
                                if (!this.fadeActive) break;
                                overlayActive = true;
                                overlayStage = 0;
                                screenState = 2;
                                this.startLevel(true);
                                menuAction = -1;
                                break;
                            }
                            // Continue: after the full reset, level is set one below the saved
                            // progress and startLevel(false) steps it back up, so saved progress 7
                            // resumes at level 7 and writes 7 back. At level 3 with a saved level
                            // of 0, startLevel(false) hands over to MIDlet screen 3 instead.
                            case 1: {
                                if (!this.fadeActive) break;
                                overlayActive = true;
                                overlayStage = 0;
                                screenState = 2;
                                this.startLevel(true);
                                this.level = GameConfig.getInstance().getProgress() - 1;
                                this.startLevel(false);
                                menuAction = -1;
                                break;
                            }
                            // Help page: the text is paged by drawPagedText inside the area above
                            // the button.
                            case 2: {
                                graphics.drawImage(GameImages.getInstance().getAntiqueComposites()[0], 0, 0, 0);
                                graphics.drawImage(GameImages.getInstance().getButtons()[1], screenWidth - GameImages.getInstance().getButtons()[1].getWidth() - 10, screenHeight - GameImages.getInstance().getButtons()[1].getHeight() - 5, 0);
                                graphics.setColor(0, 0, 0);
                                this.drawPagedText(graphics, TutorialText.helpText, 20, 80, screenWidth - 40, screenHeight - 80 - GameImages.getInstance().getButtons()[1].getHeight());
                                break;
                            }
                            // Sound page: the two icons swap images according to the saved sound
                            // mode, 1 or anything else.
                            case 3: {
                                graphics.drawImage(GameImages.getInstance().getAntiqueComposites()[1], 0, 0, 0);
                                if (SaveData.getInstance().getSoundMode() == 1) {
                                    graphics.drawImage(GameImages.getInstance().getSoundIcons()[0], screenWidth / 2, screenHeight / 2 - 20, 3);
                                    graphics.drawImage(GameImages.getInstance().getSoundIcons()[3], screenWidth / 2, screenHeight / 2 + 20, 3);
                                } else {
                                    graphics.drawImage(GameImages.getInstance().getSoundIcons()[1], screenWidth / 2, screenHeight / 2 - 20, 3);
                                    graphics.drawImage(GameImages.getInstance().getSoundIcons()[2], screenWidth / 2, screenHeight / 2 + 20, 3);
                                }
                                graphics.drawImage(GameImages.getInstance().getButtons()[1], screenWidth - GameImages.getInstance().getButtons()[1].getWidth() - 10, screenHeight - GameImages.getInstance().getButtons()[1].getHeight() - 5, 0);
                                break;
                            }
                            case 4: {
                                graphics.drawImage(GameImages.getInstance().getAntiqueComposites()[2], 0, 0, 0);
                                graphics.drawImage(GameImages.getInstance().getButtons()[1], screenWidth - GameImages.getInstance().getButtons()[1].getWidth() - 10, screenHeight - GameImages.getInstance().getButtons()[1].getHeight() - 5, 0);
                                graphics.setColor(0, 0, 0);
                                this.drawPagedText(graphics, TutorialText.aboutText, 20, 80, screenWidth - 40, screenHeight - 80 - GameImages.getInstance().getButtons()[1].getHeight());
                                break;
                            }
                            // Quit prompt: -6 then closes the MIDlet and -7 clears menuAction.
                            case 5: {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(255, 255, 255);
                                graphics.drawString("\u786e\u8ba4\u9000\u51fa?", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                                graphics.drawString("\u8fd4\u56de", screenWidth - 10, screenHeight - 10 - graphics.getFont().getHeight(), Graphics.TOP | Graphics.RIGHT);
                                graphics.drawString("\u786e\u8ba4", 10, screenHeight - 10 - graphics.getFont().getHeight(), 0);
                                break;
                            }
                            // Collection page: each of the nine images appears only when its
                            // GameConfig counter is above 0.
                            case 9: {
                                graphics.drawImage(GameImages.getInstance().getAntiqueBgImages()[0], 0, 0, 0);
                                if (GameConfig.getInstance().getCounter1() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[0], 26, 57, 0);
                                }
                                if (GameConfig.getInstance().getCounter2() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[1], 93, 63, 0);
                                }
                                if (GameConfig.getInstance().getCounter3() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[2], 165, 65, 0);
                                }
                                if (GameConfig.getInstance().getCounter4() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[3], 23, 130, 0);
                                }
                                if (GameConfig.getInstance().getCounter5() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[4], 95, 136, 0);
                                }
                                if (GameConfig.getInstance().getCounter6() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[5], 162, 135, 0);
                                }
                                if (GameConfig.getInstance().getCounter7() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[6], 25, 205, 0);
                                }
                                if (GameConfig.getInstance().getCounter8() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[7], 92, 210, 0);
                                }
                                if (GameConfig.getInstance().getCounter9() > 0) {
                                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[8], 160, 205, 0);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Play and pause share this branch; in state 3 the play scene is still drawn and
            // animated underneath, and drawMenu covers it with the pause menu, while tick's game
            // logic does not run.
            case 2:
            case 3: {
                // While the walkthrough is active the normal play drawing and its animations are
                // skipped for this frame.
                if (overlayActive) {
                    // Stage 0: yes/no prompt for entering the walkthrough.
                    if (overlayStage == 0) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(GameImages.getInstance().getAntiqueImages()[3], screenWidth / 2, screenHeight / 2 - 5, 3);
                        graphics.setColor(255, 173, 0);
                        graphics.drawString(TutorialText.enterPrompt, (screenWidth - graphics.getFont().stringWidth(TutorialText.enterPrompt)) / 2, screenHeight / 2 + GameImages.getInstance().getAntiqueImages()[3].getHeight() / 2, 0);
                        graphics.drawString(TutorialText.yesLabel, 5, screenHeight - 5 - graphics.getFont().getHeight(), 0);
                        graphics.drawString(TutorialText.noLabel, screenWidth - 5 - graphics.getFont().stringWidth(TutorialText.noLabel), screenHeight - 5 - graphics.getFont().getHeight(), 0);
                        graphics.setColor(255, 255, 255);
                    }
                    // Stage 1: a still copy of the play scene using the same layout, with
                    // previewBoard in place of the grid and no animation.
                    if (overlayStage == 1) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(GameImages.getInstance().getGameBackgrounds()[this.backgroundIndex], 0, 0, 0);
                        graphics.drawImage(GameImages.getInstance().getBoardImages()[0], this.boardX, this.boardY, 0);
                        graphics.drawImage(GameImages.getInstance().getScheduleBgImage(), 0, this.scrollYs[this.scrollYs.length - 1], 0);
                        // Remaining-time width, worked out the same way as in normal play below.
                        int n = GameImages.getInstance().getScheduleImage().getWidth() * this.timeLeft / this.timeLimit;
                        graphics.setClip(17 + GameImages.getInstance().getScheduleImage().getWidth() - n, this.scrollYs[this.scrollYs.length - 1] + 8, n, GameImages.getInstance().getScheduleImage().getHeight());
                        graphics.drawImage(GameImages.getInstance().getScheduleImage(), 18, this.scrollYs[this.scrollYs.length - 1] + 8, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(GameImages.getInstance().getScheduleUpImage(), 18, this.scrollYs[this.scrollYs.length - 1] - 8, 0);
                        graphics.setClip(5, this.barYs[this.barYs.length - 1], GameImages.getInstance().getLayerImage().getWidth(), 18);
                        graphics.drawImage(GameImages.getInstance().getLayerImage(), 5, this.barYs[this.barYs.length - 1], 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        for (int i2 = 0; i2 < boardCols; ++i2) {
                            for (int i3 = 0; i3 < boardRows; ++i3) {
                                int n3 = this.boardX + i2 * this.cellSize + i2 * this.cellGap + 29;
                                int n4 = this.boardY + i3 * this.cellSize + i3 * this.cellGap + 77;
                                int n2;
                                if (this.previewBoard[i2][i3] >= 0 && this.previewBoard[i2][i3] < gemTypeCount) {
                                    n2 = this.previewBoard[i2][i3];
                                } else {
                                    this.previewBoard[i2][i3] = Math.abs(this.random.nextInt()) % gemTypeCount;
                                    n2 = this.previewBoard[i2][i3];
                                }
                                graphics.drawImage(GameImages.getInstance().getGems()[n2], n3, n4, 3);
                            }
                        }
                        if (this.targetGemType >= 0 && this.targetGemType < gemTypeCount) {
                            graphics.drawImage(GameImages.getInstance().getGems()[this.targetGemType], this.boardX + 224, this.boardY + 224, 3);
                        }
                        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot1Count, this.boardX + 210, this.boardY + 105, 7, 10, 0);
                        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot2Count, this.boardX + 210, this.boardY + 140, 7, 10, 0);
                        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot3Count, this.boardX + 210, this.boardY + 175, 7, 10, 0);
                        // The goal digits show level + 2, the count each gem type needs this
                        // level.
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[1], this.level + 2, this.boardX + 18, this.boardY + 30, 11, 13, 2, -4);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.level, this.boardX + 50, this.boardY - 12, 7, 10, 2, 0);
                        if (this.gemDone[0] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[0], this.boardX + 56, this.boardY + 19, 0);
                        }
                        if (this.gemDone[1] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[1], this.boardX + 80, this.boardY + 19, 0);
                        }
                        if (this.gemDone[2] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[2], this.boardX + 105, this.boardY + 19, 0);
                        }
                        if (this.gemDone[3] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[3], this.boardX + 130, this.boardY + 19, 0);
                        }
                        if (this.gemDone[4] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[4], this.boardX + 154, this.boardY + 19, 0);
                        }
                        if (this.gemDone[5] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[5], this.boardX + 178, this.boardY + 19, 0);
                        }
                        if (this.gemDone[6] == 1) {
                            graphics.drawImage(GameImages.getInstance().getGems()[6], this.boardX + 203, this.boardY + 19, 0);
                        }
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[0], this.boardX + 63, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[1], this.boardX + 87, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[2], this.boardX + 112, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[3], this.boardX + 137, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[4], this.boardX + 161, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[5], this.boardX + 186, this.boardY + 40, 7, 10, 2, 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[6], this.boardX + 210, this.boardY + 40, 7, 10, 2, 0);
                        graphics.drawImage(GameImages.getInstance().getScoreImage(), 138, this.boardY - GameImages.getInstance().getScoreImage().getHeight(), 0);
                        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[0], this.displayedScore, 138 + GameImages.getInstance().getScoreImage().getWidth(), this.boardY - GameImages.getInstance().getNumberImages()[0].getHeight() - 5, 14, 18, 5, -1);
                        graphics.drawImage(GameImages.getInstance().getColorCursors()[0], this.cursorDrawX - 3, this.cursorDrawY - 3, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        int n5 = 0;
                        int n6 = 0;
                        int n7 = 0;
                        int n8 = 0;
                        int n9 = 0;
                        // Highlight the screen area the current tutorial step talks about.
                        switch (this.tutorialIndex) {
                            // Each step sets the highlight rectangle (x, y, width, height),
                            // whether to draw it, and which side the teacher and text use; step 0
                            // and any unknown step draw no rectangle.
                            case 1: {
                                n5 = 8;
                                n6 = 0;
                                n7 = 224;
                                n8 = 20;
                                n9 = 1;
                                this.teacherOnLeft = true;
                                this.textBottomAligned = true;
                                break;
                            }
                            case 2: {
                                n5 = 0;
                                n6 = this.barYs[this.barYs.length - 1] - 5;
                                n7 = GameImages.getInstance().getLayerImage().getWidth() + 10;
                                n8 = 28;
                                n9 = 1;
                                this.teacherOnLeft = false;
                                this.textBottomAligned = true;
                                break;
                            }
                            case 3: {
                                n5 = 138;
                                n6 = this.boardY - GameImages.getInstance().getScoreImage().getHeight();
                                n7 = 107;
                                n8 = 35;
                                n9 = 1;
                                this.teacherOnLeft = true;
                                this.textBottomAligned = true;
                                break;
                            }
                            case 4: {
                                n5 = this.boardX + 47;
                                n6 = this.boardY + 8;
                                n7 = 182;
                                n8 = 50;
                                n9 = 1;
                                this.teacherOnLeft = true;
                                this.textBottomAligned = true;
                                break;
                            }
                            case 5: {
                                n5 = this.boardX + 3;
                                n6 = this.boardY + 53;
                                n7 = 203;
                                n8 = 183;
                                n9 = 1;
                                this.teacherOnLeft = false;
                                this.textBottomAligned = false;
                                break;
                            }
                            case 6: {
                                n5 = this.boardX + 205;
                                n6 = this.boardY + 58;
                                n7 = 35;
                                n8 = 150;
                                n9 = 1;
                                this.teacherOnLeft = true;
                                this.textBottomAligned = false;
                                break;
                            }
                            case 7: {
                                n5 = this.boardX + 210;
                                n6 = this.boardY + 210;
                                n7 = 25;
                                n8 = 25;
                                n9 = 1;
                                this.teacherOnLeft = true;
                                this.textBottomAligned = false;
                                break;
                            }
                            default: {
                                this.teacherOnLeft = true;
                                this.textBottomAligned = true;
                            }
                        }
                        // Double border: plain black and white for blinkDelay frames, then random
                        // tints until the counter reaches twice that and restarts.
                        if (n9 != 0) {
                            ++this.blinkCounter;
                            graphics.setColor(0, 0, 0);
                            if (this.blinkCounter >= this.blinkDelay) {
                                graphics.setColor(Math.abs(this.random.nextInt()) % 256, 255, 255);
                            }
                            graphics.drawRect(n5, n6, n7, n8);
                            graphics.setColor(255, 255, 255);
                            if (this.blinkCounter >= this.blinkDelay) {
                                graphics.setColor(255, Math.abs(this.random.nextInt()) % 256, 255);
                            }
                            graphics.drawRect(n5 - 1, n6 - 1, n7 + 2, n8 + 2);
                            graphics.drawRect(n5 + 1, n6 + 1, n7 - 2, n8 - 2);
                            if (this.blinkCounter >= this.blinkDelay << 1) {
                                this.blinkCounter = 0;
                            }
                        }
                        // The teacher stands in the left corner, or mirrored in the right corner,
                        // partly off screen by teacherOffset.
                        if (this.teacherOnLeft) {
                            graphics.drawImage(GameImages.getInstance().getTeacherImage(), -this.teacherOffset, screenHeight - GameImages.getInstance().getTeacherImage().getHeight(), 0);
                        } else {
                            graphics.drawRegion(GameImages.getInstance().getTeacherImage(), 0, 0, GameImages.getInstance().getTeacherImage().getWidth(), GameImages.getInstance().getTeacherImage().getHeight(), 2, screenWidth - GameImages.getInstance().getTeacherImage().getWidth() + this.teacherOffset, screenHeight - GameImages.getInstance().getTeacherImage().getHeight(), 0);
                        }
                        // Message box with a three-pixel grey frame and one corner image rotated
                        // into each corner (transforms 5, 3 and 6 are the 90, 180 and 270 degree
                        // turns).
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                        graphics.setColor(157, 157, 157);
                        graphics.drawRect(this.messageX - 2, this.messageY - 2, this.messageWidth + 4, this.messageHeight + 4);
                        graphics.drawRect(this.messageX - 1, this.messageY - 1, this.messageWidth + 2, this.messageHeight + 2);
                        graphics.drawRect(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                        graphics.drawImage(GameImages.getInstance().getTeacherSideImage(), this.messageX - 2, this.messageY - 2, 3);
                        graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 5, this.messageX + this.messageWidth + 2, this.messageY - 2, 3);
                        graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 3, this.messageX + this.messageWidth + 2, this.messageY + this.messageHeight + 2, 3);
                        graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 6, this.messageX - 2, this.messageY + this.messageHeight + 2, 3);
                        graphics.setColor(0, 0, 0);
                        // Text is clipped to the box.
                        graphics.setClip(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                        // messageY changes after the box and clip above have used it, so a change
                        // of alignment moves the box on the following frame.
                        if (this.textBottomAligned) {
                            this.messageY = screenHeight - graphics.getFont().getHeight() * this.messageMaxLines - 10;
                        } else {
                            this.messageY = 10;
                        }
                        this.drawMessage(graphics, TutorialText.tutorialSteps[this.tutorialIndex], this.messageX, this.messageY, this.messageWidth, 0);
                        // Exit prompt over the whole walkthrough while overlayPaused is set.
                        if (overlayPaused) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(GameImages.getInstance().getAntiqueImages()[3], screenWidth / 2, screenHeight / 2 - 5, 3);
                            graphics.setColor(255, 173, 0);
                            graphics.drawString(TutorialText.exitPrompt, (screenWidth - graphics.getFont().stringWidth(TutorialText.exitPrompt)) / 2, screenHeight / 2 + GameImages.getInstance().getAntiqueImages()[3].getHeight() / 2, 0);
                            graphics.drawString(TutorialText.yesLabel, 5, screenHeight - 5 - graphics.getFont().getHeight(), 0);
                            graphics.drawString(TutorialText.noLabel, screenWidth - 5 - graphics.getFont().stringWidth(TutorialText.noLabel), screenHeight - 5 - graphics.getFont().getHeight(), 0);
                        }
                    }
                    break;
                }
                // Normal play scene: layers are drawn back to front, and each layer steps its own
                // animation counters as it is drawn.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(GameImages.getInstance().getGameBackgrounds()[this.backgroundIndex], 0, 0, 0);
                graphics.drawImage(GameImages.getInstance().getBoardImages()[0], this.boardX, this.boardY, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // During the slide-in only the strip images are drawn, without the remaining-time
                // clip.
                if (this.scrollActive) {
                    ++this.scrollCounter;
                    graphics.drawImage(GameImages.getInstance().getScheduleBgImage(), 0, this.scrollYs[this.scrollIndex], 0);
                    graphics.drawImage(GameImages.getInstance().getScheduleImage(), 17, this.scrollYs[this.scrollIndex] + 20, 0);
                    if (this.scrollCounter > this.scrollDelay) {
                        ++this.scrollIndex;
                        if (this.scrollIndex >= this.scrollYs.length) {
                            this.scrollActive = false;
                            this.scrollIndex = 0;
                        }
                        this.scrollCounter = 0;
                    }
                } else {
                    graphics.drawImage(GameImages.getInstance().getScheduleBgImage(), 0, this.scrollYs[this.scrollYs.length - 1], 0);
                    // Remaining-time width: a 200 px strip at 60 of 120 seconds gives 100; the
                    // clip then starts at 17 + 200 - 100 = 117, so the strip empties from the
                    // left.
                    int n = GameImages.getInstance().getScheduleImage().getWidth() * this.timeLeft / this.timeLimit;
                    graphics.setClip(17 + GameImages.getInstance().getScheduleImage().getWidth() - n, this.scrollYs[this.scrollYs.length - 1] + 8, n, GameImages.getInstance().getScheduleImage().getHeight());
                    graphics.drawImage(GameImages.getInstance().getScheduleImage(), 18, this.scrollYs[this.scrollYs.length - 1] + 8, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(GameImages.getInstance().getScheduleUpImage(), 18, this.scrollYs[this.scrollYs.length - 1] - 8, 0);
                    // The marker sits at the left end of the visible part and advances every frame
                    // at or below lowTimeThreshold seconds, otherwise every third frame.
                    if (this.timeLeft != 0) {
                        this.scrollCounter = 0;
                        ++this.heartCounter;
                        graphics.drawImage(GameImages.getInstance().getSchedulePoints()[this.heartFrames[this.heartIndex]], GameImages.getInstance().getScheduleImage().getWidth() - n - 3, -13, 0);
                        if (this.timeLeft <= this.lowTimeThreshold || this.heartCounter > this.heartDelay) {
                            ++this.heartIndex;
                            if (this.heartIndex >= this.heartFrames.length) {
                                this.heartIndex = 0;
                            }
                            this.heartCounter = 0;
                        }
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The level strip is clipped to an 18 px band at its resting position, so while it
                // slides in it shows only inside that band.
                graphics.setClip(5, this.barYs[this.barYs.length - 1], GameImages.getInstance().getLayerImage().getWidth(), 18);
                if (this.barActive) {
                    ++this.barCounter;
                    graphics.drawImage(GameImages.getInstance().getLayerImage(), 5, this.barYs[this.barIndex], 0);
                    if (this.barCounter > this.barDelay) {
                        ++this.barIndex;
                        if (this.barIndex >= this.barYs.length) {
                            this.barActive = false;
                            this.barIndex = 0;
                        }
                        this.barCounter = 0;
                    }
                } else {
                    graphics.drawImage(GameImages.getInstance().getLayerImage(), 5, this.barYs[this.barYs.length - 1], 0);
                    this.barCounter = 0;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawBoard(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Item animations step every third frame; each plays its six frames once and then
                // clears its own flag.
                if (this.comboEffect1Active) {
                    ++this.comboFrameCounter;
                    graphics.drawImage(GameImages.getInstance().getItemEffectImages()[this.comboFrames[this.comboFrameIndex]], this.boardX + 224, this.boardY + 102, 3);
                    if (this.comboFrameCounter > this.comboDelay) {
                        ++this.comboFrameIndex;
                        if (this.comboFrameIndex >= this.comboFrames.length) {
                            this.comboEffect1Active = false;
                            this.comboFrameIndex = 0;
                        }
                        this.comboFrameCounter = 0;
                    }
                } else {
                    this.comboFrameCounter = 0;
                }
                // The second item hands over to blast mode when its animation ends.
                if (this.comboEffect2Active) {
                    ++this.comboEffect2Counter;
                    graphics.drawImage(GameImages.getInstance().getItemEffectImages()[this.comboFrames[this.comboEffect2Index] + 1], this.boardX + 222, this.boardY + 147, 3);
                    if (this.comboEffect2Counter > this.comboDelay) {
                        ++this.comboEffect2Index;
                        if (this.comboEffect2Index >= this.comboFrames.length) {
                            this.comboEffect2Active = false;
                            this.selectionPending = true;
                            this.comboEffect2Index = 0;
                        }
                        this.comboEffect2Counter = 0;
                    }
                } else {
                    this.comboEffect2Counter = 0;
                }
                // The third item hands over to the bomb sprite when its animation ends.
                if (this.comboEffect3Active) {
                    ++this.comboEffect3Counter;
                    graphics.drawImage(GameImages.getInstance().getItemEffectImages()[this.comboFrames[this.comboEffect3Index] + 2], this.boardX + 224, this.boardY + 190, 3);
                    if (this.comboEffect3Counter > this.comboDelay) {
                        ++this.comboEffect3Index;
                        if (this.comboEffect3Index >= this.comboFrames.length) {
                            this.comboEffect3Active = false;
                            this.finalAnimActive = true;
                            this.comboEffect3Index = 0;
                        }
                        this.comboEffect3Counter = 0;
                    }
                } else {
                    this.comboEffect3Counter = 0;
                }
                // The bomb sprite is set up and stepped every frame; when it reaches half its
                // frames the time bonus is loaded, and on its last frame the sprite stops.
                if (this.finalAnimActive) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    SpriteManager.getInstance().getBombSprite().show(true);
                    SpriteManager.getInstance().getBombSprite().setFrameDelay(0);
                    SpriteManager.getInstance().getBombSprite().setLooping(true);
                    SpriteManager.getInstance().getBombSprite().moveTo(215, 160);
                    SpriteManager.getInstance().getBombSprite().setAction(0);
                    SpriteManager.getInstance().getBombSprite().nextFrame();
                    SpriteManager.getInstance().getBombSprite().draw(graphics);
                    if (SpriteManager.getInstance().getBombSprite().getFrameIndex() == SpriteManager.getInstance().getBombSprite().getFrameCount() - 1) {
                        this.finalAnimActive = false;
                    } else if (SpriteManager.getInstance().getBombSprite().getFrameIndex() == SpriteManager.getInstance().getBombSprite().getFrameCount() / 2) {
                        this.timeBonusLeft = this.timeBonus;
                    }
                }
                // Pays the bonus through addTime, so it is capped at timeLimit and ignored while a
                // message or time-out is showing.
                if (this.timeBonusLeft > 0) {
                    this.timeBonusLeft -= this.timeBonusStep;
                    this.addTime(this.timeBonusStep);
                } else {
                    this.timeBonusLeft = 0;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.swapping) {
                    this.cursorSpeed = this.fastSpeed;
                } else {
                    this.cursorSpeed = this.slowSpeed;
                }
                // Eases the drawn cursor toward its cell: a gap of more than one pitch (23 px),
                // such as after a wrap, snaps at once; otherwise it moves 5 px while at least 5
                // remain, then 1 px. A one-cell move leaves 18, 13, 8, 3, 2, 1, 0: seven frames.
                int n = this.boardX + this.cursorCol * this.cellSize + this.cursorCol * this.cellGap + 17;
                int n10 = this.boardY + this.cursorRow * this.cellSize + this.cursorRow * this.cellGap + 65;
                if (this.cursorDrawX < n) {
                    if (n - this.cursorDrawX > this.cellSize + this.cellGap) {
                        this.cursorDrawX = n;
                    } else if (n - this.cursorDrawX >= this.cursorSpeed) {
                        this.cursorDrawX += this.cursorSpeed;
                    } else {
                        ++this.cursorDrawX;
                    }
                } else if (this.cursorDrawX > n) {
                    if (this.cursorDrawX - n > this.cellSize + this.cellGap) {
                        this.cursorDrawX = n;
                    } else if (this.cursorDrawX - n >= this.cursorSpeed) {
                        this.cursorDrawX -= this.cursorSpeed;
                    } else {
                        --this.cursorDrawX;
                    }
                }
                if (this.cursorDrawY < n10) {
                    if (n10 - this.cursorDrawY > this.cellSize + this.cellGap) {
                        this.cursorDrawY = n10;
                    } else if (n10 - this.cursorDrawY >= this.cursorSpeed) {
                        this.cursorDrawY += this.cursorSpeed;
                    } else {
                        ++this.cursorDrawY;
                    }
                } else if (this.cursorDrawY > n10) {
                    if (this.cursorDrawY - n10 > this.cellSize + this.cellGap) {
                        this.cursorDrawY = n10;
                    } else if (this.cursorDrawY - n10 >= this.cursorSpeed) {
                        this.cursorDrawY -= this.cursorSpeed;
                    } else {
                        --this.cursorDrawY;
                    }
                }
                // Recomputed every frame; the move methods change the cell only once it is false.
                this.cursorMoving = true;
                if (this.cursorDrawX == n && this.cursorDrawY == n10) {
                    this.cursorMoving = false;
                }
                // Blast mode: halo and countdown at the cursor, the 3x3 area marked under it, and
                // the blast fired when the countdown reaches 0; fire can also set it off early
                // through keyPressed.
                if (this.selectionPending) {
                    graphics.drawImage(GameImages.getInstance().getHaloImage(), this.cursorDrawX - 11, this.cursorDrawY - 14, 0);
                    if (this.hintCountdown < 5) {
                        ++this.hintFrameCounter;
                        graphics.drawImage(GameImages.getInstance().getBoomLights()[this.hintFrameIndex], this.cursorDrawX + 9, this.cursorDrawY + 8, 0);
                        if (this.hintFrameCounter > this.hintFrameDelay) {
                            ++this.hintFrameIndex;
                            if (this.hintFrameIndex >= GameImages.getInstance().getBoomLights().length) {
                                this.hintFrameIndex = 0;
                            }
                            this.hintFrameCounter = 0;
                        }
                    }
                    // The countdown digit is drawn beside the halo, one digit wide.
                    MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.hintCountdown, this.cursorDrawX + 11, this.cursorDrawY + 8, 7, 10, 1, 0);
                    int n11 = this.cursorCol;
                    int n12 = this.cursorRow;
                    // Mark the 3x3 area around the cursor as the blast zone.
                    if (this.lastCursorCol != n11 || this.lastCursorRow != n12) {
                        this.lastCursorCol = n11;
                        this.lastCursorRow = n12;
                        // Cells within one column and one row of the cursor get the blast flag and
                        // all others lose it; at an edge the area is cut off, so a cursor in
                        // column 0 marks only columns 0 and 1.
                        for (int i4 = 0; i4 < boardCols; ++i4) {
                            for (int i5 = 0; i5 < boardRows; ++i5) {
                                if (this.lastCursorCol - 1 <= i4 && this.lastCursorRow - 1 <= i5 && this.lastCursorCol + 1 >= i4 && this.lastCursorRow + 1 >= i5) {
                                    this.hintEffects[i4][i5][0] = 1;
                                } else {
                                    this.hintEffects[i4][i5][0] = 0;
                                }
                            }
                        }
                    }
                    // With clearPending set, checkMatches clears every flagged cell holding a
                    // value, then leaves blast mode and starts the explosion.
                    if (this.hintCountdown == 0) {
                        this.clearPending = true;
                        this.checkMatches(true);
                    }
                } else if (this.cursorMoving) {
                    ++this.sparkCounter;
                    graphics.drawImage(GameImages.getInstance().getSizeCursors()[this.sparkIndex], this.cursorDrawX - 3, this.cursorDrawY - 3, 0);
                    if (this.sparkCounter > this.sparkDelay) {
                        ++this.sparkIndex;
                        if (this.sparkIndex >= GameImages.getInstance().getSizeCursors().length) {
                            this.sparkIndex = 0;
                        }
                        this.sparkCounter = 0;
                    }
                } else if (this.selecting) {
                    ++this.selectCounter;
                    graphics.drawImage(GameImages.getInstance().getColorCursors()[this.selectFrames[this.selectIndex]], this.cursorDrawX - 3, this.cursorDrawY - 3, 0);
                    if (this.selectCounter > this.selectDelay) {
                        ++this.selectIndex;
                        if (this.selectIndex >= this.selectFrames.length) {
                            this.selectIndex = 0;
                        }
                        this.selectCounter = 0;
                    }
                } else {
                    graphics.drawImage(GameImages.getInstance().getColorCursors()[0], this.cursorDrawX - 3, this.cursorDrawY - 3, 0);
                    this.sparkIndex = 0;
                    this.selectIndex = 0;
                    this.selectCounter = 0;
                    this.sparkCounter = 0;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawEffects(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawHud(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Every seventh frame the next sprite index is switched on; the index is raised
                // before use, so indices 1 to 19 are launched and the launcher then stops.
                if (this.effectLaunchActive) {
                    ++this.effectLaunchCounter;
                    if (this.effectLaunchCounter >= this.effectLaunchDelay) {
                        this.effectLaunchCounter = 0;
                        ++this.effectLaunchIndex;
                        if (this.effectLaunchIndex >= 20) {
                            this.effectLaunchIndex = 0;
                            this.effectLaunchActive = false;
                        } else {
                            this.effectActive[this.effectLaunchIndex] = true;
                        }
                    }
                }
                // Each active sprite moves left 3 px per frame from 1.5 screen widths and stops
                // after travelling two widths; offset / step is the number of frames so far and
                // indexes its wave row. On a 240 px screen it runs from x 357 to -120 over 160
                // frames.
                for (int i6 = 0; i6 < 20; ++i6) {
                    if (this.effectActive[i6]) {
                        graphics.drawImage(GameImages.getInstance().getPpImages()[this.effectIndex[i6] % 3], screenWidth * 3 / 2 - (this.effectOffset[i6] += this.effectStep[i6]), this.boardY + this.effectY[i6] + WaveTable.values[this.effectWave[i6]][this.effectOffset[i6] / this.effectStep[i6]], 3);
                        if (this.effectOffset[i6] >= this.effectLimit[i6]) {
                            this.effectActive[i6] = false;
                        }
                    } else {
                        // effectIndex[i] equals i, so an idle sprite's own offset is reset ready
                        // for its next launch.
                        this.effectOffset[this.effectIndex[i6]] = 0;
                    }
                }
                // Full-screen layers come last so they cover the play scene: level result,
                // time-out, level banner, pause menu or special drop, ending.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawLevelResult(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawTimeUp(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawMessageBox(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawMenu(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                this.drawEnding(graphics);
                break;
            }
            default: {
                break;
            }
        }
        // The fade is drawn last in every screen state so it covers everything.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawFade(graphics);
    }

    /**
     * Draws the level-start banner while messageActive is set and steps it one entry per frame.
     * The frame shows the level number; the message box uses the first start text on levels 1, 6,
     * 11 and so on, where special pieces drop, and the second text otherwise.
     */
    private void drawMessageBox(Graphics graphics) {
        if (this.messageActive) {
            int n = (screenWidth - GameImages.getInstance().getBoardFrame().getWidth()) / 2;
            if (this.messageYs[this.messageIndex] != -1) {
                graphics.drawImage(GameImages.getInstance().getBoardFrame(), n, this.messageYs[this.messageIndex], 0);
                MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[4], this.level, n + 55, this.messageYs[this.messageIndex] + 12, 20, 24, 2, 1);
            }
            if (this.messageMarks[this.messageIndex] != -1) {
                graphics.drawRegion(GameImages.getInstance().getTeacherImage(), 0, 0, GameImages.getInstance().getTeacherImage().getWidth(), GameImages.getInstance().getTeacherImage().getHeight(), 2, screenWidth - GameImages.getInstance().getTeacherImage().getWidth() + this.teacherOffset, screenHeight - GameImages.getInstance().getTeacherImage().getHeight(), 0);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                graphics.setColor(157, 157, 157);
                graphics.drawRect(this.messageX - 2, this.messageY - 2, this.messageWidth + 4, this.messageHeight + 4);
                graphics.drawRect(this.messageX - 1, this.messageY - 1, this.messageWidth + 2, this.messageHeight + 2);
                graphics.drawRect(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                graphics.drawImage(GameImages.getInstance().getTeacherSideImage(), this.messageX - 2, this.messageY - 2, 3);
                graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 5, this.messageX + this.messageWidth + 2, this.messageY - 2, 3);
                graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 3, this.messageX + this.messageWidth + 2, this.messageY + this.messageHeight + 2, 3);
                graphics.drawRegion(GameImages.getInstance().getTeacherSideImage(), 0, 0, GameImages.getInstance().getTeacherSideImage().getWidth(), GameImages.getInstance().getTeacherSideImage().getHeight(), 6, this.messageX - 2, this.messageY + this.messageHeight + 2, 3);
                graphics.setColor(0, 0, 0);
                graphics.setClip(this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                if (this.textBottomAligned) {
                    this.messageY = screenHeight - graphics.getFont().getHeight() * this.messageMaxLines - 10;
                } else {
                    this.messageY = 10;
                }
                if ((this.level - 1) % 5 == 0) {
                    this.drawMessage(graphics, TutorialText.levelStartTexts[0], this.messageX, this.messageY, this.messageWidth, 0);
                } else {
                    this.drawMessage(graphics, TutorialText.levelStartTexts[1], this.messageX, this.messageY, this.messageWidth, 0);
                }
                if (overlayPaused) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(GameImages.getInstance().getAntiqueImages()[3], screenWidth / 2, screenHeight / 2 - 5, 3);
                    graphics.setColor(255, 173, 0);
                    graphics.drawString(TutorialText.exitPrompt, (screenWidth - graphics.getFont().stringWidth(TutorialText.exitPrompt)) / 2, screenHeight / 2 + GameImages.getInstance().getAntiqueImages()[3].getHeight() / 2, 0);
                    graphics.drawString(TutorialText.yesLabel, 5, screenHeight - 5 - graphics.getFont().getHeight(), 0);
                    graphics.drawString(TutorialText.noLabel, screenWidth - 5 - graphics.getFont().stringWidth(TutorialText.noLabel), screenHeight - 5 - graphics.getFont().getHeight(), 0);
                }
            }
            // The counter is tested right after it is raised, so the banner advances every frame
            // and then stays on its last entry until fire ends it.
            ++this.messageCounter;
            if (this.messageCounter > 0) {
                ++this.messageIndex;
                if (this.messageIndex >= this.messageYs.length) {
                    this.messageIndex = this.messageYs.length - 1;
                }
                this.messageCounter = 0;
            }
        }
    }

    /**
     * Ending screen: a black background, a title image and the ending text scrolling up inside a
     * clip window below the image. The text starts 80 px below its place and moves up 3 px every
     * ninth frame; after 24 steps (216 frames) resetToTitle returns to the title intro.
     */
    private void drawEnding(Graphics graphics) {
        if (this.endingActive) {
            ++this.endingCounter;
            ++this.endingTicker;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(GameImages.getInstance().getPassAllLayers()[0], screenWidth / 2, 75, 3);
            if (this.endingCounter > this.endingStepDelay) {
                ++this.endingIndex;
                this.endingScroll += 3;
                if (this.endingIndex >= this.endingWave.length) {
                    // resetToTitle only switches the screen; the ending's own index goes back to 0
                    // here.
                    MatchGameCanvas.resetToTitle();
                    this.endingIndex = 0;
                }
                this.endingCounter = 0;
            }
            if (this.endingTicker > this.endingPause) {
                this.endingTicker = 0;
                --this.endingY;
            }
            // The window is as wide as the first line and as tall as all lines together, and every
            // line is drawn at the first line's x.
            graphics.setClip((screenWidth - graphics.getFont().stringWidth(TutorialText.endingText[0])) / 2, 90 + GameImages.getInstance().getPassAllLayers()[0].getHeight() + 5, graphics.getFont().stringWidth(TutorialText.endingText[0]), graphics.getFont().getHeight() * TutorialText.endingText.length);
            graphics.setColor(255, 173, 0);
            for (int i2 = 0; i2 < TutorialText.endingText.length; ++i2) {
                graphics.drawString(TutorialText.endingText[i2], (screenWidth - graphics.getFont().stringWidth(TutorialText.endingText[0])) / 2, 90 + GameImages.getInstance().getPassAllLayers()[0].getHeight() + 5 + graphics.getFont().getHeight() * i2 - this.endingScroll, 0);
            }
            return;
        }
        this.endingCounter = 0;
    }

    /**
     * Word-wraps text by pixel width and draws the current page of at most three lines at (x, y).
     * Layout runs only when the text differs from the cached one, which also resets the page to 0;
     * passing "" empties the cache so the next text is laid out afresh. It sets messageHeight,
     * which the callers' box drawing uses on the next frame.
     */
    private void drawMessage(Graphics graphics, String text, int x, int y, int width, int height) {
        if (!text.equals(this.messageText)) {
            this.messageText = text;
            this.messageCharIndex = 0;
            this.messageLineCount = 0;
            // The line count is estimated from the total width: 500 px of text in a 220 px box
            // gives 500 / 220 = 2 with a remainder, so 3 lines and one page.
            int textWidth = graphics.getFont().stringWidth(this.messageText);
            this.messageLineCount = textWidth / this.messageWidth;
            if (textWidth % this.messageWidth != 0) {
                ++this.messageLineCount;
            }
            this.messagePageCount = this.messageLineCount / this.messageMaxLines;
            if (this.messageLineCount % this.messageMaxLines != 0) {
                ++this.messagePageCount;
            }
            this.messageLines = new String[this.messageLineCount];
            this.messageCharIndex = 0;
            this.messageLineCount = 0;
            // A line is cut as soon as the text from the current start is wider than width,
            // keeping the characters up to the one before; once the last line slot is reached, the
            // rest of the text goes into it.
            for (int i2 = 1; i2 < this.messageText.length(); ++i2) {
                if (graphics.getFont().stringWidth(this.messageText.substring(this.messageCharIndex, i2)) > width) {
                    this.messageLines[this.messageLineCount] = this.messageText.substring(this.messageCharIndex, i2 - 1);
                    this.messageCharIndex = i2 - 1;
                    ++this.messageLineCount;
                }
                if (this.messageLineCount == this.messageLines.length - 1) {
                    this.messageLines[this.messageLineCount] = this.messageText.substring(this.messageCharIndex);
                }
            }
            this.messagePage = 0;
        }
        int lineCount;
        // Lines on this page: three, or whatever is left on the last page.
        if (this.messagePageCount != 0) {
            if (this.messageLines.length - this.messagePage * this.messageMaxLines >= this.messageMaxLines) {
                lineCount = this.messageMaxLines;
            } else {
                lineCount = this.messageLines.length - this.messagePage * this.messageMaxLines;
            }
        } else {
            lineCount = this.messageLines.length;
        }
        this.messageHeight = lineCount * graphics.getFont().getHeight();
        // An empty text draws nothing.
        if (!this.messageText.equals("")) {
            for (int i3 = 0; i3 < lineCount; ++i3) {
                graphics.drawString(this.messageLines[this.messagePage * this.messageMaxLines + i3], x, y + graphics.getFont().getHeight() * i3, 0);
            }
        }
    }

    /**
     * In state 3 draws the pause menu over the play scene; in any other state it runs the timed
     * special-piece drop instead.
     */
    private void drawMenu(Graphics graphics) {
        if (screenState == 3) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(GameImages.getInstance().getPauseMenuImage(), screenWidth / 2, screenHeight / 2, 3);
            int n = (screenWidth - GameImages.getInstance().getPauseMenuImage().getWidth()) / 2 + 31;
            int n2 = (screenHeight - GameImages.getInstance().getPauseMenuImage().getHeight()) / 2 + 40;
            // Four entries: images 4..7 are the plain entries and images 0..3 the highlighted ones
            // drawn over the selected entry.
            for (int i2 = 0; i2 < 4; ++i2) {
                graphics.drawImage(GameImages.getInstance().getPauseMenuItems()[i2 + 4], n, n2 + i2 * (GameImages.getInstance().getPauseMenuItems()[i2].getHeight() + 5), 0);
                if (pauseMenuIndex == i2) {
                    graphics.drawImage(GameImages.getInstance().getPauseMenuItems()[i2], n, n2 + i2 * (GameImages.getInstance().getPauseMenuItems()[i2].getHeight() + 5), 0);
                }
            }
            ++this.pauseBlinkCounter;
            // Arrows on both sides of the selected entry sway with cardOffsets, the left one
            // mirrored.
            graphics.drawRegion(GameImages.getInstance().getMenuBackgrounds()[4], 0, 0, GameImages.getInstance().getMenuBackgrounds()[4].getWidth(), GameImages.getInstance().getMenuBackgrounds()[4].getHeight(), 2, n + 75 + this.cardOffsets[this.pauseBlinkIndex], 125 + pauseMenuIndex * (GameImages.getInstance().getPauseMenuItems()[0].getHeight() + 5), 3);
            graphics.drawImage(GameImages.getInstance().getMenuBackgrounds()[4], n - 15 - this.cardOffsets[this.pauseBlinkIndex], 125 + pauseMenuIndex * (GameImages.getInstance().getPauseMenuItems()[0].getHeight() + 5), 3);
            if (this.pauseBlinkCounter > this.pauseBlinkDelay) {
                ++this.pauseBlinkIndex;
                if (this.pauseBlinkIndex >= this.cardOffsets.length) {
                    this.pauseBlinkIndex = 0;
                }
                this.pauseBlinkCounter = 0;
            }
            // The quit prompt covers the menu; -6 then returns to the title and -7 closes the
            // prompt.
            if (this.quitConfirmOpen) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString(TutorialText.quitPrompt, (screenWidth - graphics.getFont().stringWidth(TutorialText.quitPrompt)) / 2, screenHeight / 2, 0);
                graphics.drawString(TutorialText.yesLabel, 5, screenHeight - 5 - graphics.getFont().getHeight(), 0);
                graphics.drawString(TutorialText.noLabel, screenWidth - 5 - graphics.getFont().stringWidth(TutorialText.noLabel), screenHeight - 5 - graphics.getFont().getHeight(), 0);
                return;
            }
            return;
        }
        // Every fifth level drops three special pieces into the top rows once.
        if (this.specialCounter <= this.specialDelay) {
            ++this.specialCounter;
            if (this.specialCounter == this.specialDelay && (this.level - 1) % 5 == 0) {
                // boardCols / 3 is 2, so piece i lands in column 2i or 2i + 1 and in one of rows
                // 0..2, replacing whatever gem was there; on level 6, for example, the pieces are
                // 24, 25 and 26.
                int n = boardCols / 3;
                for (int i3 = 0; i3 < 3; ++i3) {
                    this.board[Math.abs(this.random.nextInt()) % n + i3 * n][Math.abs(this.random.nextInt()) % 3] = this.nextSpecialGem++;
                }
                // Slide state per piece, indexed by value modulo 3: [0] frame delay, [1] frame
                // counter, [2] pixels per step, [3] slide distance of two pitches (46 px), [4]
                // current slide offset.
                this.specialRows = new int[3][6];
                for (int i4 = 0; i4 < this.specialRows.length; ++i4) {
                    this.specialRows[i4][0] = 0;
                    this.specialRows[i4][1] = 0;
                    this.specialRows[i4][2] = 3;
                    this.specialRows[i4][3] = this.cellSize + this.cellGap << 1;
                    this.specialRows[i4][4] = 0;
                    this.specialRows[i4][5] = 0;
                }
                return;
            }
        }
    }

    /**
     * Lays text out into lines that fit width, with '*' forcing a break, and draws the page chosen
     * by outlineIndex within height. Layout is redone only when the text differs from the cached
     * one (compared after trim), and then starts again at page 0.
     */
    private void drawPagedText(Graphics graphics, String text, int x, int y, int width, int height) {
        if (!this.outlineText.trim().equals(text)) {
            this.outlineCount = 0;
            this.outlineLinesPerPage = 0;
            this.outlinePageCount = 0;
            this.outlineIndex = 0;
            this.outlineText = text;
            int start = 0;
            // '*' forces a line break.
            for (int i2 = 1; i2 < this.outlineText.length(); ++i2) {
                if (this.outlineText.charAt(i2) == '*') {
                    start = i2 + 1;
                    ++this.outlineCount;
                } else {
                    if (graphics.getFont().stringWidth(this.outlineText.substring(start, i2)) > width) {
                        start = i2 - 1;
                        ++this.outlineCount;
                    }
                    if (i2 == this.outlineText.length() - 1) {
                        ++this.outlineCount;
                    }
                }
            }
            // The second pass repeats the first pass's splitting to fill the lines, so the two
            // loops must stay in step for the lines to match the array size.
            this.outlineLines = new String[this.outlineCount];
            this.outlineCount = 0;
            int lineStart = 0;
            for (int i3 = 1; i3 < this.outlineText.length(); ++i3) {
                if (this.outlineText.charAt(i3) == '*') {
                    this.outlineLines[this.outlineCount] = this.outlineText.substring(lineStart, i3);
                    lineStart = i3 + 1;
                    ++this.outlineCount;
                } else {
                    if (graphics.getFont().stringWidth(this.outlineText.substring(lineStart, i3)) > width) {
                        this.outlineLines[this.outlineCount] = this.outlineText.substring(lineStart, i3 - 1);
                        lineStart = i3 - 1;
                        ++this.outlineCount;
                    }
                    if (i3 == this.outlineText.length() - 1) {
                        this.outlineLines[this.outlineCount] = this.outlineText.substring(lineStart);
                        ++this.outlineCount;
                    }
                }
            }
            // Lines per page round up: a 180 px area with a 16 px font holds 11.25 lines, so 12.
            this.outlineLinesPerPage = height / graphics.getFont().getHeight();
            if (height % graphics.getFont().getHeight() != 0) {
                ++this.outlineLinesPerPage;
            }
            this.outlinePageCount = this.outlineLines.length / this.outlineLinesPerPage;
            if (this.outlineLines.length % this.outlineLinesPerPage != 0) {
                ++this.outlinePageCount;
            }
        }
        if (this.outlineLines != null) {
            for (int i4 = 0; i4 < this.outlineLinesPerPage; ++i4) {
                if (this.outlineIndex * this.outlineLinesPerPage + i4 < this.outlineLines.length) {
                    graphics.drawString(this.outlineLines[this.outlineIndex * this.outlineLinesPerPage + i4], x, y + i4 * graphics.getFont().getHeight(), 0);
                }
            }
            return;
        }
    }

    /**
     * Time-out screen with two buttons: -6 restarts the game from level 1 and -7 goes back to the
     * title.
     */
    private void drawTimeUp(Graphics graphics) {
        if (this.timeUp) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(GameImages.getInstance().getPassLayerImage(), screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(GameImages.getInstance().getButtons()[0], 10, screenHeight - GameImages.getInstance().getButtons()[0].getHeight() - 5, 0);
            graphics.drawImage(GameImages.getInstance().getButtons()[1], screenWidth - GameImages.getInstance().getButtons()[1].getWidth() - 10, screenHeight - GameImages.getInstance().getButtons()[1].getHeight() - 5, 0);
        }
    }

    /**
     * Plays the level-complete banner, one step every second frame over 21 steps, then starts the
     * fade; on the first frame the fade is running it moves on to the next level with
     * startLevel(false).
     */
    private void drawLevelResult(Graphics graphics) {
        if (this.resultActive) {
            // The banner ends the level itself: it sets fadeActive after its last step, and this
            // check on the next frame starts the next level.
            if (this.fadeActive) {
                this.resultActive = false;
                this.resultIndex = 0;
                this.resultOffset = 0;
                this.startLevel(false);
                return;
            }
            ++this.resultCounter;
            int n = screenWidth / 2;
            int n2 = this.resultOffset;
            graphics.drawImage(GameImages.getInstance().getPassLayerNumImage(), n, n2, 3);
            // On a special level where all three pieces were cleared, the collection image for
            // this level (level / 5, so image 1 on level 6) is drawn above the banner.
            if ((this.level - 1) % 5 == 0 && this.specialCleared == 3) {
                graphics.drawImage(GameImages.getInstance().getAntiqueImages()[this.level / 5], n, this.resultY - 5 - GameImages.getInstance().getAntiqueImages()[this.level / 5].getHeight(), 3);
            }
            if (this.resultCounter > this.resultDelay) {
                if (this.resultIndex < this.endingPhaseA || this.resultIndex >= this.endingPhaseB) {
                    this.resultOffset += this.resultStep;
                }
                ++this.resultIndex;
                // Steps 7 to 10 move resultY down by an eighth of the screen each, half the screen
                // in all.
                if (this.resultIndex > 6 && this.resultIndex < 11) {
                    this.resultY += screenHeight / 8;
                }
                if (this.resultIndex >= this.endFrames.length) {
                    this.fadeActive = true;
                }
                this.resultCounter = 0;
                return;
            }
        } else {
            this.resultCounter = 0;
        }
    }

    /**
     * The black square is recentred each frame and shrinks 40 px per frame; after nine frames the
     * fade switches itself off.
     */
    private void drawFade(Graphics graphics) {
        if (this.fadeActive) {
            ++this.fadeCounter;
            graphics.setColor(0, 0, 0);
            graphics.fillRect((screenWidth - this.fadeSizes[this.fadeIndex]) / 2, (screenHeight - this.fadeSizes[this.fadeIndex]) / 2, this.fadeSizes[this.fadeIndex], this.fadeSizes[this.fadeIndex]);
            if (this.fadeCounter > 0) {
                ++this.fadeIndex;
                if (this.fadeIndex >= this.fadeSizes.length) {
                    this.fadeActive = false;
                    this.fadeIndex = 0;
                }
                this.fadeCounter = 0;
                return;
            }
        } else {
            this.fadeCounter = 0;
        }
    }

    /**
     * Draws the effects not tied to a single cell: flash, explosion, combo banners and the
     * large-clear animation.
     */
    private void drawEffects(Graphics graphics) {
        if (this.flashActive && this.flashX != -1 && this.flashY != -1) {
            ++this.flashCounter;
            // The flash is drawn as two halves meeting at flashX, the right one mirrored.
            int width = GameImages.getInstance().getFlashImages()[this.flashIndex].getWidth();
            int height = GameImages.getInstance().getFlashImages()[this.flashIndex].getHeight();
            graphics.drawRegion(GameImages.getInstance().getFlashImages()[this.flashIndex], 0, 0, width, height, 0, this.flashX - width / 2, this.flashY, 3);
            graphics.drawRegion(GameImages.getInstance().getFlashImages()[this.flashIndex], 0, 0, width, height, 2, this.flashX + width / 2, this.flashY, 3);
            if (this.flashCounter > this.flashDelay) {
                ++this.flashIndex;
                if (this.flashIndex >= GameImages.getInstance().getFlashImages().length) {
                    this.flashActive = false;
                    this.flashX = -1;
                    this.flashY = -1;
                    this.flashIndex = 0;
                }
                this.flashCounter = 0;
            }
        } else {
            this.flashCounter = 0;
        }
        // The explosion follows the cursor cell and advances every frame; its first frame also
        // starts a flash at the same point.
        if (this.cascadeActive) {
            ++this.cascadeCounter;
            int n = this.boardX + this.cursorCol * this.cellSize + this.cursorCol * this.cellGap + 29;
            int n2 = this.boardY + this.cursorRow * this.cellSize + this.cursorRow * this.cellGap + 77 - this.cascadeOffset;
            if (this.cascadeIndex == 0) {
                this.flashActive = true;
                this.flashX = n;
                this.flashY = n2;
            }
            graphics.drawImage(GameImages.getInstance().getBombImages()[this.cascadeFrames[this.cascadeIndex]], n, n2, 3);
            if (this.cascadeCounter > 0) {
                if (this.cascadeIndex >= this.cascadeStartFrame) {
                    this.cascadeOffset += this.cascadeStep;
                } else {
                    this.cascadeOffset = 0;
                }
                ++this.cascadeIndex;
                if (this.cascadeIndex >= this.cascadeFrames.length) {
                    this.cascadeActive = false;
                    this.cascadeIndex = 0;
                    this.cascadeOffset = 0;
                }
                this.cascadeCounter = 0;
            }
        } else {
            this.cascadeCounter = 0;
        }
        // Banners start only when comboLevel changes: reaching 3 starts the wave and anything
        // above 3 starts the chain, while a drop back to 1 just records the new value.
        if (this.lastComboLevel != this.comboLevel) {
            this.lastComboLevel = this.comboLevel;
            if (this.lastComboLevel == 3) {
                this.waveActive = true;
            }
            if (this.lastComboLevel > 3) {
                this.chainActive = true;
            }
        }
        if (this.waveActive) {
            ++this.waveCounter;
            int n = screenHeight / 2;
            int n2 = this.waveOffset;
            // When the banner reaches the centre it also fires a flash there.
            if (this.waveIndex == this.waveTriggerStep) {
                this.flashActive = true;
                this.flashX = screenWidth / 2;
                this.flashY = n;
            }
            graphics.drawImage(GameImages.getInstance().getWaveImages()[this.waveFrames[this.waveIndex]], n2, n, 3);
            if (this.waveCounter > this.waveDelay) {
                if (this.waveIndex < this.waveTriggerStep || this.waveIndex >= this.waveEndStep) {
                    this.waveOffset += this.waveStep;
                }
                ++this.waveIndex;
                if (this.waveIndex >= this.waveFrames.length) {
                    this.waveActive = false;
                    this.waveIndex = 0;
                    this.waveOffset = 0;
                }
                this.waveCounter = 0;
            }
        } else {
            this.waveCounter = 0;
        }
        if (this.chainActive) {
            ++this.chainCounter;
            int n = screenHeight / 2;
            int n2 = this.chainOffset;
            if (this.chainIndex == this.chainTriggerStep) {
                this.flashActive = true;
                this.flashX = screenWidth / 2;
                this.flashY = n;
            }
            graphics.drawImage(GameImages.getInstance().getChainImages()[this.chainFrames[this.chainIndex]], n2, n, 3);
            if (this.chainCounter > this.chainDelay) {
                if (this.chainIndex < this.chainTriggerStep || this.chainIndex >= this.chainEndStep) {
                    this.chainOffset += this.chainStep;
                }
                ++this.chainIndex;
                if (this.chainIndex >= this.chainFrames.length) {
                    this.chainActive = false;
                    this.chainIndex = 0;
                    this.chainOffset = 0;
                }
                this.chainCounter = 0;
            }
        } else {
            this.chainCounter = 0;
        }
        // The large-clear animation advances every frame and picks a new variant when it finishes.
        if (this.specialActive) {
            graphics.drawImage(GameImages.getInstance().getSpecialImages()[this.specialVariant][this.specialFrames[this.specialFrame]], this.boardX, this.boardY - 39, 0);
            ++this.specialFrameCounter;
            if (this.specialFrameCounter >= this.specialFrameDelay) {
                this.specialFrameCounter = 0;
                ++this.specialFrame;
                if (this.specialFrame >= this.specialFrames.length) {
                    this.specialFrame = 0;
                    this.specialActive = false;
                    this.specialVariant = Math.abs(this.random.nextInt()) % 2;
                    return;
                }
            }
        } else {
            this.specialFrameCounter = 0;
        }
    }

    /**
     * Draws item counts, goals, gem tallies and the score over the board, and moves the tallies
     * and the displayed score one step toward their real values.
     */
    private void drawHud(Graphics graphics) {
        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot1Count, this.boardX + 210, this.boardY + 107, 7, 10, 0);
        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot2Count, this.boardX + 210, this.boardY + 147, 7, 10, 0);
        MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[3], this.slot3Count, this.boardX + 210, this.boardY + 187, 7, 10, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[1], this.level + 2, this.boardX + 18, this.boardY + 30, 11, 13, 2, 0);
        // The level number appears only once the level strip has finished its slide-in.
        if (!this.barActive) {
            MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.level, this.boardX + 50, this.boardY - 12, 7, 10, 2, 0);
        }
        // Tallies catch up by one per frame; the frame a tally reaches level + 2 marks the type
        // done and, the first time for that type, launches the floating sprites. On level 4, for
        // example, a type is done at its sixth cleared gem.
        for (int i2 = 0; i2 < this.gemGoals.length; ++i2) {
            if (this.gemGoals[i2] > this.gemCounts[i2]) {
                ++this.gemCounts[i2];
                if (this.gemCounts[i2] >= this.level + 2) {
                    this.gemDone[i2] = 1;
                    if (this.gemNotified[i2] != 1) {
                        this.effectLaunchActive = true;
                        this.gemNotified[i2] = 1;
                    }
                }
            } else {
                this.gemCounts[i2] = this.gemGoals[i2];
            }
        }
        if (this.gemDone[0] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[0], this.boardX + 58, this.boardY + 12, 0);
        }
        if (this.gemDone[1] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[1], this.boardX + 82, this.boardY + 12, 0);
        }
        if (this.gemDone[2] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[2], this.boardX + 107, this.boardY + 12, 0);
        }
        if (this.gemDone[3] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[3], this.boardX + 132, this.boardY + 12, 0);
        }
        if (this.gemDone[4] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[4], this.boardX + 156, this.boardY + 12, 0);
        }
        if (this.gemDone[5] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[5], this.boardX + 180, this.boardY + 12, 0);
        }
        if (this.gemDone[6] == 1) {
            graphics.drawImage(GameImages.getInstance().getGems()[6], this.boardX + 205, this.boardY + 12, 0);
        }
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[0], this.boardX + 63, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[1], this.boardX + 87, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[2], this.boardX + 112, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[3], this.boardX + 137, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[4], this.boardX + 161, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[5], this.boardX + 186, this.boardY + 40, 7, 10, 2, 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[3], this.gemCounts[6], this.boardX + 210, this.boardY + 40, 7, 10, 2, 0);
        // Every score change in checkMatches is a multiple of scorePerGem (10) and both values
        // start at 0, so stepping by 2 lands exactly on targetScore; the star animates only while
        // the count is running.
        if (this.targetScore > this.displayedScore) {
            this.displayedScore += 2;
            graphics.drawImage(GameImages.getInstance().getScoreImages()[this.starIndex], 125, this.boardY - 45, 0);
            ++this.starCounter;
            if (this.starCounter > this.starDelay) {
                ++this.starIndex;
                if (this.starIndex >= GameImages.getInstance().getScoreImages().length) {
                    this.starIndex = 0;
                }
                this.starCounter = 0;
            }
        }
        graphics.drawImage(GameImages.getInstance().getScoreImage(), 138, this.boardY - GameImages.getInstance().getScoreImage().getHeight(), 0);
        MatchGameCanvas.drawNumberPadded(graphics, GameImages.getInstance().getNumberImages()[0], this.displayedScore, 138 + GameImages.getInstance().getScoreImage().getWidth(), this.boardY - GameImages.getInstance().getNumberImages()[0].getHeight() - 5, 14, 18, 5, -1);
    }

    /**
     * Prepares a level. With fromStart it restarts at level 1 through resetGame(false). Otherwise
     * it advances one level (capped at maxLevel), saves it as progress, empties the grid and goal
     * tallies and re-rolls the level's random choices, keeping the score. Both paths then show the
     * level banner and start the strip slide-ins.
     */
    public final void startLevel(boolean fromStart) {
        if (!fromStart) {
            // At level 3 with a saved level of 0 the MIDlet is switched to screen 3 and the level
            // stays as it is.
            if (this.level == 3 && SaveData.getInstance().getLevel() == 0) {
                this.midlet.showScreen(3);
                return;
            }
            ++this.level;
            if (this.level > this.maxLevel) {
                this.level = this.maxLevel;
            }
            GameConfig.getInstance().setProgress(this.level);
            for (int i2 = 0; i2 < gemTypeCount; ++i2) {
                this.gemGoals[i2] = 0;
                this.gemCounts[i2] = 0;
                this.gemDone[i2] = 0;
                this.gemNotified[i2] = 0;
            }
            // The emptied grid is refilled from the top by the drop logic over the following
            // ticks.
            for (int i3 = 0; i3 < boardCols; ++i3) {
                for (int i4 = 0; i4 < boardRows; ++i4) {
                    this.board[i3][i4] = -1;
                }
            }
            this.timeLimit = this.timeBase - (this.level - 1);
            this.timeLeft = this.timeLimit;
            this.targetGemType = Math.abs(this.random.nextInt()) % gemTypeCount;
            this.backgroundIndex = Math.abs(this.random.nextInt()) % GameImages.getInstance().getGameBackgrounds().length;
            this.slot1Count = this.defaultSlotCount;
            this.slot2Count = this.defaultSlotCount;
            this.slot3Count = this.defaultSlotCount;
            this.specialDelay = Math.abs(this.random.nextInt()) % 50 + 100;
            this.specialCounter = 0;
            this.nextSpecialGem = gemTypeCount * 3 + this.level / 5 * 3;
            this.specialCleared = 0;
        } else {
            this.level = 1;
            this.resetGame(false);
        }
        this.levelFailed = false;
        this.messageActive = true;
        // The timer sprite is set up once after each resetGame, which clears timerSpriteStarted.
        if (!this.timerSpriteStarted) {
            this.timerSpriteStarted = true;
            SpriteManager.getInstance().getTimerSprite().moveTo(this.boardX + 116, this.boardY + 31);
            SpriteManager.getInstance().getTimerSprite().show(true);
            SpriteManager.getInstance().getTimerSprite().setAction(0);
            SpriteManager.getInstance().getTimerSprite().setFrameDelay(10);
        }
        this.scrollActive = true;
        this.barActive = true;
        System.gc();
    }

    /**
     * Marks every horizontal and vertical line of three or more equal values, adds the blast area
     * when clearPending is set, then empties and scores the marked cells. It runs only when force
     * is true or when forceCheck is set and no drop is running, and returns whether a line was
     * found; each call that finds one raises comboLevel.
     */
    private boolean checkMatches(boolean force) {
        boolean matched = false;
        try {
            if (this.forceCheck && !this.dropping || force) {
                for (int i2 = 0; i2 < boardCols; ++i2) {
                    // Vertical triples down each column; a run of four marks all four cells,
                    // because the overlapping triples starting at rows r and r + 1 both match.
                    for (int i3 = 0; i3 < boardRows - 2; ++i3) {
                        if (this.board[i2][i3] != -1 && this.board[i2][i3] == this.board[i2][i3 + 1] && this.board[i2][i3 + 1] == this.board[i2][i3 + 2]) {
                            matched = true;
                            this.clearMarks[i2][i3] = 1;
                            this.clearMarks[i2][i3 + 1] = 1;
                            this.clearMarks[i2][i3 + 2] = 1;
                        }
                    }
                }
                for (int i4 = 0; i4 < boardRows; ++i4) {
                    for (int i5 = 0; i5 < boardCols - 2; ++i5) {
                        if (this.board[i5][i4] != -1 && this.board[i5][i4] == this.board[i5 + 1][i4] && this.board[i5 + 1][i4] == this.board[i5 + 2][i4]) {
                            matched = true;
                            this.clearMarks[i5][i4] = 1;
                            this.clearMarks[i5 + 1][i4] = 1;
                            this.clearMarks[i5 + 2][i4] = 1;
                        }
                    }
                }
                // Blast: each flagged cell holding a value is marked, the flags are removed, blast
                // mode ends and the explosion starts; the -1 cursor values make the area be marked
                // afresh next time.
                if (this.clearPending) {
                    for (int i6 = 0; i6 < boardCols; ++i6) {
                        for (int i7 = 0; i7 < boardRows; ++i7) {
                            if (this.hintEffects[i6][i7][0] != 0) {
                                this.clearMarks[i6][i7] = this.board[i6][i7] != -1 ? 1 : 0;
                                this.hintEffects[i6][i7][0] = 0;
                            }
                        }
                    }
                    this.lastCursorCol = -1;
                    this.lastCursorRow = -1;
                    this.clearPending = false;
                    this.selectionPending = false;
                    this.cascadeActive = true;
                }
                int cleared = 0;
                for (int i8 = 0; i8 < boardCols; ++i8) {
                    for (int i9 = 0; i9 < boardRows; ++i9) {
                        // Only cells below gemTypeCount are emptied and scored; special pieces
                        // stay on the grid.
                        if (this.clearMarks[i8][i9] == 1 && this.board[i8][i9] < gemTypeCount) {
                            // gemGoals counts the cleared gems of each type, which drawHud turns
                            // into the visible tallies.
                            ++this.gemGoals[this.board[i8][i9]];
                            if (this.board[i8][i9] == this.targetGemType) {
                                this.targetScore += this.scorePerGem * (Math.abs(this.random.nextInt()) % 4);
                            }
                            this.board[i8][i9] = -1;
                            ++cleared;
                            this.clearMarks[i8][i9] = 0;
                            this.flashEffects[i8][i9][0] = 1;
                            this.scoreEffects[i8][i9][0] = 1;
                            // Points per gem are scorePerGem times comboLevel: 10 for the clear
                            // made by a swap, 20 for the first cascade after it, 30 for the next.
                            switch (this.comboLevel) {
                                case 1: {
                                    this.scoreEffects[i8][i9][5] = this.scorePerGem;
                                    this.targetScore += this.scorePerGem;
                                    break;
                                }
                                case 2: {
                                    this.scoreEffects[i8][i9][5] = this.scorePerGem * this.comboLevel;
                                    this.targetScore += this.scorePerGem * this.comboLevel;
                                    break;
                                }
                                default: {
                                    this.scoreEffects[i8][i9][5] = this.scorePerGem * this.comboLevel;
                                    this.targetScore += this.scorePerGem * this.comboLevel;
                                    break;
                                }
                            }
                            // Each cleared gem adds one second. The cell has just been emptied, so
                            // the grid cannot be full and addTime's no-move check does not run
                            // here.
                            this.addTime(1);
                        }
                    }
                }
                // Clearing more than three cells in one call plays the large-clear animation.
                if (cleared > 3) {
                    this.specialActive = true;
                }
                this.forceCheck = false;
                if (matched) {
                    ++this.comboLevel;
                }
                return matched;
            }
            return matched;
        }
        catch (Exception exception) {
            // An exception ends the check with the flag gathered so far; cells already emptied
            // stay empty and forceCheck keeps its value, so a settle check is tried again next
            // frame.
            return matched;
        }
    }

    /**
     * Draws the grid and its per-cell effects, and runs three pieces of game logic on the way: the
     * one-row drop, the swap animation with its match check, and the sliding-out of special pieces
     * on the bottom row.
     */
    private void drawBoard(Graphics graphics) {
        // Drop step: on the first frame each column with a gap at dropRows shifts everything above
        // the gap down one cell and puts a new random gem in row 0; later frames only shrink
        // dropRemaining, since the gap is no longer empty.
        if (this.dropping) {
            this.dropRemaining -= this.dropSpeed;
            if (this.dropRemaining < 0) {
                this.dropRemaining = 0;
            }
            if (this.dropping) {
                for (int i2 = 0; i2 < this.dropRows.length; ++i2) {
                    if (this.dropRows[i2] != -1 && this.board[i2][this.dropRows[i2]] == -1) {
                        for (int n2 = this.dropRows[i2]; n2 >= 0; --n2) {
                            this.cellStates[i2][n2] = 0;
                            if (n2 == 0) {
                                this.board[i2][n2] = Math.abs(this.random.nextInt()) % gemTypeCount;
                            } else {
                                int n = this.board[i2][n2 - 1];
                                this.board[i2][n2 - 1] = this.board[i2][n2];
                                this.board[i2][n2] = n;
                            }
                        }
                    }
                }
            }
        }
        // Clips to the 188 x 175 playing area of the board image.
        graphics.setClip(this.boardX + 15, this.boardY + 63, 188, 175);
        for (int i3 = 0; i3 < boardCols; ++i3) {
            for (int i4 = 0; i4 < boardRows; ++i4) {
                if (this.board[i3][i4] != -1) {
                    // Cells at or above the refilled gap are drawn dropRemaining pixels higher,
                    // which animates the one-cell fall.
                    if (this.dropRows[i3] >= i4) {
                        int n2 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 29;
                        int n3 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 77;
                        int n4 = n3 - this.dropRemaining;
                        SpriteManager.getInstance().getCellSprites()[i3][i4].show(true);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].setFrameDelay(20);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].setLooping(true);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].moveTo(n2, n4);
                        // Sprite actions: ordinary gems use value * 3 (idle), value * 3 + 1
                        // (highlighted) and value * 3 + 2 (alternate); special pieces use their
                        // value directly.
                        if (this.board[i3][i4] >= gemTypeCount) {
                            SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4]);
                        } else {
                            SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4] * 3);
                        }
                        SpriteManager.getInstance().getCellSprites()[i3][i4].nextFrame();
                        SpriteManager.getInstance().getCellSprites()[i3][i4].draw(graphics);
                    } else {
                        int n5 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 29;
                        int n6 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 77;
                        SpriteManager.getInstance().getCellSprites()[i3][i4].show(true);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].setFrameDelay(40);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].setLooping(true);
                        SpriteManager.getInstance().getCellSprites()[i3][i4].moveTo(n5, n6);
                        // The two swapping gems glide toward each other's start at fastSpeed and
                        // finish the last pixels one at a time; with a 23 px pitch that takes
                        // seven frames.
                        if (this.swapping && (this.swapFromCol == i3 && this.swapFromRow == i4 || this.swapToCol == i3 && this.swapToRow == i4)) {
                            SpriteManager.getInstance().getCellSprites()[i3][i4].setFrameDelay(20);
                            if (this.swapFromCol == i3 && this.swapFromRow == i4) {
                                if (this.fromDrawX > this.fromTargetX) {
                                    if (this.fromDrawX - this.fromTargetX >= this.fastSpeed) {
                                        this.fromDrawX -= this.fastSpeed;
                                    } else {
                                        --this.fromDrawX;
                                    }
                                } else if (this.fromDrawX < this.fromTargetX) {
                                    if (this.fromTargetX - this.fromDrawX >= this.fastSpeed) {
                                        this.fromDrawX += this.fastSpeed;
                                    } else {
                                        ++this.fromDrawX;
                                    }
                                }
                                if (this.fromDrawY > this.fromTargetY) {
                                    if (this.fromDrawY - this.fromTargetY >= this.fastSpeed) {
                                        this.fromDrawY -= this.fastSpeed;
                                    } else {
                                        --this.fromDrawY;
                                    }
                                } else if (this.fromDrawY < this.fromTargetY) {
                                    if (this.fromTargetY - this.fromDrawY >= this.fastSpeed) {
                                        this.fromDrawY += this.fastSpeed;
                                    } else {
                                        ++this.fromDrawY;
                                    }
                                }
                                SpriteManager.getInstance().getCellSprites()[i3][i4].moveTo(this.fromDrawX, this.fromDrawY);
                            } else if (this.swapToCol == i3 && this.swapToRow == i4) {
                                if (this.toDrawX > this.toTargetX) {
                                    if (this.toDrawX - this.toTargetX >= this.fastSpeed) {
                                        this.toDrawX -= this.fastSpeed;
                                    } else {
                                        --this.toDrawX;
                                    }
                                } else if (this.toDrawX < this.toTargetX) {
                                    if (this.toTargetX - this.toDrawX >= this.fastSpeed) {
                                        this.toDrawX += this.fastSpeed;
                                    } else {
                                        ++this.toDrawX;
                                    }
                                }
                                if (this.toDrawY > this.toTargetY) {
                                    if (this.toDrawY - this.toTargetY >= this.fastSpeed) {
                                        this.toDrawY -= this.fastSpeed;
                                    } else {
                                        --this.toDrawY;
                                    }
                                } else if (this.toDrawY < this.toTargetY) {
                                    if (this.toTargetY - this.toDrawY >= this.fastSpeed) {
                                        this.toDrawY += this.fastSpeed;
                                    } else {
                                        ++this.toDrawY;
                                    }
                                }
                                SpriteManager.getInstance().getCellSprites()[i3][i4].moveTo(this.toDrawX, this.toDrawY);
                            }
                            if (this.board[i3][i4] >= gemTypeCount) {
                                SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4]);
                            } else {
                                SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4] * 3 + 1);
                            }
                            // Both gems have arrived: the grid values are swapped only now, so
                            // each sprite keeps showing its own gem during the glide.
                            if (this.fromDrawX == this.fromTargetX && this.fromDrawY == this.fromTargetY && this.toDrawX == this.toTargetX && this.toDrawY == this.toTargetY) {
                                int n7 = this.board[this.swapFromCol][this.swapFromRow];
                                this.board[this.swapFromCol][this.swapFromRow] = this.board[this.swapToCol][this.swapToRow];
                                this.board[this.swapToCol][this.swapToRow] = n7;
                                this.swapping = false;
                                // A swap that makes no match is animated back once.
                                if (!this.swapReverted && !this.checkMatches(true)) {
                                    // The return trip swaps the draw positions and points each
                                    // target at the other's new start; when it arrives the values
                                    // are swapped back, and since swapReverted is set checkMatches
                                    // is skipped and the flag cleared.
                                    this.swapReverted = true;
                                    this.swapping = true;
                                    int n = this.toDrawX;
                                    this.toDrawX = this.fromDrawX;
                                    this.fromDrawX = n;
                                    n = this.toDrawY;
                                    this.toDrawY = this.fromDrawY;
                                    this.fromDrawY = n;
                                    this.fromTargetX = this.toDrawX;
                                    this.fromTargetY = this.toDrawY;
                                    this.toTargetX = this.fromDrawX;
                                    this.toTargetY = this.fromDrawY;
                                } else {
                                    this.swapReverted = false;
                                }
                            }
                        } else if (this.cursorCol == i3 && this.cursorRow == i4 && !this.cursorMoving && this.clearMarks[i3][i4] != 1) {
                            if (this.board[i3][i4] >= gemTypeCount) {
                                SpriteManager.getInstance().getCellSprites()[this.cursorCol][this.cursorRow].setAction(this.board[this.cursorCol][this.cursorRow]);
                            } else {
                                SpriteManager.getInstance().getCellSprites()[this.cursorCol][this.cursorRow].setAction(this.board[this.cursorCol][this.cursorRow] * 3 + 1);
                            }
                        } else if (this.board[i3][i4] >= gemTypeCount) {
                            SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4]);
                            // Special pieces on the bottom row slide out and count as collected.
                            if (!this.swapping && i4 == boardRows - 1) {
                                // Each frame the piece's slide offset grows by 3 px and its sprite
                                // is drawn that much lower; at 46 px (two pitches), after 16
                                // frames, the cell is emptied and counted. Clearing the third
                                // piece of a level adds 1 to collection counter level / 5 + 1,
                                // counter 2 on level 6.
                                ++this.specialRows[this.board[i3][i4] % 3][1];
                                SpriteManager.getInstance().getCellSprites()[i3][i4].setPosY(SpriteManager.getInstance().getCellSprites()[i3][i4].getPosY() + this.specialRows[this.board[i3][i4] % 3][4]);
                                if (this.specialRows[this.board[i3][i4] % 3][1] > this.specialRows[this.board[i3][i4] % 3][0]) {
                                    this.specialRows[this.board[i3][i4] % 3][4] += this.specialRows[this.board[i3][i4] % 3][2];
                                    this.specialRows[this.board[i3][i4] % 3][1] = 0;
                                    if (this.specialRows[this.board[i3][i4] % 3][4] >= this.specialRows[this.board[i3][i4] % 3][3]) {
                                        ++this.specialCleared;
                                        this.board[i3][i4] = -1;
                                        if (this.specialCleared == 3) {
                                            GameConfig.getInstance().addToCounter(this.level / 5 + 1, 1);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Ordinary gems play their idle action, or their alternate action
                            // once, going back to idle when its last frame shows.
                            switch (this.cellStates[i3][i4]) {
                                case 0: {
                                    SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4] * 3);
                                    break;
                                }
                                case 2: {
                                    SpriteManager.getInstance().getCellSprites()[i3][i4].setAction(this.board[i3][i4] * 3 + 2);
                                    if (SpriteManager.getInstance().getCellSprites()[i3][i4].getFrameIndex() == SpriteManager.getInstance().getCellSprites()[i3][i4].getFrameCount() - 1) {
                                        this.cellStates[i3][i4] = 0;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        SpriteManager.getInstance().getCellSprites()[i3][i4].nextFrame();
                        SpriteManager.getInstance().getCellSprites()[i3][i4].draw(graphics);
                    }
                }
                // Once dropRemaining reaches 0 the drop ends: all gap markers are cleared and the
                // distance goes back to one pitch for the next drop.
                if (this.dropRemaining == 0) {
                    for (int i5 = 0; i5 < this.dropRows.length; ++i5) {
                        this.dropRows[i5] = -1;
                    }
                    this.dropping = false;
                    this.dropRemaining = this.cellSize + this.cellGap;
                }
                // Per-cell effects are drawn after the gem so they sit on top: clear burst, move
                // hints, blast-area markers and the rising score.
                if (this.flashEffects[i3][i4][0] != 0) {
                    ++this.flashEffects[i3][i4][2];
                    int n11 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 7;
                    int n12 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 60;
                    graphics.drawImage(GameImages.getInstance().getBoomWords()[this.flashEffects[i3][i4][3]], n11, n12, 0);
                    if (this.flashEffects[i3][i4][2] > this.flashEffects[i3][i4][1]) {
                        ++this.flashEffects[i3][i4][3];
                        if (this.flashEffects[i3][i4][3] >= GameImages.getInstance().getBoomWords().length) {
                            this.flashEffects[i3][i4][0] = 0;
                            this.flashEffects[i3][i4][3] = 0;
                        }
                        this.flashEffects[i3][i4][2] = 0;
                    }
                } else {
                    this.flashEffects[i3][i4][2] = 0;
                }
                // Move hints set by hasNoMove(false) play their 36 frame steps and then switch
                // themselves off.
                if (this.bounceEffects[i3][i4][0] != 0) {
                    ++this.bounceEffects[i3][i4][2];
                    int n15 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 19;
                    int n16 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 67;
                    graphics.drawImage(GameImages.getInstance().getLookTips()[this.bounceFrames[this.bounceEffects[i3][i4][3]]], n15, n16, 0);
                    if (this.bounceEffects[i3][i4][2] > this.bounceEffects[i3][i4][1]) {
                        ++this.bounceEffects[i3][i4][3];
                        if (this.bounceEffects[i3][i4][3] >= this.bounceFrames.length) {
                            this.bounceEffects[i3][i4][0] = 0;
                            this.bounceEffects[i3][i4][3] = 0;
                        }
                        this.bounceEffects[i3][i4][2] = 0;
                    }
                } else {
                    this.bounceEffects[i3][i4][2] = 0;
                }
                // Blast-area markers loop until checkMatches or a new cursor cell clears the flag.
                if (this.hintEffects[i3][i4][0] != 0) {
                    ++this.hintEffects[i3][i4][2];
                    int n19 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 19;
                    int n20 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 67;
                    graphics.drawImage(GameImages.getInstance().getBoomTips()[this.hintFrames[this.hintEffects[i3][i4][3]]], n19, n20, 0);
                    if (this.hintEffects[i3][i4][2] > this.hintEffects[i3][i4][1]) {
                        ++this.hintEffects[i3][i4][3];
                        if (this.hintEffects[i3][i4][3] >= this.hintFrames.length) {
                            this.hintEffects[i3][i4][3] = 0;
                        }
                        this.hintEffects[i3][i4][2] = 0;
                    }
                } else {
                    this.hintEffects[i3][i4][2] = 0;
                }
                // The score popup rises 5 px every third frame and disappears at 20 px, after 12
                // frames.
                if (this.scoreEffects[i3][i4][0] != 0) {
                    ++this.scoreEffects[i3][i4][2];
                    int n23 = this.boardX + i3 * this.cellSize + i3 * this.cellGap + 17;
                    int n24 = this.boardY + i4 * this.cellSize + i4 * this.cellGap + 70;
                    MatchGameCanvas.drawNumber(graphics, GameImages.getInstance().getNumberImages()[1], this.scoreEffects[i3][i4][5], n23, n24 - this.scoreEffects[i3][i4][3], 11, 13, 1);
                    if (this.scoreEffects[i3][i4][2] > this.scoreEffects[i3][i4][1]) {
                        this.scoreEffects[i3][i4][3] += 5;
                        if (this.scoreEffects[i3][i4][3] >= this.scoreEffects[i3][i4][4]) {
                            this.scoreEffects[i3][i4][0] = 0;
                            this.scoreEffects[i3][i4][3] = 0;
                            this.scoreEffects[i3][i4][5] = 0;
                        }
                        this.scoreEffects[i3][i4][2] = 0;
                    }
                } else {
                    this.scoreEffects[i3][i4][2] = 0;
                }
            }
        }
        // The target gem type is shown as an animated sprite at the board's corner, using its
        // highlighted action.
        if (this.targetGemType >= 0 && this.targetGemType < gemTypeCount) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            SpriteManager.getInstance().getTargetSprite().show(true);
            SpriteManager.getInstance().getTargetSprite().setFrameDelay(40);
            SpriteManager.getInstance().getTargetSprite().setLooping(true);
            SpriteManager.getInstance().getTargetSprite().moveTo(this.boardX + 224, this.boardY + 224);
            SpriteManager.getInstance().getTargetSprite().setAction(this.targetGemType * 3 + 1);
            SpriteManager.getInstance().getTargetSprite().nextFrame();
            SpriteManager.getInstance().getTargetSprite().draw(graphics);
        }
    }

    /**
     * Renders the whole frame into the back buffer and copies it to the screen in one drawImage.
     * drawScreen advances animations, so each paint call moves them one step; tick asks for one
     * paint per frame.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        this.drawScreen(backGraphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backBuffer, 0, 0, 0);
    }

    /**
     * Moves the cursor one column left once it is at rest, wrapping from column 0 to the last
     * column. An armed selection is used up either way: a normal move starts a swap between the
     * cell left behind and the new cell, while a wrapping move swaps nothing.
     */
    private void moveCursorLeft() {
        boolean bl = true;
        if (!this.cursorMoving) {
            --this.cursorCol;
            if (this.cursorCol < 0) {
                this.cursorCol = boardCols - 1;
                bl = false;
            }
        }
        if (this.selecting) {
            this.selecting = false;
            if (bl) {
                this.swapping = true;
                // The from cell is the one the cursor came from; each gem's target is the other's
                // start, so they cross.
                this.swapFromCol = this.cursorCol + 1;
                this.fromDrawX = this.boardX + this.swapFromCol * this.cellSize + this.swapFromCol * this.cellGap + 29;
                this.swapFromRow = this.cursorRow;
                this.fromDrawY = this.boardY + this.swapFromRow * this.cellSize + this.swapFromRow * this.cellGap + 77;
                this.swapToCol = this.cursorCol;
                this.toDrawX = this.boardX + this.swapToCol * this.cellSize + this.swapToCol * this.cellGap + 29;
                this.swapToRow = this.cursorRow;
                this.toDrawY = this.boardY + this.swapToRow * this.cellSize + this.swapToRow * this.cellGap + 77;
                this.fromTargetX = this.toDrawX;
                this.fromTargetY = this.toDrawY;
                this.toTargetX = this.fromDrawX;
                this.toTargetY = this.fromDrawY;
            }
        }
    }

    /**
     * Same pattern one column right, wrapping from the last column to column 0.
     */
    private void moveCursorRight() {
        boolean bl = true;
        if (!this.cursorMoving) {
            ++this.cursorCol;
            if (this.cursorCol > boardCols - 1) {
                this.cursorCol = 0;
                bl = false;
            }
        }
        if (this.selecting) {
            this.selecting = false;
            if (bl) {
                this.swapping = true;
                this.swapFromCol = this.cursorCol - 1;
                this.fromDrawX = this.boardX + this.swapFromCol * this.cellSize + this.swapFromCol * this.cellGap + 29;
                this.swapFromRow = this.cursorRow;
                this.fromDrawY = this.boardY + this.swapFromRow * this.cellSize + this.swapFromRow * this.cellGap + 77;
                this.swapToCol = this.cursorCol;
                this.toDrawX = this.boardX + this.swapToCol * this.cellSize + this.swapToCol * this.cellGap + 29;
                this.swapToRow = this.cursorRow;
                this.toDrawY = this.boardY + this.swapToRow * this.cellSize + this.swapToRow * this.cellGap + 77;
                this.fromTargetX = this.toDrawX;
                this.fromTargetY = this.toDrawY;
                this.toTargetX = this.fromDrawX;
                this.toTargetY = this.fromDrawY;
            }
        }
    }

    /**
     * Same pattern one row down, wrapping from the bottom row to row 0.
     */
    private void moveCursorDown() {
        boolean bl = true;
        if (!this.cursorMoving) {
            ++this.cursorRow;
            if (this.cursorRow > boardRows - 1) {
                this.cursorRow = 0;
                bl = false;
            }
        }
        if (this.selecting) {
            this.selecting = false;
            if (bl) {
                this.swapping = true;
                this.swapFromCol = this.cursorCol;
                this.fromDrawX = this.boardX + this.swapFromCol * this.cellSize + this.swapFromCol * this.cellGap + 29;
                this.swapFromRow = this.cursorRow - 1;
                this.fromDrawY = this.boardY + this.swapFromRow * this.cellSize + this.swapFromRow * this.cellGap + 77;
                this.swapToCol = this.cursorCol;
                this.toDrawX = this.boardX + this.swapToCol * this.cellSize + this.swapToCol * this.cellGap + 29;
                this.swapToRow = this.cursorRow;
                this.toDrawY = this.boardY + this.swapToRow * this.cellSize + this.swapToRow * this.cellGap + 77;
                this.fromTargetX = this.toDrawX;
                this.fromTargetY = this.toDrawY;
                this.toTargetX = this.fromDrawX;
                this.toTargetY = this.fromDrawY;
            }
        }
    }

    /**
     * Same pattern one row up, wrapping from row 0 to the bottom row.
     */
    private void moveCursorUp() {
        boolean bl = true;
        if (!this.cursorMoving) {
            --this.cursorRow;
            if (this.cursorRow < 0) {
                this.cursorRow = boardRows - 1;
                bl = false;
            }
        }
        if (this.selecting) {
            this.selecting = false;
            if (bl) {
                this.swapping = true;
                this.swapFromCol = this.cursorCol;
                this.fromDrawX = this.boardX + this.swapFromCol * this.cellSize + this.swapFromCol * this.cellGap + 29;
                this.swapFromRow = this.cursorRow + 1;
                this.fromDrawY = this.boardY + this.swapFromRow * this.cellSize + this.swapFromRow * this.cellGap + 77;
                this.swapToCol = this.cursorCol;
                this.toDrawX = this.boardX + this.swapToCol * this.cellSize + this.swapToCol * this.cellGap + 29;
                this.swapToRow = this.cursorRow;
                this.toDrawY = this.boardY + this.swapToRow * this.cellSize + this.swapToRow * this.cellGap + 77;
                this.fromTargetX = this.toDrawX;
                this.fromTargetY = this.toDrawY;
                this.toTargetX = this.fromDrawX;
                this.toTargetY = this.fromDrawY;
            }
        }
    }

    /**
     * Handles key codes per screen: -6 and -7 confirm and back out, -1 to -4 and keys 2, 4, 6, 8
     * move, -5 and 5 fire, keys 1, 3 and 9 use items, and # opens the walkthrough prompt.
     */
    protected final void keyPressed(int keyCode) {
        // -6 confirms the open prompt: it quits from the title's quit prompt, enters or leaves the
        // walkthrough, restarts from level 1 after a time-out, or returns to the title from the
        // pause menu's quit prompt.
        if (keyCode == -6) {
            switch (screenState) {
                case 1: {
                    if (menuAction == 5) {
                        try {
                            this.midlet.destroyApp(true);
                        }
                        catch (MIDletStateChangeException mIDletStateChangeException) {
                            mIDletStateChangeException.printStackTrace();
                        }
                    }
                    break;
                }
                case 2: {
                    if (overlayActive) {
                        if (overlayStage == 0) {
                            overlayStage = 1;
                            break;
                        }
                        if (overlayStage == 1) {
                            overlayActive = false;
                            overlayPaused = false;
                        }
                        break;
                    }
                    if (this.timeUp) {
                        this.startLevel(true);
                    }
                    break;
                }
                case 3: {
                    if (this.quitConfirmOpen) {
                        screenState = 1;
                        screenStep = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // -7 backs out: it closes a title page, dismisses or pauses the walkthrough, opens the
        // pause menu during play or returns to the title from the ending or time-out, and closes
        // the quit prompt or the pause menu.
        if (keyCode == -7) {
            switch (screenState) {
                case 1: {
                    if (menuAction == 5) {
                        menuAction = -1;
                        break;
                    }
                    menuAction = -1;
                    break;
                }
                case 2: {
                    if (overlayActive) {
                        if (overlayStage == 0) {
                            overlayActive = false;
                            break;
                        }
                        if (overlayStage == 1) {
                            overlayPaused = !overlayPaused;
                        }
                        break;
                    }
                    // Nothing happens while the level banner is up.
                    if (!this.messageActive) {
                        if (this.endingActive) {
                            screenState = 1;
                            screenStep = 0;
                            break;
                        }
                        if (this.timeUp) {
                            screenState = 1;
                            screenStep = 0;
                            break;
                        }
                        // Opening the pause menu resets its cursor and closes any quit prompt left
                        // open before.
                        screenState = 3;
                        pauseMenuIndex = 0;
                        this.quitConfirmOpen = false;
                    }
                    break;
                }
                case 3: {
                    if (this.quitConfirmOpen) {
                        this.quitConfirmOpen = false;
                        break;
                    }
                    screenState = 2;
                    break;
                }
                default: {
                    break;
                }
            }
            // Pending values from the pause menu are applied after the switch, so backing out of
            // the help or sound page returns to play.
            if (pendingScreen != -1) {
                screenState = pendingScreen;
                pendingScreen = -1;
            }
            if (pendingMenuSelection != -1) {
                menuSelection = pendingMenuSelection;
                pendingMenuSelection = -1;
            }
            if (pendingScreenStep != -1) {
                screenStep = pendingScreenStep;
                pendingScreenStep = -1;
            }
            if (pendingMenuIndex != -1) {
                pauseMenuIndex = pendingMenuIndex;
                pendingMenuIndex = -1;
            }
        }
        // Every key except fire is handled in this branch.
        if (keyCode != -5 && keyCode != KEY_NUM5) {
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                switch (screenState) {
                    case 1: {
                        // On the title, directions cycle the menu when no page is open and toggle
                        // sound while the sound page is open.
                        if (menuAction == -1) {
                            this.cycleMenu(1);
                        }
                        if (menuAction == 3) {
                            MatchGameCanvas.toggleSound();
                        }
                        break;
                    }
                    case 2: {
                        if (!overlayActive && !this.timeUp && !this.messageActive) {
                            this.moveCursorUp();
                        }
                        break;
                    }
                    case 3: {
                        if (!this.quitConfirmOpen) {
                            MatchGameCanvas.moveMenuCursor(1);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                switch (screenState) {
                    case 1: {
                        if (menuAction == -1) {
                            this.cycleMenu(-1);
                        }
                        if (menuAction == 3) {
                            MatchGameCanvas.toggleSound();
                        }
                        break;
                    }
                    case 2: {
                        if (!overlayActive && !this.timeUp && !this.messageActive) {
                            this.moveCursorDown();
                        }
                        break;
                    }
                    case 3: {
                        if (!this.quitConfirmOpen) {
                            MatchGameCanvas.moveMenuCursor(-1);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == -3 || keyCode == KEY_NUM4) {
                switch (screenState) {
                    case 1: {
                        if (menuAction == -1) {
                            this.cycleMenu(1);
                        }
                        if (menuAction == 3) {
                            MatchGameCanvas.toggleSound();
                        }
                        break;
                    }
                    case 2: {
                        if (!overlayActive && !this.timeUp && !this.messageActive) {
                            this.moveCursorLeft();
                        }
                        break;
                    }
                    case 3: {
                        if (!this.quitConfirmOpen) {
                            MatchGameCanvas.moveMenuCursor(1);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == -4 || keyCode == KEY_NUM6) {
                switch (screenState) {
                    case 1: {
                        if (menuAction == -1) {
                            this.cycleMenu(-1);
                        }
                        if (menuAction == 3) {
                            MatchGameCanvas.toggleSound();
                        }
                        break;
                    }
                    case 2: {
                        if (!overlayActive && !this.timeUp && !this.messageActive) {
                            this.moveCursorRight();
                        }
                        break;
                    }
                    case 3: {
                        if (!this.quitConfirmOpen) {
                            MatchGameCanvas.moveMenuCursor(-1);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == KEY_NUM1) {
                switch (screenState) {
                    case 2: {
                        if (overlayActive || this.timeUp || this.messageActive) break;
                        // Item use lowers the count by one; from 0 the count stays 0 and nothing
                        // happens. Item 1 shows its animation and marks every cell that has a
                        // matching swap.
                        --this.slot1Count;
                        if (this.slot1Count < 0) {
                            this.slot1Count = 0;
                            break;
                        }
                        this.comboEffect1Active = true;
                        this.hasNoMove(false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == KEY_NUM3) {
                switch (screenState) {
                    case 1: {
                        // Key 3 on the title opens the collection page, only when saved progress
                        // exists.
                        if (menuAction == -1 && GameConfig.getInstance().hasProgress()) {
                            menuAction = 9;
                            this.fadeActive = true;
                        }
                        break;
                    }
                    case 2: {
                        if (overlayActive || this.timeUp || this.messageActive) break;
                        --this.slot2Count;
                        if (this.slot2Count < 0) {
                            this.slot2Count = 0;
                            break;
                        }
                        this.comboEffect2Active = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == KEY_NUM9) {
                switch (screenState) {
                    case 2: {
                        if (overlayActive || this.timeUp || this.messageActive) break;
                        --this.slot3Count;
                        if (this.slot3Count < 0) {
                            this.slot3Count = 0;
                            break;
                        }
                        this.comboEffect3Active = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (keyCode == KEY_POUND) {
                switch (screenState) {
                    case 2: {
                        if (!overlayActive) {
                            overlayActive = true;
                            overlayStage = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            // Fire on the title is ignored during the intro and while a page is open. Entry 0
            // clears saved progress first; entries 0 to 4 and 8 start the fade, which the page
            // code waits for.
            fireKey: switch (screenState) {
                case 1: {
                    if (menuAction != -1 || screenStep == 0) break;
                    switch (menuSelection) {
                        case 0: {
                            menuAction = 0;
                            GameConfig.getInstance().clearProgress();
                            this.fadeActive = true;
                            break fireKey;
                        }
                        case 1: {
                            menuAction = 1;
                            this.fadeActive = true;
                            break fireKey;
                        }
                        case 2: {
                            menuAction = 2;
                            this.fadeActive = true;
                            break fireKey;
                        }
                        case 3: {
                            menuAction = 3;
                            this.fadeActive = true;
                            break fireKey;
                        }
                        case 4: {
                            menuAction = 4;
                            this.fadeActive = true;
                            break fireKey;
                        }
                        case 5: {
                            menuAction = 5;
                            break fireKey;
                        }
                        case 6: {
                            menuAction = 6;
                            break fireKey;
                        }
                        case 7: {
                            menuAction = 7;
                            break fireKey;
                        }
                        case 8: {
                            menuAction = 8;
                            this.fadeActive = true;
                            break fireKey;
                        }
                        // Entry 10 hands off to openWebsite, which ends the MIDlet.
                        case 10: {
                            this.openWebsite();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                case 2: {
                    if (overlayActive) {
                        // In the walkthrough fire turns the page; after the last page of a step
                        // the next step begins, and after the last step the overlay closes. The
                        // page goes back to 0 through drawMessage when the new step's text differs
                        // from the old.
                        if (overlayStage != 0 && overlayStage == 1 && !overlayPaused) {
                            ++this.messagePage;
                            if (this.messagePage >= this.messagePageCount) {
                                ++this.tutorialIndex;
                                if (this.tutorialIndex >= TutorialText.tutorialSteps.length) {
                                    this.tutorialIndex = 0;
                                    overlayActive = false;
                                }
                            }
                            return;
                        }
                        break;
                    }
                    // Fire pages the banner text; after the last page the banner closes and
                    // drawMessage is given "" so the next text is laid out from scratch.
                    if (this.messageActive) {
                        ++this.messagePage;
                        if (this.messagePage >= this.messagePageCount) {
                            this.messageActive = false;
                            this.messageIndex = 0;
                            this.drawMessage(backGraphics, "", this.messageX, this.messageY, this.messageWidth, 0);
                        }
                        return;
                    }
                    // During play fire resets the combo, then fires an armed blast at once, or
                    // else toggles the selection; the selection cannot be toggled while gems are
                    // dropping.
                    if (!this.timeUp) {
                        this.comboLevel = 1;
                        if (this.selectionPending) {
                            this.clearPending = true;
                            this.checkMatches(true);
                            break;
                        }
                        if (!this.dropping) {
                            this.selecting = !this.selecting;
                        }
                        return;
                    }
                    break;
                }
                // Pause entries: 0 resumes, 1 and 2 open the help and sound pages on the title
                // screen with play as the pending screen, 3 asks before quitting.
                case 3: {
                    if (!this.quitConfirmOpen) {
                        switch (pauseMenuIndex) {
                            case 0: {
                                screenState = 2;
                                break fireKey;
                            }
                            case 1: {
                                menuAction = 2;
                                screenState = 1;
                                pendingScreen = 2;
                                break fireKey;
                            }
                            case 2: {
                                menuAction = 3;
                                screenState = 1;
                                pendingScreen = 2;
                                break fireKey;
                            }
                            case 3: {
                                this.quitConfirmOpen = true;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                    break;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Opens the pause menu from outside the canvas, unless the walkthrough, ending or time-out is
     * showing or the menu is already open.
     */
    public final void openMenu() {
        if (!overlayActive && !this.endingActive && !this.timeUp && screenState != 3) {
            screenState = 3;
            pauseMenuIndex = 0;
            this.quitConfirmOpen = false;
        }
    }

    /**
     * Sound mode 1 means on: toggling either stops all sound and saves 0, or saves 1 and starts
     * track 0.
     */
    private static void toggleSound() {
        if (SaveData.getInstance().getSoundMode() == 1) {
            SaveData.getInstance().setSoundMode(0);
            BackgroundMusic.getInstance().getPlayer().stopAll();
            return;
        }
        SaveData.getInstance().setSoundMode(1);
        BackgroundMusic.getInstance().getPlayer().play(0);
    }

    /**
     * Asks the platform to open a fixed web address, then closes the MIDlet; a failed request is
     * only logged and the close still happens.
     */
    private void openWebsite() {
        System.out.println("openweb");
        try {
            this.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
        }
        catch (ConnectionNotFoundException connectionNotFoundException) {
            connectionNotFoundException.printStackTrace();
        }
        try {
            this.midlet.destroyApp(true);
            return;
        }
        catch (MIDletStateChangeException mIDletStateChangeException) {
            mIDletStateChangeException.printStackTrace();
            return;
        }
    }

    /**
     * Moves the title selection by -step, wrapping within 0..5, and repeats while saved progress
     * is 1 and the selection is 1, so the continue entry is skipped when there is nothing to
     * continue. From 2 with step 1 and progress 1 it goes to 1, then on to 0.
     */
    private void cycleMenu(int step) {
        do {
            if ((menuSelection -= step) < 0) {
                menuSelection = 5;
            }
            if (menuSelection > 5) {
                menuSelection = 0;
            }
            if (menuSelection == 6 || menuSelection == 7 || menuSelection == 8 || menuSelection == 9) {
                this.cycleMenu(step);
            }
        } while (GameConfig.getInstance().getProgress() == 1 && menuSelection == 1);
    }

    /**
     * Moves the pause selection by -step, wrapping within 0..3.
     */
    private static void moveMenuCursor(int step) {
        if ((pauseMenuIndex -= step) < 0) {
            pauseMenuIndex = 3;
        }
        if (pauseMenuIndex > 3) {
            pauseMenuIndex = 0;
        }
    }

    /**
     * Any key release during play stops all held-direction repeats.
     */
    protected final void keyReleased(int keyCode) {
        switch (screenState) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.repeatUp = false;
                this.repeatDown = false;
                this.repeatLeft = false;
                this.repeatRight = false;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A held direction sets a flag that tick turns into one move attempt per frame; ignored while
     * the walkthrough is up.
     */
    protected final void keyRepeated(int keyCode) {
        switch (screenState) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                if (overlayActive) break;
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    this.repeatUp = true;
                    break;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                    this.repeatDown = true;
                    break;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                    this.repeatLeft = true;
                    break;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                    this.repeatRight = true;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Adds, or with a negative value removes, clock seconds clamped to 0..timeLimit, and does
     * nothing while a time-out or level banner is showing. It also checks for a dead grid: with no
     * empty cell and no useful swap, 30 random cells holding ordinary gems are re-rolled and the
     * grid is checked for matches. The check repeats on every later call, such as the per-second
     * tick, for as long as the grid stays stuck.
     */
    private void addTime(int seconds) {
        if (!this.timeUp && !this.messageActive) {
            this.timeLeft += seconds;
            if (this.timeLeft <= 0) {
                this.timeLeft = 0;
            }
            if (this.timeLeft >= this.timeLimit) {
                this.timeLeft = this.timeLimit;
            }
            boolean boardFull = true;
            for (int i2 = 0; i2 < boardCols; ++i2) {
                for (int i3 = 0; i3 < boardRows; ++i3) {
                    if (this.board[i2][i3] == -1) {
                        boardFull = false;
                        break;
                    }
                }
            }
            // A full board without any possible move gets partly reshuffled.
            if (boardFull && this.hasNoMove(true)) {
                for (int i4 = 0; i4 < 30; ++i4) {
                    int col = Math.abs(this.random.nextInt()) % boardCols;
                    int row = Math.abs(this.random.nextInt()) % boardRows;
                    if (this.board[col][row] >= 0 && this.board[col][row] < gemTypeCount) {
                        this.board[col][row] = Math.abs(this.random.nextInt()) % gemTypeCount;
                    }
                }
                this.checkMatches(true);
                return;
            }
            return;
        }
    }

    /**
     * Runs one frame of game logic, then repaints and sleeps for the rest of the 25 ms budget.
     * Game logic runs only in state 2, so the title and the pause menu freeze the clock, drops and
     * checks.
     */
    public final void tick() {
        long startTime = System.currentTimeMillis();
        if (screenState == 2) {
            this.resultHoldMs += this.msPerFrame;
            if (this.resultHoldMs >= 200L) {
                this.resultHoldMs = 0L;
            }
            // One clock second every 40 frames: outside the walkthrough it takes a second off the
            // timer, counts down an armed blast, and every two or three seconds sets random cells
            // playing their alternate animation.
            this.scoreTickMs += this.msPerFrame;
            if (this.scoreTickMs >= 1000L) {
                if (!overlayActive) {
                    ++this.shuffleCounter;
                    if (this.shuffleCounter >= this.shuffleInterval) {
                        for (int i2 = 0; i2 < boardCols; ++i2) {
                            for (int i3 = 0; i3 < boardRows; ++i3) {
                                if (Math.abs(this.random.nextInt()) % 2 == 1) {
                                    this.cellStates[i2][i3] = 2;
                                }
                            }
                        }
                        this.shuffleInterval = Math.abs(this.random.nextInt()) % 2 + 2;
                        this.shuffleCounter = 0;
                    }
                    this.addTime(-1);
                    if (this.selectionPending) {
                        --this.hintCountdown;
                        if (this.hintCountdown <= 0) {
                            this.hintCountdown = 0;
                        }
                    } else {
                        this.hintCountdown = this.hintCountdownMax;
                    }
                }
                this.scoreTickMs = 0L;
            }
            // Held directions repeat every frame, with the cursor glide limiting the real speed.
            if (!this.timeUp && !this.messageActive) {
                if (this.repeatUp) {
                    this.moveCursorUp();
                }
                if (this.repeatDown) {
                    this.moveCursorDown();
                }
                if (this.repeatLeft) {
                    this.moveCursorLeft();
                }
                if (this.repeatRight) {
                    this.moveCursorRight();
                }
            }
            // When no drop runs, find the topmost empty row of each column; any gap starts a drop.
            // With no gaps left after a drop, pendingCheck becomes forceCheck so the settled grid
            // is checked once.
            if (!this.dropping) {
                boolean anyDrop = false;
                for (int i4 = 0; i4 < boardCols; ++i4) {
                    this.dropRows[i4] = -1;
                    for (int i5 = 0; i5 < boardRows; ++i5) {
                        if (this.board[i4][i5] == -1) {
                            this.dropRows[i4] = i5;
                            break;
                        }
                    }
                }
                for (int i6 = 0; i6 < this.dropRows.length; ++i6) {
                    if (this.dropRows[i6] != -1) {
                        this.dropping = true;
                        anyDrop = true;
                    }
                }
                if (!anyDrop && this.pendingCheck) {
                    this.forceCheck = true;
                    this.pendingCheck = false;
                }
            } else {
                this.pendingCheck = true;
            }
            // Does work only when forceCheck was set above and no drop is running.
            this.checkMatches(false);
            // The level is done when all seven gem tallies are complete; on levels 1, 6, 11 and so
            // on whose collection counter is still 0, the three special pieces must also have been
            // cleared.
            boolean levelDone = true;
            boolean gameDone = false;
            for (int i7 = 0; i7 < this.gemDone.length; ++i7) {
                if (this.gemDone[i7] == 0) {
                    levelDone = false;
                }
            }
            if ((this.level - 1) % 5 == 0 && GameConfig.getInstance().getCounter((this.level - 1) / 5 + 1) == 0 && this.specialCleared < 3) {
                levelDone = false;
            }
            // Completing the last level starts the fade and, in the same frame, the ending.
            if (levelDone && this.level == this.maxLevel) {
                gameDone = true;
                if (!this.fadeActive && !this.endingActive) {
                    this.fadeActive = true;
                }
            }
            if (gameDone) {
                if (this.fadeActive) {
                    this.endingActive = true;
                }
            } else if (levelDone) {
                this.resultActive = true;
            }
            // The first frame at 0 seconds marks the level failed and asks the MIDlet for screen
            // 4; every later frame at 0 shows the time-out screen, until startLevel clears
            // levelFailed.
            this.timeUp = false;
            if (this.timeLeft == 0) {
                if (!this.levelFailed) {
                    this.levelFailed = true;
                    this.midlet.showScreen(4);
                } else {
                    this.timeUp = true;
                }
            }
        }
        // serviceRepaints waits for paint to finish, so the sleep below is measured after the
        // frame was drawn; a frame that took 25 ms or more gets no sleep.
        this.repaint();
        this.serviceRepaints();
        long elapsed = System.currentTimeMillis() - startTime;
        try {
            if (elapsed >= this.msPerFrame) {
                return;
            }
            Thread.sleep(this.msPerFrame - elapsed);
            return;
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    /**
     * Draws the digits of |value| from a strip image in which digit d sits d * digitWidth from the
     * left edge: each digit is clipped to its own cell and the strip shifted so the wanted digit
     * shows. For 37 with width 7, the cell for '3' starts at x and the strip is drawn at x - 21.
     * spacing is added between digits, and the clip is reset to the full screen at the end.
     */
    private static void drawNumber(Graphics graphics, Image image, int value, int x, int y, int digitWidth, int digitHeight, int spacing) {
        int offset = 0;
        String string = String.valueOf(Math.abs(value));
        for (int i2 = 0; i2 < string.length(); ++i2) {
            graphics.setClip(x + i2 * digitWidth + offset, y, digitWidth, digitHeight);
            graphics.drawImage(image, x + (i2 - (string.charAt(i2) - '0')) * digitWidth + offset, y, Graphics.TOP | Graphics.LEFT);
            offset += spacing;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Like drawNumber but with a fixed number of digits: shorter values get leading zeros (5 with
     * length 2 becomes 05) and longer values show all nines (123 with length 2 becomes 99).
     */
    private static void drawNumberPadded(Graphics graphics, Image image, int value, int x, int y, int digitWidth, int digitHeight, int length, int spacing) {
        int offset = 0;
        String string = String.valueOf(Math.abs(value));
        String zeros = "";
        if (length < string.length()) {
            string = "";
            for (int i2 = 0; i2 < length; ++i2) {
                string = string + "9";
            }
        } else if (length > string.length()) {
            for (int i3 = 0; i3 < length - string.length(); ++i3) {
                zeros = "0" + zeros;
            }
            string = zeros + string;
        }
        for (int i4 = 0; i4 < string.length(); ++i4) {
            graphics.setClip(x + i4 * digitWidth + offset, y, digitWidth, digitHeight);
            graphics.drawImage(image, x + (i4 - (string.charAt(i4) - '0')) * digitWidth + offset, y, Graphics.TOP | Graphics.LEFT);
            offset += spacing;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // Returns true when no single swap produces a match; marks movable cells unless checkOnly is set.
    private boolean hasNoMove(boolean checkOnly) {
        // Each cell is swapped in turn with its left, upper, right and lower neighbour, the whole
        // grid is tested with hasTriple, and the swap is undone, so the grid ends unchanged. The
        // hint mark goes on the cell being tested, not on its neighbour.
        boolean stuck = true;
        for (int i2 = 0; i2 < boardCols; ++i2) {
            for (int i3 = 0; i3 < boardRows; ++i3) {
                int n;
                if (!checkOnly) {
                    this.bounceEffects[i2][i3][0] = 0;
                }
                if (i2 - 1 >= 0) {
                    n = this.board[i2 - 1][i3];
                    this.board[i2 - 1][i3] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                    if (MatchGameCanvas.hasTriple(this.board)) {
                        if (!checkOnly) {
                            this.bounceEffects[i2][i3][0] = 1;
                        }
                        stuck = false;
                    }
                    n = this.board[i2 - 1][i3];
                    this.board[i2 - 1][i3] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                }
                if (i3 - 1 >= 0) {
                    n = this.board[i2][i3 - 1];
                    this.board[i2][i3 - 1] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                    if (MatchGameCanvas.hasTriple(this.board)) {
                        if (!checkOnly) {
                            this.bounceEffects[i2][i3][0] = 1;
                        }
                        stuck = false;
                    }
                    n = this.board[i2][i3 - 1];
                    this.board[i2][i3 - 1] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                }
                if (i2 + 1 < boardCols) {
                    n = this.board[i2 + 1][i3];
                    this.board[i2 + 1][i3] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                    if (MatchGameCanvas.hasTriple(this.board)) {
                        if (!checkOnly) {
                            this.bounceEffects[i2][i3][0] = 1;
                        }
                        stuck = false;
                    }
                    n = this.board[i2 + 1][i3];
                    this.board[i2 + 1][i3] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                }
                if (i3 + 1 < boardRows) {
                    n = this.board[i2][i3 + 1];
                    this.board[i2][i3 + 1] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                    if (MatchGameCanvas.hasTriple(this.board)) {
                        if (!checkOnly) {
                            this.bounceEffects[i2][i3][0] = 1;
                        }
                        stuck = false;
                    }
                    n = this.board[i2][i3 + 1];
                    this.board[i2][i3 + 1] = this.board[i2][i3];
                    this.board[i2][i3] = n;
                }
            }
        }
        return stuck;
    }

    /**
     * Reports whether any cell is the middle of three equal values in a column or a row, scanning
     * the whole grid on every call.
     */
    private static boolean hasTriple(int[][] grid) {
        boolean found = false;
        for (int i2 = 0; i2 < grid.length; ++i2) {
            for (int i3 = 0; i3 < grid[i2].length; ++i3) {
                if (i3 > 0 && i3 < grid[i2].length - 1 && grid[i2][i3] == grid[i2][i3 - 1] && grid[i2][i3] == grid[i2][i3 + 1]) {
                    found = true;
                }
                if (i2 > 0 && i2 < grid.length - 1 && grid[i2][i3] == grid[i2 - 1][i3] && grid[i2][i3] == grid[i2 + 1][i3]) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Returns to the title intro; menu and game fields keep their values.
     */
    public static void resetToTitle() {
        screenState = 1;
        screenStep = 0;
    }
}

/*
 * Boots the game's MIDlet inside MicroEmulator with a display that draws off screen, and gives the
 * tests helpers to drive it: keys sent through the display, polling waits, screen pixels, and
 * reflective access to private fields and methods. start builds the emulator context once per JVM
 * and shares one in-memory record store across runs. stop destroys the MIDlet, resets the game's
 * statics and rethrows the first error the game raised. Waits and key presses fail early once
 * errors holds anything, so a crash on another thread surfaces in the test that caused it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.microedition.ImplFactory;
import org.microemu.util.MemoryRecordStoreManager;

import com.rain.hywl.hqxb.HQXBmainMIDP;

/** Runs the game's MIDlet in MicroEmulator without a window, the way its Headless mode does. */
final class Phone {
    /**
     * Soft, fire and arrow key codes the tests press; number keys are passed as their character
     * codes, such as 49 for '1' and 35 for '#'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static EmulatorContext context;
    /**
     * One in-memory store manager for the whole JVM, so records survive a stop and start when
     * keepRecords is true.
     */
    private static final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    /**
     * A Vector, since errors arrive from the event thread, the game's threads and the test thread.
     */
    static final List<Throwable> errors = new Vector<>();
    /**
     * Kept so that stop can unregister the connector that registerSms installed.
     */
    private static Object smsConnector;

    static HQXBmainMIDP midlet;

    /** Starts the MIDlet; the saved records are wiped unless kept from the last run. */
    static HQXBmainMIDP start(boolean keepRecords) {
        // The context, the listeners and the System.err wrapper are made once; making them again
        // would stack another handler on every start.
        if (context == null) {
            context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources are loaded through the running MIDlet's class, so they come from
                    // the game's own class path.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            Message.addListener((level, title, text, throwable) -> {
                // Only error-level messages count; one without a throwable becomes an
                // AssertionError built from its title and text.
                if (level == Message.ERROR) {
                    errors.add(throwable != null ? throwable : new AssertionError(title + ": " + text));
                }
            });
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> errors.add(throwable));
            // MicroEmulator catches what a canvas's paint throws and only prints it
            System.setErr(new PrintStream(System.err, true) {
                public void println(Object x) {
                    // Only println(Object) is caught, and only for throwables with a paint frame
                    // in an unnamed.* class; everything still reaches the real stream.
                    if (x instanceof Throwable && Arrays.stream(((Throwable) x).getStackTrace()).anyMatch(
                            e -> e.getClassName().startsWith("unnamed.") && e.getMethodName().equals("paint"))) {
                        errors.add((Throwable) x);
                    }
                    super.println(x);
                }
            });
        }
        if (!keepRecords) {
            stores.deleteStores();
        }
        Common common = new Common(context);
        // The system class loader makes the MIDlet's classes the same ones the tests reach by
        // reflection. The 240x320 size is what the tests' pixel coordinates and HUD image assume.
        common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", HQXBmainMIDP.class.getName())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // Set after initParams so the shared store replaces whatever manager the parameters set
        // up.
        common.setRecordStoreManager(stores);
        common.initMIDlet(true);
        // The MIDlet is read from its static canvas field, which stop clears again.
        midlet = HQXBmainMIDP.canvas;
        return midlet;
    }

    /** Ends the MIDlet and clears what a new process would not have: the game's statics, the test's sms. */
    static void stop() throws Exception {
        if (midlet != null) {
            midlet.destroyApp(true);
        }
        midlet = null;
        if (smsConnector != null) {
            ImplFactory.unregistedGCF("sms", smsConnector);
            smsConnector = null;
        }
        Thread.sleep(100);
        // Nulling the singletons and their rs fields makes the next start create them anew, as a
        // new process would.
        for (String name : new String[] {"instance", "rs"}) {
            set(SaveData.class, name, null);
            set(GameConfig.class, name, null);
        }
        set(BackgroundMusic.class, "instance", null);
        set(HQXBmainMIDP.class, "canvas", null);
        set(MatchGameCanvas.class, "overlayActive", false);
        set(MatchGameCanvas.class, "overlayPaused", false);
        set(MatchGameCanvas.class, "overlayStage", 0);
        for (String name : new String[] {"pendingScreen", "pendingMenuSelection", "pendingScreenStep", "pendingMenuIndex"}) {
            set(MatchGameCanvas.class, name, -1);
        }
        // Errors are copied and cleared before throwing, so the next test starts with none; only
        // the first is reported, as the cause.
        List<Throwable> seen = new ArrayList<>(errors);
        errors.clear();
        if (!seen.isEmpty()) {
            throw new AssertionError("the game failed: " + seen.get(0), seen.get(0));
        }
    }

    /** Makes the phone's sms connection send: only this test's call may. */
    static void registerSms(Object connector) {
        smsConnector = connector;
        ImplFactory.registerGCF("sms", connector);
    }

    static MatchGameCanvas game() {
        return midlet.game;
    }

    /** From the logo to the sound question, answered; back when the main menu stands. */
    static void toMenu(boolean soundOn) throws InterruptedException {
        // Progress of 80 or more on the loading screen is taken as the sound question being up;
        // LEFT_SOFT answers yes and RIGHT_SOFT no.
        until("the sound question", () -> current() instanceof LoadingCanvas && (Integer) get(current(), "progress") >= 80);
        press(soundOn ? LEFT_SOFT : RIGHT_SOFT);
        // screenStep 1 on the game canvas means the main menu stands.
        until("the main menu", () -> current() instanceof MatchGameCanvas && (Integer) get(MatchGameCanvas.class, "screenStep") == 1);
    }

    /** Starts a level from the menu as a player does: "continue" at a saved level, else a new game. */
    static MatchGameCanvas play(int level) throws InterruptedException {
        start(false);
        // Progress is set during loading so the menu offers continue, which is one DOWN from new
        // game.
        if (level > 1) {
            until("the loading screen", () -> current() instanceof LoadingCanvas);
            GameConfig.getInstance().setProgress(level);
        }
        toMenu(false);
        if (level > 1) {
            press(DOWN);
        }
        press(FIRE);
        until("the tutorial question", () -> get(MatchGameCanvas.class, "overlayActive"));
        press(RIGHT_SOFT);
        // Levels 1, 6, 11 and so on open with the treasure message; level 2 gets the ordinary one,
        // as does 45, since (45 - 1) % 5 = 4.
        String message = TutorialText.levelStartTexts[(level - 1) % 5 == 0 ? 0 : 1];
        until("the level's message", () -> message.equals(get(game(), "messageText")));
        press(FIRE);
        until("the level", () -> !(Boolean) get(game(), "messageActive"));
        return game();
    }

    /** Lays a full board out, once the game has nothing falling. */
    static void layBoard(int[][] layout) throws InterruptedException {
        // Waiting for the drop to end keeps falling gems from writing over the laid cells.
        until("a still board", () -> !(Boolean) get(game(), "dropping"));
        int[][] board = get(game(), "board");
        for (int c = 0; c < layout.length; c++) {
            System.arraycopy(layout[c], 0, board[c], 0, layout[c].length);
        }
    }

    /** Columns of (c + 2r) % 7: no three in a line, and no swap that makes any. */
    static int[][] deadBoard() {
        // Across a row values step by 1 and down a column by 2, modulo 7: column 0 begins 0 2 4 6
        // 1 and row 0 begins 0 1 2 3.
        int[][] board = new int[MatchGameCanvas.boardCols][MatchGameCanvas.boardRows];
        for (int c = 0; c < board.length; c++) {
            for (int r = 0; r < board[c].length; r++) {
                board[c][r] = (c + 2 * r) % 7;
            }
        }
        return board;
    }

    /** The dead board with one move: (2,1) up to (2,0) makes 0 0 0 on the top row. */
    static int[][] oneMoveBoard() {
        int[][] board = deadBoard();
        // (1,0) changes from 1 to 0 and (2,1) from 4 to 0.
        board[1][0] = 0;
        board[2][1] = 0;
        return board;
    }

    static int sum(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    /** A pixel of the phone's screen as last painted. */
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // Alpha is masked off so plain RGB values compare; -1 before the first paint can never
        // equal a masked colour.
        return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses a key as the phone does, and waits until the event thread has handled it. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // Each press waits for a settled cursor while the game canvas is showing.
            if (current() instanceof MatchGameCanvas) {
                until("a still cursor", () -> !(Boolean) get(game(), "cursorMoving"));
            }
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
            CountDownLatch handled = new CountDownLatch(1);
            // The serial call is queued behind the key events on the display's event queue, so the
            // latch opens once both keys are handled.
            Display.getDisplay(midlet).callSerially(handled::countDown);
            boolean inTime = handled.await(5, TimeUnit.SECONDS);
            if (!errors.isEmpty()) {
                fail("key " + key + ": the game failed: " + errors.get(0), errors.get(0));
            }
            // A timeout fails the test only while this MIDlet is still the current one.
            if (!inTime && MIDletBridge.getCurrentMIDlet() == midlet) {
                fail("key " + key + " was not handled");
            }
            Thread.sleep(200);
        }
    }

    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Each wait gives up after 15 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (!errors.isEmpty() || System.currentTimeMillis() > end) {
                fail("never: " + what + (errors.isEmpty() ? "" : ", the game failed: " + errors.get(0)));
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            // A Class target reads a static field; any other target reads the field declared on
            // its own class, without searching superclasses.
            return (T) field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a private method of the game, found by its name. */
    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String name, Object... args) {
        // The first declared method with the name is called whatever its parameters, so the
        // arguments must fit it; anything it throws comes back wrapped in an AssertionError.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                try {
                    return (T) method.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

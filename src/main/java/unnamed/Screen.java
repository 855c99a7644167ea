/*
 * Holds the screen size as static state and exposes one shared TextPager. The static block creates
 * the helper objects and the pager when the class loads. setScreenSize must run before
 * clearScreen, which paints the whole screen black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Screen {
    private static int screenWidth;
    private static int screenHeight;
    public static TextPager pager;

    static {
        new Marker();
        new Preloader();
        new Initializer();
        pager = new TextPager();
    }

    public static void setScreenSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void log(final String string) {
        System.out.println(string);
    }

    public static void clearScreen(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // The clip is reset to the full screen so that an earlier clip cannot limit the fill;
        // before setScreenSize both sizes are 0 and nothing is filled.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
}

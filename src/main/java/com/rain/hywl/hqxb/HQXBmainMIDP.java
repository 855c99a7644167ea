/*
 * Starts the app on a loading canvas and drives whichever canvas is current from one background
 * thread. run polls the Display each pass and calls the frame method of the loading, match game or
 * purchase canvas. startGame, showScreen and showGame swap screens, and the running flag shared
 * with destroyApp ends the loop.
 */
package com.rain.hywl.hqxb;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BackgroundMusic;
import unnamed.LoadingCanvas;
import unnamed.MatchGameCanvas;
import unnamed.PurchaseCanvas;
import unnamed.SaveData;

public class HQXBmainMIDP extends MIDlet implements Runnable {
    public static HQXBmainMIDP canvas;
    public MatchGameCanvas game;
    private Display display;
    private boolean running;

    protected void startApp() {
        // MIDP calls startApp again when the app resumes from pause, so this flag keeps a second
        // loop thread from starting.
        if (running) {
            return;
        }
        running = true;
        canvas = this;
        display = Display.getDisplay(this);
        display.setCurrent(new LoadingCanvas(this));
        new Thread(this).start();
    }

    // 主循环：驱动当前显示的画布
    public void run() {
        while (running) {
            Displayable current = display.getCurrent();
            if (current instanceof LoadingCanvas) {
                ((LoadingCanvas) current).syncFrame();
            } else if (current instanceof MatchGameCanvas) {
                ((MatchGameCanvas) current).tick();
            } else if (current instanceof PurchaseCanvas) {
                ((PurchaseCanvas) current).waitFrame();
            } else {
                // No known canvas is shown, so the loop sleeps 25 ms instead of spinning.
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void startGame() {
        game = new MatchGameCanvas(this);
        // Music runs on its own thread, and restart(0) is called only when the saved sound mode is
        // 1.
        new Thread(BackgroundMusic.getInstance()).start();
        if (SaveData.getInstance().getSoundMode() == 1) {
            BackgroundMusic.getInstance().restart(0);
        }
        display.setCurrent(game);
    }

    public void showScreen(int item) {
        // A new purchase screen is built on each call, starting in state 0 for the given item,
        // while the game canvas stays in the game field for showGame.
        PurchaseCanvas purchase = new PurchaseCanvas();
        purchase.itemIndex = item;
        purchase.state = 0;
        display.setCurrent(purchase);
    }

    public void showGame() {
        display.setCurrent(game);
    }

    protected void pauseApp() {
        if (game != null) {
            game.openMenu();
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;
        BackgroundMusic.getInstance().shutdown();
        notifyDestroyed();
    }
}

/*
 * Shows the start-up screens while the constructor's LoaderTask thread loads resources. Each paint
 * draws into a full-screen off-screen image through the static g and then copies it to the screen.
 * syncFrame repaints and then waits, so a frame takes at least 25 ms. The first 50 painted frames
 * show a logo on white, followed by a progress bar that trails GameImages.loadStage. At full
 * progress a sound-choice screen with a scrolling hint appears. Once loadStage is 100, a soft key
 * saves the sound mode in SaveData and starts the game.
 */
package unnamed;

import com.rain.hywl.hqxb.HQXBmainMIDP;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingCanvas extends GameCanvas {

    private int progress, targetProgress;  // 当前进度，Logo 画面显示的帧数上限
    private int frameCount;  // 帧计数

    private static Graphics g;
    private static Image bufferImg;

    // 滚动文字的状态，按槽位保存
    private static String[] texts = {"", "", "", "", ""};
    private static int[] textX = new int[5];
    private static int[] textY = new int[5];
    private static int[] boxWidth = new int[5];
    private static int[] textHeight = new int[5];
    /**
     * Nothing assigns this array, so every slot has a delay of zero and scrolling advances on
     * every paint.
     */
    private static int[] scrollDelay = new int[5];
    private static long[] lastScrollTime = new long[5];
    private static long[] scrollTime = new long[5];
    private static int scrollStep = 3;
    /**
     * The offset starts at minus the box width, so the text enters from the right edge of the box.
     */
    private static int[] scrollOffset = new int[5];
    private static int[] textWidth = new int[5];
    private static boolean[] needsScroll = new boolean[5];

    private long frameDelay = 25;
    /**
     * The thread is created here but started only at the end of the constructor, after the buffer
     * that paint draws into exists.
     */
    private Thread loopThread  = new Thread(new LoaderTask(this));
    private HQXBmainMIDP game = null;

    public LoadingCanvas(HQXBmainMIDP midlet) {
        super(false);

        progress = 0;// 初始化进度
        targetProgress = 50; // Logo 画面显示的帧数
        frameCount = 0;// 初始化帧计数

        super.setFullScreenMode(true);

        this.game = midlet;

        // 帧缓冲
        bufferImg = Image.createImage(getWidth(), getHeight());
        g = bufferImg.getGraphics();

        loopThread.start();//进入资源载入线程
    }

    public final void paint(Graphics g2) {
        super.paint(g2);
        // Drawing uses the buffer's Graphics, not g2, so the frame is built off screen and shown
        // with a single drawImage.
        drawLoadingUI(g);
        g2.drawImage(bufferImg, 0, 0, 0);
    }

    void drawLoadingUI(Graphics g) {

        // This counts painted frames, not time: with targetProgress at 50, the logo stays for 50
        // paints.
        if (frameCount < targetProgress) {
            frameCount++;

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.drawImage(ImageLoader.getInstance().getDlLogo(),
                    getWidth() / 2,
                    getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());

            // progress rises by 2 on each paint while it is at most loadStage minus 20, so it
            // trails the loader. For example, with loadStage at 60 it stops at 42: at 40, the test
            // 40 ≤ 40 passes and progress becomes 42; at 42 it fails. progress reaches 80, which
            // is full scale, only once loadStage is at least 98.
            if (progress >= 80) {
                // 声音开关提示
                g.drawImage(ImageLoader.getInstance().getSoundIcons()[0],
                        (getWidth() - ImageLoader.getInstance().getSoundIcons()[0].getWidth()) / 2,
                        getHeight() / 2 - ImageLoader.getInstance().getSoundIcons()[0].getHeight(),
                        0);

                g.drawImage(ImageLoader.getInstance().getSoundIcons()[1],
                        0,
                        getHeight() - ImageLoader.getInstance().getSoundIcons()[1].getHeight(),
                        0);

                g.drawImage(ImageLoader.getInstance().getSoundIcons()[2],
                        getWidth() - ImageLoader.getInstance().getSoundIcons()[2].getWidth(),
                        getHeight() - ImageLoader.getInstance().getSoundIcons()[2].getHeight(),
                        0);

                // The text is drawn in slot 0, at the top-left, in a box 240 pixels wide. The
                // white colour set here is the one drawScrollingText uses.
                g.setColor(255,255,255);
                // 滚动提示文字
                drawScrollingText(0, 0, 0, 240,
                        g, "\u6e29\u99a8\u5c0f\u8d34\u58eb:\u5173\u95ed\u58f0\u97f3,\u5c06\u63d0\u5347\u6e38\u620f\u7684\u6574\u4f53\u6027\u80fd\u54df!");

            } else {
                // 资源未载入完毕时，绘制进度条
                if(progress <= GameImages.loadStage-20) progress += 2;

                // Scales progress from the 0 to 80 range to the width of the loading image. For
                // example, progress 40 with a 160-pixel image gives an 80-pixel bar, and the label
                // below shows 100 * 40 / 80 = 50%.
                int progressWidth = (progress * (ImageLoader.getInstance().getLoadingImage().getWidth())) / 80;

                g.setColor(184, 237, 252);
                g.fillRect((getWidth() - (ImageLoader.getInstance().getLoadingImage().getWidth())) / 2,
                        getHeight() / 2+  70,
                        progressWidth,
                        2);
                g.setColor(63, 205, 248);
                g.fillRect((getWidth() - (ImageLoader.getInstance().getLoadingImage().getWidth())) / 2,
                        getHeight() / 2 + 70+ 4,
                        progressWidth,
                        3);

                g.setColor(255, 255, 0);
                g.drawRect((getWidth() - (ImageLoader.getInstance().getLoadingImage().getWidth())) / 2,
                        getHeight() / 2 + 69,
                        ImageLoader.getInstance().getLoadingImage().getWidth(),
                        8);

                g.drawImage(ImageLoader.getInstance().getHyLogo(),
                        getWidth() / 2,
                        getHeight() / 2 - 20,
                        Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(ImageLoader.getInstance().getLoadingImage(),
                        getWidth() / 2,
                        getHeight() - getHeight()/3,
                        Graphics.HCENTER | Graphics.VCENTER);

                g.setColor(255, 255, 255);
                g.drawString(TutorialText.loadingPrefix + (100 * progress / 80) + "%",
                        (getWidth() - g.getFont().stringWidth(TutorialText.loadingPrefix + (100 * progress / 80) + "%")) / 2,
                        getHeight() - (g.getFont().getHeight() << 1),
                        0);
            }
        }

    }

    // 在给定宽度内绘制文字，超出宽度时横向滚动
    private static void drawScrollingText(int slot, int x, int y, int width, Graphics g, String text) {
        // A change of text (ignoring surrounding spaces), position or width resets the slot. Its
        // font height and text width are measured again, and scrolling restarts from the right
        // edge.
        if (!texts[slot].trim().equals(text.trim()) || textX[slot] != x || textY[slot] != y || boxWidth[slot] != width) {
            texts[slot] = text.trim();
            textX[slot] = x;
            textY[slot] = y;
            boxWidth[slot] = width;
            textHeight[slot] = g.getFont().getHeight();
            scrollOffset[slot] = -boxWidth[slot];
            lastScrollTime[slot] = System.currentTimeMillis();
            textWidth[slot] = g.getFont().stringWidth(texts[slot]);
            if (textWidth[slot] > boxWidth[slot]) {
                needsScroll[slot] = true;
            } else {
                needsScroll[slot] = false;
            }
        }
        if (needsScroll[slot]) {
            // A zero delay advances the text on every call. Otherwise it advances only when at
            // least scrollDelay milliseconds have passed since the last step.
            if (scrollDelay[slot] == 0) {
                scrollOffset[slot] += scrollStep;
                // When the offset reaches the text width, the text has left the box on the left,
                // so it wraps back in from the right. For example, a 240-pixel box and 300-pixel
                // text take (300 + 240) / 3 = 180 steps per pass.
                if (scrollOffset[slot] >= textWidth[slot]) {
                    scrollOffset[slot] = -boxWidth[slot];
                }
            } else {
                scrollTime[slot] = System.currentTimeMillis();
                if (scrollTime[slot] - lastScrollTime[slot] >= scrollDelay[slot]) {
                    lastScrollTime[slot] = scrollTime[slot];
                    scrollOffset[slot] += scrollStep;
                    if (scrollOffset[slot] >= textWidth[slot]) {
                        scrollOffset[slot] = -boxWidth[slot];
                    }
                }
            }
        }
        // The clip is the box plus one pixel on each side, so scrolled text outside the box is not
        // drawn.
        g.setClip(textX[slot] - 1, textY[slot] - 1, boxWidth[slot] + 2, textHeight[slot] + 2);
        if (needsScroll[slot]) {
            g.drawString(texts[slot], textX[slot] - scrollOffset[slot], textY[slot], 0);
        } else {
            // Text that fits within the box is centred in it instead of scrolling.
            g.drawString(texts[slot], textX[slot] + boxWidth[slot] / 2 - textWidth[slot] / 2, textY[slot], 0);
        }
    }

    /**
     * Requests a repaint and waits for it to finish, then sleeps for whatever remains of
     * frameDelay.
     */
    public final void syncFrame() {
        long lastTime = System.currentTimeMillis();

        repaint();
        serviceRepaints();

        long now = System.currentTimeMillis();
        long delta = now - lastTime;

        try {
            if (delta < frameDelay) {
                Thread.sleep(frameDelay - delta);
            }
        } catch (InterruptedException e) {
        }
    }

    protected final void keyPressed(int keyCode) {
        // Key presses are ignored until loading is complete. Either soft key starts the game, the
        // left one storing sound mode 1 and the right one mode 0.
        if (GameImages.loadStage == 100) {
            // 左软键
            if(keyCode == -6){
                SaveData.getInstance().setSoundMode(1);
                game.startGame();
            }

            // 右软键
            if(keyCode == -7){
                SaveData.getInstance().setSoundMode(0);
                game.startGame();
            }
        }
    }
}

/*
 * Loads a sprite's actions from a resource of shorts and animates them against a given image. Each
 * action is a list of frames, and each frame is a source rectangle {x, y, width, height}.
 * setAction picks the list, nextFrame steps through it at the rate set by setFrameDelay, and draw
 * copies the current rectangle centred on the stored position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画精灵
 * 数据文件（DataInputStream 读取，均为 short）：
 *   动作数；每个动作：帧数，每帧为图片上的区域 x, y, 宽, 高
 */
public final class Sprite {
    private Image image;
    private short[][][] actions;
    private int action;
    private int frame;
    private int frameDelay;
    private int delayCount;
    private boolean looping;
    private boolean visible;
    private int posX;
    private int posY;

    public Sprite(String path, Image image) {
        this.image = image;
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
            actions = new short[dis.readShort()][][];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new short[dis.readShort()][4];
                for (int j = 0; j < actions[i].length; j++) {
                    for (int k = 0; k < 4; k++) {
                        actions[i][j][k] = dis.readShort();
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            System.out.println("Sprite.java " + path + " : " + e.getMessage());
        }
    }

    // 切换动作；与当前动作相同时不重新开始
    public final void setAction(int action) {
        if (this.action != action) {
            this.action = action;
            frame = 0;
            delayCount = 0;
        }
    }

    public final void nextFrame() {
        // The frame changes on every frameDelay-th call: with frameDelay 3 it advances on calls 3,
        // 6 and 9, and at 0 or 1 (the default 0 included) it advances on every call.
        if (++delayCount >= frameDelay) {
            delayCount = 0;
            if (frame < actions[action].length - 1) {
                frame++;
            } else if (looping) {
                frame = 0;
            }
        }
    }

    public final void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final int getFrameIndex() {
        return frame;
    }

    public final int getFrameCount() {
        return actions[action].length;
    }

    public final void show(boolean visible) {
        this.visible = visible;
    }

    public final void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosY(int y) {
        posY = y;
    }

    // 以位置为中心绘制当前帧
    public final void draw(Graphics g) {
        // Sprites start hidden, and nothing is drawn until show(true).
        if (visible) {
            short[] f = actions[action][frame];
            g.drawRegion(image, f[0], f[1], f[2], f[3], 0, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}

/*
 * Plays bundled sound resources through the MIDP Mobile Media API. It keeps one Player for each
 * entry of the parallel fileNames, volumes and loopCounts tables. play creates a slot's Player
 * from its resource the first time it is needed, rewinds it and starts it. stopAll and release
 * stop, close and clear every slot, so the next play rebuilds that Player from its stream. Every
 * method is synchronized on the instance, so a playback thread and UI code can share one object.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {

    //加载音乐音效
    private static String[] fileNames = { "bg_audio_0.mid"};
    private static int[] volumes = {50};
    /**
     * -1 asks the Player to loop without end.
     */
    private static int[] loopCounts = {-1};
    /**
     * A null slot means the Player was never created or has been released, and play checks for
     * this before using it.
     */
    private static Player[] players = new Player[fileNames.length];//对应存放创建的音乐或音效

    private synchronized InputStream openStream(int index){

        // The leading slash makes the path absolute within the application's resources. A missing
        // file gives null, which createPlayer reports instead of creating a Player.
        String str = "/sound/" + fileNames[index];
        return Thread.currentThread().getClass().getResourceAsStream(str);
    }

    //创建一个声音
    private synchronized void createPlayer(int index) {
        System.out.println("AudioPlay.java createSound()");
        String contentType = "audio/midi";
        switch (index) {
            case 0: contentType = "audio/midi";  break;
            default: break;
        }

        try {
            InputStream is;
            if ((is = openStream(index)) != null) {
                // The Player is realized and then prefetched so that start has its data ready. The
                // loop count and volume, on the 0 to 100 scale, are set once when the Player is
                // created.
                players[index] = Manager.createPlayer(is, contentType);
                players[index].realize();
                players[index].prefetch();
                players[index].setLoopCount(loopCounts[index]);

                VolumeControl vol;
                if ((vol = (VolumeControl) players[index]
                        .getControl("VolumeControl")) != null) {
                    vol.setLevel(volumes[index]);
                }
            } else {
                System.out.println("AudioPlay.java createSound() [ Error ] : music " + index + " is NULL");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    // 停止所有的音乐声音
    public final synchronized void stopAll() {
        try {
            for (int j = 0; j < players.length; j++) {
                if (players[j] != null) {
                    players[j].stop();
                    players[j].close();
                    // Clearing the slot makes play build a new Player, because a closed Player
                    // can't be started again.
                    players[j] = null;
                }
            }

        } catch (MediaException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    public final synchronized void release(){
        stopAll();
    }

    // 播放声音
    public final synchronized void play(int index) {
        System.out.println("AudioPlay.java playSound(int index)");
        try {
            if(players[index] == null){
                createPlayer(index);
            }
            if (players[index] == null) {
                return;
            }
            // Rewinding to 0 makes every call play from the beginning, even when the Player has
            // been used before.
            players[index].setMediaTime(0);
            players[index].start();
        } catch (MediaException e) {
            System.out.println("AudioPlay.java playSound() [ Error ] : " + e.getMessage());
        }
    }

}

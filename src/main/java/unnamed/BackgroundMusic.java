/*
 * Starts background music from a polling loop on whatever thread runs it. restart and stopPlayback
 * only set a flag or release the shared AudioPlayer. run picks up a pending request within about
 * 100 ms and calls play. The flags are volatile so the loop sees changes made on other threads,
 * and shutdown ends the loop once its current sleep is over.
 */
package unnamed;

public final class BackgroundMusic implements Runnable {

    private volatile boolean running = false;
    private volatile boolean playPending = false;
    private int startPosition = 0;
    private AudioPlayer player = new AudioPlayer();
    private static BackgroundMusic instance;

    public BackgroundMusic() {
        running = true;
    }

    public static BackgroundMusic getInstance() {
        if (instance == null) {
            instance = new BackgroundMusic();
        }
        return instance;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    public synchronized void stopPlayback(){
        playPending = false;
        player.release();
    }

    public synchronized void shutdown(){
        player.stopAll();
        playPending = false;
        running = false;
    }

    /**
     * 重启声音线程的接口，总是从第0首音乐开始播放
     * @param musicIndex  未使用
     */
    public synchronized void restart(int musicIndex) {
        player.release();
        startPosition = 0;
        // startPosition is reset to 0, so track 0 plays whatever index was passed in.
        playPending = true;
    }

    public void run() {
        while (running) {
            long lastTime = System.currentTimeMillis();

            if (playPending) {
                // The flag is cleared before playing, so each request plays only once.
                playPending = false;
                try {
                    player.play(startPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Maintain 100ms "frame rate"
            long now = System.currentTimeMillis();
            long delta = now - lastTime;

            try {
                // The loop sleeps for the rest of the 100 ms cycle. If play took longer than that,
                // the next cycle starts at once.
                if (delta < 100) {
                    Thread.sleep(100 - delta);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}

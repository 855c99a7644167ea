/*
 * Runnable that calls Preloader.init, then obtains the GameImages instance, in that order.
 */
package unnamed;

final class LoaderTask implements Runnable {

    LoaderTask(LoadingCanvas loadingCanvas) {
    }

    public final void run() {
        Preloader.init();

        // 载入游戏资源
        GameImages.getInstance();
    }
}

/*
 * Calls SpriteManager.getInstance() once, for its side effect only, and discards the result.
 */
package unnamed;

final class Preloader {

    // 预先载入精灵，关卡的第一帧不必再读取
    static void init() {
        SpriteManager.getInstance();
    }
}

/*
 * Builds the game's sprites once, on the first getInstance call, from images decoded by
 * SpriteImages. There is one gem sprite, one taskbar sprite and one time-bomb sprite, plus a grid
 * holding a separate gem sprite per board cell. The getters hand out these same shared instances.
 */
package unnamed;

/**
 * 精灵缓存
 * 管理并缓存游戏中使用的图片精灵（Sprite），提供全局访问点
 */
public final class SpriteManager {
    // 核心Sprite对象
    private Sprite taskbarSprite;  // 任务栏
    /**
     * Indexed [column][row] and sized from the MatchGameCanvas board dimensions when the manager
     * is created.
     */
    private Sprite[][] gemSprites = new Sprite[MatchGameCanvas.boardCols][MatchGameCanvas.boardRows];
    private Sprite gemSprite;
    private Sprite timeBoomSprite;

    // 单例实现
    private static SpriteManager instance;
    private SpriteManager() {
        loadSprites();
    }

    public static SpriteManager getInstance() {
        if (instance == null) {
            instance = new SpriteManager();
        }
        return instance;
    }

    // 加载所有Sprite资源
    private void loadSprites() {
        // 初始化各种Sprite，参数包括：资源路径、图片对象
        gemSprite = new Sprite("/spx/gem.sprite", SpriteImages.getInstance().getGemImage());
        taskbarSprite = new Sprite("/spx/taskbar.sprite", SpriteImages.getInstance().getTaskbarImage());
        timeBoomSprite = new Sprite("/spx/timeBoom.sprite", SpriteImages.getInstance().getTimeBoomImage());

        // 初始化二维数组的Sprite实例
        for (int i = 0; i < MatchGameCanvas.boardCols; i++) {
            for (int j = 0; j < MatchGameCanvas.boardRows; j++) {
                // Every cell gets its own Sprite object, all sharing the one gem Image.
                gemSprites[i][j] = new Sprite("/spx/gem.sprite", SpriteImages.getInstance().getGemImage());
            }
        }
    }

    // Getter方法
    public final Sprite getTimerSprite() {
        // Returns the taskbar sprite.
        return taskbarSprite;
    }

    /**
     * Returns the live array, not a copy, so changes made by callers are seen by every other user.
     */
    public final Sprite[][] getCellSprites() {
        return gemSprites;
    }

    public final Sprite getTargetSprite() {
        return gemSprite;
    }

    public final Sprite getBombSprite() {
        return timeBoomSprite;
    }

}

/*
 * Fills two rows of vertical offsets from a 12-step triangle wave.
 */
package unnamed;

/**
 * 浮动碎片横穿屏幕时的上下偏移，两行错开半个周期
 */
final class WaveTable {
    private static final int[] wave = {0, 1, 2, 3, 2, 1, 0, -1, -2, -3, -2, -1};

    // 每行至少 2 * 240 / 3 + 1 项
    static int[][] values = new int[2][2 * 240 / 3 + 1];

    static {
        for (int i = 0; i < values[0].length; i++) {
            values[0][i] = wave[i % wave.length];
            // Shifting by 6 steps starts row 1 half a cycle on, so at i = 3 row 0 gives 3 and row
            // 1 gives -3.
            values[1][i] = wave[(i + wave.length / 2) % wave.length];
        }
    }
}

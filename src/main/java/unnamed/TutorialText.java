/*
 * Holds the game's player-facing text as public static strings and string arrays that other code
 * reads directly. None of them are final, so any of them can be reassigned at run time.
 */
package unnamed;

public final class TutorialText {
	public static String loadingPrefix = "载入中 ";

	public static String helpText = "游戏目标:*在时间用完之前,每种宝石各收集(关卡数+2)个即可过关.*操作方法:*方向键移动光标,确认键选中宝石,再按方向键与相邻的宝石交换,三个相同的宝石连成一线即可消除.*道具:*1键提示,3键炸弹,9键时间炸弹.*#键:新手教学.";
	public static String aboutText = "环球寻宝*版本:1.0.0*一款消除类益智游戏,收集古董,环游世界.*客服电话:0000-1234567";

	public static String[] tutorialSteps = {
		"欢迎来到新手教学!按确认键继续.",
		"这是时间条,时间用完游戏就结束了,消除宝石可以增加时间.",
		"这里显示当前的关卡.",
		"这里显示你的得分.",
		"这是七种宝石的目标,每种收集够(关卡数+2)个即可过关.",
		"方向键移动光标,确认键选中宝石,再按方向键与相邻的宝石交换,三个相同的宝石连成一线就会消除.",
		"三种道具:1键提示可移动的宝石,3键炸弹消除光标周围3x3的宝石,9键时间炸弹增加时间.",
		"消除右下角的目标宝石可以获得额外的分数."
	};

	/**
	 * Index 0 is the treasure-level message, which levels 1, 6, 11 and so on open with. Index 1 is
	 * the ordinary goal message.
	 */
	public static String[] levelStartTexts = {
		"寻宝关卡!把三块宝物碎片移到最底行,收集齐了就能获得古董.",
		"在时间用完之前,每种宝石各收集(关卡数+2)个即可过关."
	};

	public static String[] endingText = {
		"恭喜你通过了全部关卡!",
		"你已经环游了世界,",
		"收集了珍贵的古董.",
		"感谢你的游玩!"
	};

	public static String enterPrompt = "进入新手教学?";
	public static String exitPrompt = "退出新手教学?";
	public static String quitPrompt = "返回主菜单?";
	public static String yesLabel = "是";
	public static String noLabel = "否";
}

/*
 * Holds the fixed Chinese texts for paid SMS purchase prompts and the dialog button labels. Each
 * prompt contains the placeholders [A] for the fee per message, [B] for the message count, [C] for
 * the total, plus [FREE] and a bracketed item name.
 */
package unnamed;

public final class SmsTexts {
	public static String smsPromptFull = "短信点播,您将获取[],信息费 [A] 元/条,[FREE] 共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0000-1234567";
	public static String smsPromptBasic = "短信点播,您将获取[],信息费 [A] 元/条,[FREE] 共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0000-1234567";
	public static String smsPromptCopy = "短信点播,您将获取[],信息费 [A] 元/条,[FREE] 共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0000-1234567";
	public static String smsPromptPaid = "短信点播,您将获取[正式版(开启所有关卡)],信息费 [A] 元/条,[FREE] 共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0000-1234567";
	public static String smsPromptRevive = "短信点播,您将获取[复活],信息费 [A] 元/条,[FREE] 共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0000-1234567";

	public static String freeSmsNotice = "第 1 条免费短信是用来接收免费游戏信息,";
	/**
	 * [A] is the count of messages sent so far and [B] is the count still to send.
	 */
	public static String sentCountNotice = "当前成功发送 [A] 条,还需发送 [B] 条!";
	public static String emptyText = "";

	/**
	 * Both arrays put the accept label first and the decline or back label second.
	 */
	public static final String[] yesNoLabels = { "是", "否" };
	public static final String[] confirmLabels = { "确认", "返回" };
}

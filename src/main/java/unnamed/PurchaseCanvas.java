/*
 * Runs a full-screen SMS purchase flow for one of five items chosen by itemIndex, driven by the
 * integer state that both paint and keyPressed switch on. The constructor reads a resource config
 * and builds the SMSPackInfoVO that every count, prompt and send relies on. keyPressed moves the
 * state from info (0) to confirm (1) to sending (2). SmsSendTask then runs on its own thread and
 * sets success (3) or failure (4). On success, confirm either grants the item once saved progress
 * covers its amount, or returns to state 0 for another message.
 */
package unnamed;

import com.downjoy.j2me.smspack.util.SMSPackInfoReader;
import com.downjoy.j2me.smspack.util.SMSPackInfoVO;
import com.rain.hywl.hqxb.HQXBmainMIDP;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PurchaseCanvas extends GameCanvas {
    /**
     * Screen phase shared by paint and keyPressed: 0 price info, 1 confirmation, 2 sending, 3
     * success, 4 failure; SmsSendTask writes 3 or 4 from its worker thread.
     */
    public int state;
    /**
     * Amount each item index needs; paint and keyPressed both divide it by smsInfo.c() to get a
     * message count, so with a divisor of 2, item 1 needs 4 / 2 = 2.
     */
    private int item0Count = 2;
    private int item1Count = 4;
    private int item2Count = 2;
    private int item3Count = 4;
    private int item4Count = 2;

    /**
     * Chooses which of the five items the screen handles; nothing in this class assigns it, and a
     * value outside 0–4 leaves the prompt empty, the amount zero and the confirm and back keys
     * without effect.
     */
    public int itemIndex;

    private SMSPackInfoVO smsInfo;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set true the first time a send goes through the e()/d() route and never cleared here, so
     * later confirms take the other route; paint also counts that pending message as already sent.
     */
    private boolean purchasing = false;
    private long frameDelay = 20L;

    public PurchaseCanvas() {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        super.setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Shares the measured size with the static Screen helper before any painting happens.
        Screen.setScreenSize(screenWidth, screenHeight);
        InputStream resourceStream = null;
        byte[] configBytes = null;

        // The config holds two comma-separated values; defaults are used if it cannot be read.
        String[] configParts;
        try {
            resourceStream = getClass().getResourceAsStream("/bf_dl_config.ini");
            // Sizes the buffer from available() and fills it with a single read, then decodes with
            // the platform default charset.
            configBytes = new byte[resourceStream.available()];
            resourceStream.read(configBytes);
            final String configText = new String(configBytes);
            configParts = TextPager.split(configText, ",");
        } catch (final IOException e2) {
            // Fallback pair used when reading fails, so configParts has two entries on this path.
            configParts = new String[]{"00", "000"};
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (final IOException e3) {
                e3.printStackTrace();
            }
        }
        // The two config values and fixed strings go into SMSPackInfoReader.a; the resulting
        // smsInfo feeds every count, prompt and send in the class.
        smsInfo = SMSPackInfoReader.a("124", "006", configParts[0], configParts[1], "2");
        // paint appends this text after the count notice on the info screen.
        SmsTexts.emptyText = smsInfo.f();
    }

    /**
     * Sends on a new thread so the key handler returns at once and paint can show the sending
     * screen while the connection opens; the task later sets state to 3 or 4.
     */
    private void startSend(final String address, final String text, final boolean addCoins) {
        new Thread(new SmsSendTask(this, address, text, addCoins)).start();
    }

    // Builds the message but never calls send(); success only means the connection opened.
    private static boolean sendSms(final String value, final String payloadText) {
        final String string = new StringBuffer().append("sms://").append(value).toString();
        try {
            final MessageConnection connection = (MessageConnection) Connector.open(string);
            final TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(string);
            message.setPayloadText(payloadText);
            connection.close();
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        Screen.clearScreen(graphics);
        switch (state) {
            case 0: {
                String s = "";
                int value = 0;
                switch (itemIndex) {
                    case 0: {
                        s = new StringBuffer().append(SmsTexts.smsPromptFull).append("**").toString();
                        value = item0Count;
                        break;
                    }
                    case 1: {
                        s = new StringBuffer().append(SmsTexts.smsPromptBasic).append("**").toString();
                        value = item1Count;
                        break;
                    }
                    case 2: {
                        s = new StringBuffer().append(SmsTexts.smsPromptCopy).append("**").toString();
                        value = item2Count;
                        break;
                    }
                    case 3: {
                        s = new StringBuffer().append(SmsTexts.smsPromptPaid).append("**").toString();
                        value = item3Count;
                        break;
                    }
                    case 4: {
                        s = new StringBuffer().append(SmsTexts.smsPromptRevive).append("**").toString();
                        value = item4Count;
                        break;
                    }
                }
                String format = new StringBuffer().append(SmsTexts.sentCountNotice).append("**").toString();
                final String emptyText = SmsTexts.emptyText;
                // Messages needed and messages already covered by saved progress, both in units of
                // smsInfo.c(); for example amount 4, progress 2 and divisor 2 give 2 needed and 1
                // sent.
                int totalCount = value / smsInfo.c();
                int sentCount = SaveData.getInstance().getProgress() / smsInfo.c();
                // Fills [A] with the divisor and [C] with the raw amount; [B] and [FREE] depend on
                // the branch below.
                String replace = Screen.pager.replace(s, "[A]", String.valueOf(smsInfo.c()));
                String text = Screen.pager.replace(replace, "[C]", String.valueOf(value));
                String text2, text3;
                // When both e() and d() are set, one extra message is added to the total and to
                // [B], the free-message notice replaces [FREE], and a purchase in flight counts as
                // sent; with the example above and purchasing set, the notice shows 2 sent and 3 -
                // 2 = 1 left.
                if (smsInfo.e() != null && smsInfo.d() != null) {
                    if (purchasing) {
                        sentCount++;
                    }
                    totalCount++;
                    format = Screen.pager.replace(format, "[A]", new StringBuffer().append(sentCount).toString());
                    format = Screen.pager.replace(format, "[B]", new StringBuffer().append(totalCount - sentCount).toString());
                    text2 = Screen.pager.replace(text, "[B]", String.valueOf(value / smsInfo.c() + 1));
                    text2 = Screen.pager.replace(text2, "[FREE]", SmsTexts.freeSmsNotice);
                } else {
                    format = Screen.pager.replace(format, "[A]", new StringBuffer().append(sentCount).toString());
                    format = Screen.pager.replace(format, "[B]", new StringBuffer().append(totalCount - sentCount).toString());
                    text2 = Screen.pager.replace(text, "[FREE]", "");
                    text2 = Screen.pager.replace(text2, "[B]", String.valueOf(value / smsInfo.c()));
                }
                // Final text is the item prompt, then the count notice, then SmsTexts.emptyText.
                text3 = new StringBuffer().append(text2).append(format).append(emptyText).toString();
                graphics.setColor(255, 255, 255);
                // The height leaves one font line free at the bottom for the labels drawn next.
                Screen.pager.drawWrappedText(graphics, text3, 5, 5, screenWidth - 10, screenHeight - 15 - graphics.getFont().getHeight(), 3, 0);
                // Left and right labels sit near the bottom-left and bottom-right corners.
                TextPager.drawOutlinedText(graphics, SmsTexts.confirmLabels[0], 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                TextPager.drawOutlinedText(graphics, SmsTexts.confirmLabels[1], screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            }
            case 1: {
                graphics.setColor(255, 255, 255);
                Screen.pager.drawWrappedText(graphics, "确认购买,是否继续?", 5, 5, screenWidth - 10, screenHeight - 15 - graphics.getFont().getHeight(), 3, 0);
                TextPager.drawOutlinedText(graphics, SmsTexts.yesNoLabels[0], 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                TextPager.drawOutlinedText(graphics, SmsTexts.yesNoLabels[1], screenWidth - 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            }
            case 2: {
                graphics.setColor(255, 255, 255);
                Screen.pager.drawWrappedText(graphics, "正在发送,请稍后.....", 5, 5, screenWidth - 10, screenHeight - 15 - graphics.getFont().getHeight(), 3, 0);
                break;
            }
            case 3: {
                graphics.setColor(255, 255, 255);
                Screen.pager.drawWrappedText(graphics, "恭喜,购买成功!", 5, 5, screenWidth - 10, screenHeight - 15 - graphics.getFont().getHeight(), 3, 0);
                TextPager.drawOutlinedText(graphics, SmsTexts.confirmLabels[0], 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                break;
            }
            case 4: {
                graphics.setColor(255, 255, 255);
                Screen.pager.drawWrappedText(graphics, "对不起,购买失败!", 5, 5, screenWidth - 10, screenHeight - 15 - graphics.getFont().getHeight(), 3, 0);
                TextPager.drawOutlinedText(graphics, SmsTexts.confirmLabels[0], 5, screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                break;
            }
        }
    }

    @Override
    protected final void keyPressed(final int keyCode) {
        switch (state) {
            case 0: {
                if (keyCode == -6) {
                    state = 1;
                }
                if (keyCode == -7) {
                    handleBack();
                }
                // -1 and -2 page the wrapped info text back and forward.
                if (keyCode == -1) {
                    Screen.pager.advancePage(0, -1);
                }
                else if (keyCode == -2) {
                    Screen.pager.advancePage(0, 1);
                }
                break;
            }
            case 1: {
                if (keyCode == -6) {
                    state = 2;
                    // The first confirm with both e() and d() set sends through that pair with
                    // addCoins true, so progress stays unchanged; any later confirm, or one
                    // without that pair, sends b()/a() with addCoins false, and the task adds one
                    // divisor of progress on success.
                    if (smsInfo.e() != null && smsInfo.d() != null && !purchasing) {
                        purchasing = true;
                        startSend(smsInfo.e(), smsInfo.d(), true);
                    }
                    else {
                        startSend(smsInfo.b(), smsInfo.a(), false);
                    }
                }
                else if (keyCode == -7) {
                    handleBack();
                }
                break;
            }
            case 2: {
                break;
            }
            // After a success, confirm checks whether saved progress now covers the item: with
            // amount 4 and divisor 2 two messages are needed, so after one b()/a() send (progress
            // 2, sent 1) the screen returns to state 0 for another.
            case 3: {
                if (keyCode == -6) {
                    switch (itemIndex) {
                        case 0: {
                            final int needed = item0Count / smsInfo.c();
                            final int sent = SaveData.getInstance().getProgress() / smsInfo.c();
                            if (sent - needed >= 0) {
                                // For items 0–2 a covering progress is only reset, and the state
                                // stays at 3.
                                SaveData.getInstance().setProgress(0);
                            }
                            else {
                                state = 0;
                            }
                            break;
                        }
                        case 1: {
                            final int needed = item1Count / smsInfo.c();
                            final int sent = SaveData.getInstance().getProgress() / smsInfo.c();
                            if (sent - needed >= 0) {
                                SaveData.getInstance().setProgress(0);
                            }
                            else {
                                state = 0;
                            }
                            break;
                        }
                        case 2: {
                            final int needed = item2Count / smsInfo.c();
                            final int sent = SaveData.getInstance().getProgress() / smsInfo.c();
                            if (sent - needed >= 0) {
                                SaveData.getInstance().setProgress(0);
                            }
                            else {
                                state = 0;
                            }
                            break;
                        }
                        case 3: {
                            final int needed = item3Count / smsInfo.c();
                            final int sent = SaveData.getInstance().getProgress() / smsInfo.c();
                            if (sent - needed >= 0) {
                                SaveData.getInstance().setProgress(0);
                                // Item 3 resets progress, stores level 2, calls startLevel(false)
                                // and shows the game.
                                SaveData.getInstance().setLevel(2);
                                HQXBmainMIDP.canvas.game.startLevel(false);
                                HQXBmainMIDP.canvas.showGame();
                            }
                            else {
                                state = 0;
                            }
                            break;
                        }
                        case 4: {
                            final int needed = item4Count / smsInfo.c();
                            final int sent = SaveData.getInstance().getProgress() / smsInfo.c();
                            if (sent - needed >= 0) {
                                SaveData.getInstance().setProgress(0);
                                // Item 4 refills the timer to its limit and clears the failed flag
                                // before returning to the game.
                                HQXBmainMIDP.canvas.game.timeLeft = HQXBmainMIDP.canvas.game.timeLimit;
                                HQXBmainMIDP.canvas.game.levelFailed = false;
                                HQXBmainMIDP.canvas.showGame();
                            }
                            else {
                                state = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 4: {
                // From the failure screen, confirm behaves like backing out.
                if (keyCode == -6) {
                    handleBack();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Leaves the purchase without buying: items 0–2 do nothing, item 3 resets to the title and
     * then, by falling through, also shows the game, and item 4 only shows the game.
     */
    private void handleBack() {
        switch (itemIndex) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                MatchGameCanvas.resetToTitle();
            }
            // falls through
            case 4: {
                HQXBmainMIDP.canvas.showGame();
                break;
            }
        }
    }

    /**
     * serviceRepaints makes the paint finish before timing, then the thread sleeps the rest of
     * frameDelay; an 8 ms paint sleeps 12 ms, and a paint of 20 ms or more does not sleep.
     */
    public final void waitFrame() {
        final long currentTimeMillis = System.currentTimeMillis();
        this.repaint();
        this.serviceRepaints();
        final long elapsed = System.currentTimeMillis() - currentTimeMillis;
        try {
            if (elapsed < frameDelay) {
                Thread.sleep(frameDelay - elapsed);
            }
        } catch (InterruptedException ex) {
        }
    }

    static boolean sendSmsFrom(final PurchaseCanvas canvas, final String value, final String payloadText) {
        return sendSms(value, payloadText);
    }

    /**
     * Lets SmsSendTask read the private smsInfo for its progress step.
     */
    static SMSPackInfoVO getSmsInfo(final PurchaseCanvas canvas) {
        return canvas.smsInfo;
    }
}

/*
 * Tests the two SMS purchases: the full version offered at the end of level 3 and the revive
 * offered when the time runs out. Each test plays until a PurchaseCanvas shows, confirms with two
 * left soft presses, and waits for the state the send leaves, then checks where play goes and what
 * SaveData and GameConfig hold. Without a registered connector the send ends in state 4. After
 * registerSms with the proxy from opening it ends in state 3. The phone is stopped after every
 * test, so each one starts from a fresh start.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.microedition.io.ConnectorDelegate;

/** The full version after level 3 and the revive when the time runs out, both bought by SMS. */
class PurchaseTest {

    /**
     * Stops the phone so the next test's start and any registered SMS connector do not carry over.
     */
    @AfterEach
    void stopPhone() throws Exception {
        stop();
    }

    /** An sms connection that opens; registered only by these tests, so that a send succeeds. */
    @SuppressWarnings("unchecked")
    private static <T> T opening(Class<T> type) {
        // Builds a dynamic proxy for any interface, so ConnectorDelegate, MessageConnection and
        // TextMessage need no hand-written classes.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // open yields a connection proxy and newMessage yields a message proxy, so the chain
            // from connector to connection to message never meets null. equals and hashCode go by
            // identity. Every other method returns null, which serves void methods and object
            // results.
            switch (method.getName()) {
                case "open":
                    return opening(MessageConnection.class);
                case "newMessage":
                    return opening(TextMessage.class);
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return null;
            }
        });
    }

    private static PurchaseCanvas purchase(int item) throws InterruptedException {
        // itemIndex tells which purchase is shown: 3 is the full version after level 3 and 4 is
        // the revive, as the tests use them.
        until("the purchase screen", () -> current() instanceof PurchaseCanvas);
        PurchaseCanvas purchase = (PurchaseCanvas) current();
        assertEquals(item, purchase.itemIndex);
        return purchase;
    }

    private static String shownText() throws InterruptedException {
        // The pause gives the screen time to lay out its text before the first page text of
        // Screen.pager is read by reflection.
        Thread.sleep(100);
        return ((String[]) get(Screen.pager, "texts"))[0];
    }

    /** Confirms twice, then waits for the send's answer. */
    private static void buy(PurchaseCanvas purchase, int answer) throws InterruptedException {
        // State 0 is the price page; two left soft presses confirm it, and the wait then ends on
        // the state the send leaves.
        until("the price", () -> purchase.state == 0);
        press(LEFT_SOFT, LEFT_SOFT);
        until("the send's answer", () -> purchase.state == answer);
    }

    private static PurchaseCanvas endLevelThree() throws InterruptedException {
        MatchGameCanvas game = play(3);
        // Overwrites every gem goal of level 3 with 5, after which the purchase for item 3 must
        // follow.
        Arrays.fill((int[]) get(game, "gemGoals"), 5);
        return purchase(3);
    }

    @Test
    void theFullVersionAfterLevelThreeIsRefusedWithoutSmsAndLeadsToTheTitle() throws Exception {
        PurchaseCanvas purchase = endLevelThree();
        // The text is checked for the item's name, the price of one message, a total of two
        // messages, and none sent yet.
        String text = shownText();
        assertTrue(text.contains("正式版"), text);
        assertTrue(text.contains("信息费 2 元/条"), text);
        assertTrue(text.contains("共 2 条,合计 4 元"), text);
        assertTrue(text.contains("当前成功发送 0 条,还需发送 2 条"), text);
        // With no connector registered the send ends in state 4. The next press then returns to
        // screenState 1 with level and progress unchanged.
        buy(purchase, 4);
        press(LEFT_SOFT);
        until("the game", () -> current() instanceof MatchGameCanvas);
        assertEquals(1, (int) get(MatchGameCanvas.class, "screenState"));
        assertEquals(0, SaveData.getInstance().getLevel());
        assertEquals(3, GameConfig.getInstance().getProgress());
    }

    @Test
    void theFullVersionTakesTwoMessagesThenLevelFourStarts() throws Exception {
        registerSms(opening(ConnectorDelegate.class));
        PurchaseCanvas purchase = endLevelThree();
        // One accepted message is not enough: SaveData progress becomes 2 and the screen returns
        // to state 0 showing one sent and one still needed.
        buy(purchase, 3);
        assertEquals(2, SaveData.getInstance().getProgress());
        press(LEFT_SOFT);
        assertEquals(0, purchase.state);
        assertTrue(shownText().contains("当前成功发送 1 条,还需发送 1 条"));
        buy(purchase, 3);
        press(LEFT_SOFT);
        until("the game", () -> current() instanceof MatchGameCanvas);
        // After the second message, SaveData holds level 2 with progress 0 and play resumes at
        // level 4.
        assertEquals(2, SaveData.getInstance().getLevel());
        assertEquals(0, SaveData.getInstance().getProgress());
        assertEquals(4, (int) get(game(), "level"));
        assertEquals(4, GameConfig.getInstance().getProgress());
    }

    @Test
    void timeOutOffersARevivalThenTheGameOverScreenRestartsOrGoesToTheTitle() throws Exception {
        MatchGameCanvas game = play(2);
        // Leaving one second of time makes the countdown run out and offer the revive, item 4,
        // which costs a single message.
        game.timeLeft = 1;
        PurchaseCanvas revive = purchase(4);
        assertTrue(shownText().contains("共 1 条,合计 2 元"));
        buy(revive, 4);
        press(LEFT_SOFT);
        // The refused revive leads to the game over screen. The left soft there restarts with
        // level 1, a full 120, and the first level start text, which FIRE closes.
        until("the game over screen", () -> current() == game && (Boolean) get(game, "timeUp"));
        press(LEFT_SOFT);
        assertEquals(1, (int) get(game, "level"));
        assertEquals(120, game.timeLeft);
        until("the start message", () -> TutorialText.levelStartTexts[0].equals(get(game, "messageText")));
        press(FIRE);

        game.timeLeft = 1;
        buy(purchase(4), 4);
        press(LEFT_SOFT);
        until("the game over screen", () -> current() == game && (Boolean) get(game, "timeUp"));
        // The second run out takes the right soft instead, which leads to screenState 1.
        press(RIGHT_SOFT);
        assertEquals(1, (int) get(MatchGameCanvas.class, "screenState"));
    }

    @Test
    void aPaidRevivalFillsTheTimeAndPlayGoesOn() throws Exception {
        registerSms(opening(ConnectorDelegate.class));
        MatchGameCanvas game = play(2);
        game.timeLeft = 1;
        buy(purchase(4), 3);
        press(LEFT_SOFT);
        until("the game", () -> current() == game);
        // The paid revive refills timeLeft to timeLimit and clears levelFailed on the same level.
        assertEquals(game.timeLimit, game.timeLeft);
        assertFalse(game.levelFailed);
        assertEquals(2, (int) get(game, "level"));
        // The pause lets the game run on, showing that the time does not run out again and play
        // stays at screenState 2.
        Thread.sleep(300);
        assertFalse((Boolean) get(game, "timeUp"));
        assertEquals(2, (int) get(MatchGameCanvas.class, "screenState"));
    }
}

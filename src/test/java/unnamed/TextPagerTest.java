/*
 * Unit-tests TextPager's split and replace, which need no phone, and its wrapping and paging,
 * which start the phone to get a Graphics and its font.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** The text helpers that the purchase screen and its config rest on. */
class TextPagerTest {

    @Test
    void splitKeepsEmptySegmentsAndLongDelimiters() {
        // Empty leading and trailing segments are kept. Input without the delimiter comes back
        // whole, and a delimiter may be several characters long.
        assertArrayEquals(new String[] {"00", "000"}, TextPager.split("00,000", ","));
        assertArrayEquals(new String[] {"", "a", ""}, TextPager.split(",a,", ","));
        assertArrayEquals(new String[] {"abc"}, TextPager.split("abc", ","));
        assertArrayEquals(new String[] {"a", "b"}, TextPager.split("a<>b", "<>"));
    }

    @Test
    void replaceChangesEveryOccurrenceOnce() {
        TextPager pager = new TextPager();
        assertEquals("2 元, 2 元", pager.replace("[A] 元, [A] 元", "[A]", "2"));
        // The replacement is not searched again, so a value that contains the key appears once
        // instead of growing. A missing key leaves the text unchanged.
        assertEquals("[B][B]", pager.replace("[B]", "[B]", "[B][B]"));
        assertEquals("共 条", pager.replace("共 条", "[B]", "2"));
    }

    @Test
    void wrappedTextBreaksAtStarsAndWidthAndPagesRoundTheEnd() throws Exception {
        start(false);
        try {
            until("the phone", () -> current() != null);
            Graphics graphics = Image.createImage(240, 320).getGraphics();
            int lineHeight = graphics.getFont().getHeight();
            StringBuilder text = new StringBuilder();
            for (int line = 0; line < 19; line++) {
                text.append("line ").append(line).append('*');
            }
            text.append("a last line wider than the box, so that it breaks in two");
            TextPager pager = new TextPager();
            // Nineteen lines end at a star and the last, wider than 200, breaks in two, giving 21
            // lines in slot 0. A box five line heights tall splits them into 6 pages.
            pager.drawWrappedText(graphics, text.toString(), 5, 5, 200, 5 * lineHeight, 3, 0);
            assertEquals(21, ((String[][]) get(pager, "wrappedLines"))[0].length);
            assertEquals(6, ((int[]) get(pager, "pageCounts"))[0]);
            for (int page = 1; page < 6; page++) {
                // Paging forward from page 0 returns false for pages 1 to 5. The sixth step wraps
                // to page 0 and returns true, and a step back from page 0 wraps to page 5 with
                // false.
                assertFalse(pager.advancePage(0, 1));
            }
            assertTrue(pager.advancePage(0, 1));
            assertEquals(0, ((int[]) get(pager, "currentPage"))[0]);
            assertFalse(pager.advancePage(0, -1));
            assertEquals(5, ((int[]) get(pager, "currentPage"))[0]);

            pager.drawWrappedText(graphics, "one*two", 5, 5, 200, lineHeight, 3, 0);
            // A box one line tall holds a single line, so the two lines of "one*two" take two
            // pages.
            assertEquals(2, ((int[]) get(pager, "pageCounts"))[0]);
        } finally {
            stop();
        }
    }
}

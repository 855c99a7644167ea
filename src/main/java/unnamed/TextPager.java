/*
 * Lays text out into pages and draws them. drawWrappedText wraps trimmed text to a width, splits
 * the lines into pages that fit a height, and caches the result in per-slot arrays. It then draws
 * the current page, centred, with a scroll bar when there is more than one page. advancePage moves
 * the cached page index that the next draw reads, so the text must be drawn once before paging
 * means anything. Static split and drawOutlinedText, and the instance method replace, are
 * independent string and drawing helpers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
    /**
     * Holds the trimmed text last laid out for each slot, which serves as the cache key; the empty
     * strings give the first comparison a value.
     */
    private String[] texts = new String[]{"", "", "", "", ""};
    /**
     * Serves as the write index into wrappedLines while layout runs, and afterwards holds the line
     * count.
     */
    private int[] lineCounts;
    private int[] linesPerPage;
    private int[] pageCounts;
    private String[][] wrappedLines;
    /**
     * Zero-based page index, reset to 0 on each new layout and changed by advancePage.
     */
    private int[] currentPage;
    /**
     * textX through textHeight store the geometry of the last layout and are compared against the
     * new geometry to decide whether to lay the text out again.
     */
    private int[] textX;
    private int[] textY;
    private int[] textWidth;
    private int[] textHeight;
    private int[] slotIndexes;
    private int[] slotCounts;
    private int[] slotOffsets;
    private int[] slotLimits;
    private int[] slotTotals;
    private int[] slotStates;
    private int scrollBarWidth = 5;

    public TextPager() {
        this.lineCounts = new int[5];
        this.linesPerPage = new int[5];
        this.pageCounts = new int[5];
        this.wrappedLines = new String[5][];
        this.currentPage = new int[5];
        this.textX = new int[5];
        this.textY = new int[5];
        this.textWidth = new int[5];
        this.textHeight = new int[5];
        this.slotIndexes = new int[5];
        this.slotCounts = new int[5];
        this.slotOffsets = new int[5];
        this.slotLimits = new int[5];
        this.slotTotals = new int[5];
        this.slotStates = new int[5];
    }

    /**
     * Splits at every occurrence of the delimiter and keeps empty segments; for example, "a,,b"
     * gives ["a","","b"], "a," gives ["a",""], and "" gives [""].
     */
    public static String[] split(final String value, final String delimiter) {
        final Vector<String> segments = new Vector<>();
        final int length = delimiter.length();
        int index = 0;
        while (value.indexOf(delimiter, index) >= index) {
            final int beginIndex = value.indexOf(delimiter, index);
            if (beginIndex == index) {
                segments.addElement("");
            } else {
                segments.addElement(value.substring(index, beginIndex));
            }
            index = beginIndex + length;
        }
        // Adds the tail after the last delimiter, or an empty segment when the value ends with the
        // delimiter.
        if (index < value.length()) {
            segments.addElement(value.substring(index));
        } else {
            segments.addElement("");
        }
        final String[] array = new String[segments.size()];
        segments.copyInto(array);
        return array;
    }

    /**
     * Splits around each occurrence of target and joins the pieces with replacement, so
     * replace("a-b-c", "-", "+") gives "a+b+c".
     */
    public final String replace(String string, final String target, final String replacement) {
        final Vector<String> segments = new Vector<>();
        while (string.indexOf(target) != -1) {
            final String segment = string.substring(0, string.indexOf(target));
            string = string.substring(string.indexOf(target) + target.length());
            segments.addElement(segment);
        }
        segments.addElement(string);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < segments.size(); ++i) {
            sb.append(segments.elementAt(i));
            if (i != segments.size() - 1) {
                sb.append(replacement);
            }
        }
        return sb.toString();
    }

    /**
     * Draws the string eight times in the outline colour, each copy offset by one pixel in every
     * direction, then draws it once in the main colour on top, all with the same anchor.
     */
    public static void drawOutlinedText(final Graphics graphics, final String s, final int x, final int y, final int red, final int green, final int blue, final int outlineRed, final int outlineGreen, final int outlineBlue, int anchor) {
        graphics.setColor(outlineRed, outlineGreen, outlineBlue);
        graphics.drawString(s, x - 1, y - 1, anchor);
        graphics.drawString(s, x, y - 1, anchor);
        graphics.drawString(s, x + 1, y - 1, anchor);
        graphics.drawString(s, x + 1, y, anchor);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.drawString(s, x, y + 1, anchor);
        graphics.drawString(s, x - 1, y + 1, anchor);
        graphics.drawString(s, x - 1, y, anchor);
        graphics.setColor(red, green, blue);
        graphics.drawString(s, x, y, anchor);
    }

    // Position, options and slot are fixed; '*' in the text forces a line break.
    public final void drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int w, final int h, final int flags, final int index) {
        final int slot = 0;
        // Bit 1 turns on centring and bit 2 turns on the scroll bar, so 3 enables both.
        final int options = 3;
        boolean drawCentered = false;
        final boolean scrollable = false;
        if ((options & 0x1) != 0x0) {
            drawCentered = true;
        }
        boolean drawScrollbar = scrollable;
        if ((options & 0x2) != 0x0) {
            drawScrollbar = true;
        }
        int drawX = 5;
        int drawY = 5;
        int resolvedWidth = w;
        int resolvedHeight = h;
        // The scroll bar takes its width from the text column; with w 100, lines wrap at 95 and
        // the bar starts at x 5 + 95 = 100.
        if (drawScrollbar) {
            resolvedWidth -= this.scrollBarWidth;
        }
        // The text is laid out again only when the trimmed text or the geometry changes; otherwise
        // the cached lines and the current page survive between frames.
        if (!this.texts[slot].trim().equals(text.trim()) || this.textX[slot] != drawX || this.textY[slot] != drawY || this.textWidth[slot] != resolvedWidth || this.textHeight[slot] != resolvedHeight) {
            this.textX[slot] = drawX;
            this.textY[slot] = drawY;
            this.textWidth[slot] = resolvedWidth;
            this.textHeight[slot] = resolvedHeight;
            this.lineCounts[slot] = 0;
            this.linesPerPage[slot] = 0;
            this.pageCounts[slot] = 0;
            this.currentPage[slot] = 0;
            this.texts[slot] = text.trim();
            // First pass counts the lines, second pass fills them in.
            int beginIndex = 0;
            // If three characters fit the width, "abcdefg" breaks at 'd' and at 'g' and ends on
            // the last character, giving 3 lines: "abc", "def", "g".
            for (int pos = 0; pos < this.texts[slot].length(); ++pos) {
                if (this.texts[slot].charAt(pos) == '*') {
                    beginIndex = pos + 1;
                    ++this.lineCounts[slot];
                }
                else {
                    // The measured substring includes the character at pos, so a character that
                    // overflows starts the next line instead of ending this one.
                    if (graphics.getFont().stringWidth(this.texts[slot].substring(beginIndex, pos + 1)) > this.textWidth[slot]) {
                        beginIndex = pos;
                        ++this.lineCounts[slot];
                    }
                    if (pos == this.texts[slot].length() - 1) {
                        ++this.lineCounts[slot];
                    }
                }
            }
            // Both passes use the same break rules, so the second pass fills exactly the number of
            // slots the first pass counted.
            this.wrappedLines[slot] = new String[this.lineCounts[slot]];
            this.lineCounts[slot] = 0;
            int beginIndex2 = 0;
            for (int pos = 0; pos < this.texts[slot].length(); ++pos) {
                if (this.texts[slot].charAt(pos) == '*') {
                    this.wrappedLines[slot][this.lineCounts[slot]] = this.texts[slot].substring(beginIndex2, pos);
                    beginIndex2 = pos + 1;
                    ++this.lineCounts[slot];
                }
                else {
                    if (graphics.getFont().stringWidth(this.texts[slot].substring(beginIndex2, pos + 1)) > this.textWidth[slot]) {
                        this.wrappedLines[slot][this.lineCounts[slot]] = this.texts[slot].substring(beginIndex2, pos);
                        beginIndex2 = pos;
                        ++this.lineCounts[slot];
                    }
                    if (pos == this.texts[slot].length() - 1) {
                        this.wrappedLines[slot][this.lineCounts[slot]] = this.texts[slot].substring(beginIndex2);
                        ++this.lineCounts[slot];
                    }
                }
            }
            // With a height of 100 and a font 12 high, 100 / 12 = 8, minus 1 is 7, and the
            // remainder of 4 adds 1 back to give 8; a height of 96 fits exactly and gives 7.
            this.linesPerPage[slot] = this.textHeight[slot] / graphics.getFont().getHeight();
            --this.linesPerPage[slot];
            if (this.textHeight[slot] % graphics.getFont().getHeight() != 0) {
                ++this.linesPerPage[slot];
            }
            if (this.linesPerPage[slot] < 1) {
                this.linesPerPage[slot] = 1;
            }
            // This is the ceiling of lines / linesPerPage; for example, 17 lines at 8 per page
            // gives 2 plus 1, so 3 pages.
            this.pageCounts[slot] = this.wrappedLines[slot].length / this.linesPerPage[slot];
            if (this.wrappedLines[slot].length % this.linesPerPage[slot] != 0) {
                ++this.pageCounts[slot];
            }
        }
        if (this.wrappedLines[slot] != null) {
            for (int j = 0; j < this.linesPerPage[slot]; ++j) {
                // The last page can be partly filled, so rows past the end of wrappedLines are
                // skipped.
                if (this.currentPage[slot] * this.linesPerPage[slot] + j < this.wrappedLines[slot].length) {
                    if (drawCentered) {
                        // Each line is shifted right by half the width left over in the text
                        // column.
                        graphics.drawString(this.wrappedLines[slot][this.currentPage[slot] * this.linesPerPage[slot] + j], this.textX[slot] + (this.textWidth[slot] - graphics.getFont().stringWidth(this.wrappedLines[slot][this.currentPage[slot] * this.linesPerPage[slot] + j])) / 2, this.textY[slot] + j * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        graphics.drawString(this.wrappedLines[slot][this.currentPage[slot] * this.linesPerPage[slot] + j], this.textX[slot], this.textY[slot] + j * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        if (drawScrollbar) {
            if (this.pageCounts[slot] > 1) {
                graphics.drawRect(this.textX[slot] + this.textWidth[slot], this.textY[slot], this.scrollBarWidth, this.textHeight[slot]);
                // The thumb marks the current page; with a height of 100 and 3 pages it is 33 + 1
                // = 34 tall, and on page 1 it starts 33 pixels below textY.
                graphics.fillRect(this.textX[slot] + this.textWidth[slot], this.textY[slot] + this.currentPage[slot] * this.textHeight[slot] / this.pageCounts[slot], this.scrollBarWidth, this.textHeight[slot] / this.pageCounts[slot] + this.textHeight[slot] % this.pageCounts[slot]);
            }
        }
    }

    // Always pages slot 0; returns true when it wraps past the last page.
    public final boolean advancePage(final int slot, final int delta) {
        // With 3 pages, moving forward from page 2 wraps to 0 and returns true; if no layout has
        // happened, pageCounts is 0, so any non-negative delta resets to 0 and returns true.
        this.currentPage[0] += delta;
        if (this.currentPage[0] >= this.pageCounts[0]) {
            this.currentPage[0] = 0;
            return true;
        }
        // An underflow jumps to the last page instead of wrapping by modulo, so page 0 with a
        // delta of -5 lands on page 2 of 3.
        if (this.currentPage[0] < 0) {
            this.currentPage[0] = this.pageCounts[0] - 1;
        }
        return false;
    }
}

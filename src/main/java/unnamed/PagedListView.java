/*
 * Stores every message line added through addPage in one flat vector and also records each added
 * batch as a page. paint draws rows from a scroll offset, highlights the rows of the current page
 * and, once the rows overflow, adds a scrollbar. scrollPage moves the current page on UP and DOWN,
 * and each later paint moves the offset one row toward showing that page in full. The scroll
 * offset and the scrollbar flag persist from one paint to the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;

/**
 * Renders a list of message lines split into pages, highlighting the
 * current page and showing a scrollbar when needed.
 */
public final class PagedListView {

    private Vector pages = new Vector();
    private int currentPageIndex = 0;
    private int pageCount = 0;
    /**
     * Starts at 70. addPage recomputes it only while it is above 20, so once it falls to 20 or
     * below it stays fixed.
     */
    private int thumbHeight = 70;
    private final int rowHeight = FontProvider.getFont().lineHeight() + 2;
    private Vector messages;
    private boolean scrollbarShown = false;
    private boolean hasNextPage = false;
    /**
     * firstVisible is the index of the first message drawn, kept between paints; bottomEdge is the
     * y limit at which rows stop being drawn.
     */
    private int firstVisible = 0, bottomEdge;
    private int x, y, width, height;
    private int visibleRowCount;
    private int itemCount = 0;
    private int scrollBarX;
    private int itemWidth;
    private int thumbTravel;

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * With y = 0, h = 200 and a row height of 14, bottomEdge is 186 and visibleRowCount is 196 /
     * 14 - 1 = 13.
     */
    public PagedListView(int x, int y, int w, int h) {
        this.x = 2 + 1;
        this.y = y;
        this.width = w;
        this.height = h;
        messages = new Vector();
        this.itemWidth = w - 6 - 3;
        bottomEdge = y + h - 4 - 10;
        visibleRowCount = (h - 4) / rowHeight - 1; //minimum visible rows
        scrollBarX = w + 3 - 3;
    }

    public Vector getCurrentPageItems() {
        // Returns null before any page has been added.
        if (pages.size() == 0) return null;
        Row r = (Row) pages.elementAt(currentPageIndex);
        return r.items;
    }

    /**
     * A null or empty vector adds no page but still recomputes the thumb size.
     */
    public void addPage(Vector messages0) {
        if (messages0 != null) {
            if (messages0.size() > 0) {
                for (int i = 0, size = messages0.size(); i < size; i += 1) {
                    messages.addElement(messages0.elementAt(i));
                }
                // The page is built from the running itemCount, which is where its first line sits
                // in messages, together with the batch size and the batch itself.
                Row pageRow = new Row(this, itemCount, messages0.size(), messages0);
                pages.addElement(pageRow);
                itemCount += messages0.size();
                pageCount += 1;
            }
        }
        // computes thumb height
        if (thumbHeight > 20) {
            // The thumb shrinks as lines are added: with 30 lines, 10 visible rows and height 200
            // it is (30 - 10 - 100) / -100 * 200 = 160.
            thumbHeight = (int) ((messages.size() - visibleRowCount - 100) / -100f * height);
        }
        thumbTravel = height - thumbHeight;
    }

    /**
     * Renders the list.
     *
     * @param g - Graphics
     */
    public void paint(Graphics g) {

        g.setColor(0x000000);
        g.drawRect(x, y, width, height);
        if (pages.size() == 0) return;

        int rowCount = messages.size();
        int rowY = y + 2;
        int rowX = x + 2 + 1;

        Row pageRow = (Row) pages.elementAt(currentPageIndex);
        // This local shadows the field: it is the first line of the current page, while
        // this.firstVisible is the scroll offset.
        int firstVisible = pageRow.firstIndex;
        int lastVisible = pageRow.firstIndex + pageRow.count;

        // do not scroll past the start of the current page
        if (firstVisible < this.firstVisible) {
            // Going back to an earlier page snaps the offset so that page's first line is drawn at
            // the top.
            this.firstVisible = firstVisible;
        }
        // draws visible text messages
        int i;
        for (i = this.firstVisible; i < rowCount; i++) {
            MessageLine m = (MessageLine) messages.elementAt(i);
            // highlight the rows of the current page
            if ((i >= firstVisible) && (i < lastVisible)) {
                g.setColor(0x6bc200);
                g.fillRect(rowX, rowY, itemWidth, rowHeight);
            }
            m.paint(g, rowX, rowY);
            rowY += rowHeight;
            // When the loop breaks, i is the last row drawn; when it runs out, i equals rowCount.
            if (rowY >= bottomEdge) {
                break;
            }
        }
        // scroll one row further while the current page is not fully shown
        if (i < lastVisible - 1) {
            // The offset grows one row per paint, so repeated paints scroll down until the page's
            // last line is drawn.
            this.firstVisible += 1;
        }

        this.hasNextPage = (currentPageIndex < (pages.size() - 1));
        if (!scrollbarShown) {
            // Once set, scrollbarShown stays true for the life of the view.
            if ((rowY > bottomEdge) && (this.firstVisible < rowCount)) {
                scrollbarShown = true;
            }
        }

        if (scrollbarShown) {
            this.thumbTravel = height - thumbHeight;
            int scrollRange = messages.size() - visibleRowCount;
            // With offset 5, 20 scrollable rows and 40 pixels of travel, the thumb starts 10
            // pixels below y.
            int thumb0 = y + SmileyText.toInt((float) this.firstVisible / scrollRange * thumbTravel);
            // aligns scrollbar with last page
            if (!this.hasNextPage) {
                // On the last page the thumb is pinned to the bottom of the track.
                thumb0 = y + height - thumbHeight;
            }
            int scrollBarWidth = 4;

            // draws scrollbar background
            g.setColor(0xffffff);
            g.fillRect(scrollBarX, y, scrollBarWidth, height);

            // draws scrollbar thumb
            g.setColor(0xa4a4a4);
            g.fillRect(scrollBarX, thumb0, scrollBarWidth, thumbHeight);
            g.setColor(0x636363);

            // draws scrollbar border
            g.drawLine(scrollBarX, y, scrollBarX, y + height);
        }
    }

    public void scrollPage(int gameAction) {

        switch (gameAction) {
            case Canvas.UP:
                // Only UP and DOWN change the page, kept between 0 and pageCount - 1; other
                // actions are ignored.
                if (currentPageIndex > 0) {
                    currentPageIndex -= 1;
                    return;
                }
                break;
            case Canvas.DOWN: {
                if (currentPageIndex < pageCount - 1) {
                    currentPageIndex += 1;
                }
                break;
            }
        }
    }
}

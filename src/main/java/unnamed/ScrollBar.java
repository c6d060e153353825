package unnamed;

import flob.controller.FontProvider;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Danh sách các dòng có thanh cuộn */
public final class ScrollBar {

    private int x;
    private int y;
    private int height;
    private int itemWidth;
    private int visibleCount;
    private int bottomLimit;
    private int barX;
    private int thumbHeight = 70;
    private final int rowHeight =
        FontProvider.getFont().lineHeight() + 2;
    private boolean scrolling = false;
    private boolean moreBelow = false;
    private int trackLength;
    private Vector items;
    private int topIndex = 0;
    
    public final int getItemWidth() {
        return itemWidth;
    }

    /** Khởi tạo {@link ScrollBar}
     * @param width không được dùng
     * @param the_y tọa độ y của {@link ScrollBar}
     * @param the_x mép phải của vùng hiển thị
     * @param the_height chiều cao của {@link ScrollBar}
     */
    public ScrollBar(int width, int the_y, int the_x, int the_height) {
        // x is always 0, so the item area starts at the left edge.
        x = 0;
        y = the_y;
        height = the_height;

        items = new Vector();

        /* 4 = scroller width + padding */
        itemWidth = the_x - 6 - 4 - 4;

        // Rows stop 14 pixels above the bottom; y 30 and height 100 give 116.
        bottomLimit = the_y + the_height - 4 - 10;

        // Height 100 and row height 16 give 96 / 16 - 1 = 5 rows.
        visibleCount = ((the_height - 4) /
                        rowHeight) - 1;

        // Puts the 4-pixel bar just inside the right edge the_x.
        barX = the_x + x - 4;

    }

    /* ước lượng chiều cao thumb theo số item bị ẩn */
    private void updateThumb()
    {
        // Recomputed only while above 20 pixels; once at or below it stays fixed.
        if (thumbHeight <= 20) {
            return;
        }
        /* số item không hiển thị được */
        int realTop = items.size() - visibleCount;
        // With height 100, 10 hidden items give (10 - 100) / -100 * 100 = 90, and 90 hidden give
        // 10.
        thumbHeight = (int) ((realTop - 100) / -100.0F * height);

    }

    /** Thêm 1 item vào cuối danh sách
     * @param item item thêm vào */
    public final void addItem(MessageLine item) {
        // While scrolled to the bottom the view advances to keep the newest item in sight;
        // scrolled up, it stays put.
        items.addElement(item);
        /* at bottom */
        if (!moreBelow && scrolling) {
            /* display new */
            ++topIndex;
        }
        if (scrolling) {
            updateThumb();
        }
    }

    /** Thêm các item vào cuối danh sách
     * @param new_items danh sách item thêm vào */
    public final void addItems(Vector new_items) {
        if (new_items == null) {
            return;
        }
        if (new_items.size() <= 0) {
            return;
        }

        int add_count = new_items.size();
        int i;
        for (i = 0; i < add_count; i++) {
            items.addElement(new_items.elementAt(i));
        }

        if (!moreBelow && scrolling) {
            topIndex += add_count;
        }
        if (scrolling) {
            updateThumb();
        }
    }

    public final void paint(Graphics g) {
        int i;
        int count = items.size();
        /* dòng đang vẽ */
        MessageLine item;
        /* drawing offset */
        int indexY = y + 2;
        int indexX = x + 3;
        int iCount = 0;
        /* paint items */
        for (i = topIndex; i < count; i++) {
            item = (MessageLine) (items.elementAt(i));
            item.paint(g, indexX, indexY);
            iCount++;
            indexY += rowHeight;
            if (indexY >= bottomLimit) {
                break;
            }
        }

        /* check nếu cần scroll */
        if (!scrolling && indexY >= bottomLimit &&
            topIndex + iCount < count) {
            // Scrolling starts only here, when a paint first fills the area with items left over;
            // it then jumps to the newest items and never switches off.
            scrolling = true;
            /* estimate */
            updateThumb();
            topIndex = count - iCount;
        }

        /* check có less | more */
        if ((topIndex + iCount == count)) {
            // Recomputed on every paint, so scroll and addItem act on the state of the last paint.
            moreBelow = false;
        } else {
            moreBelow = true;
        }

        if (scrolling) {
            /* calculate track length */
            trackLength = height - thumbHeight;
            /* max range of the top index */
            int realTop = items.size() - visibleCount;
            // Thumb top follows topIndex over its range of items.size() - visibleCount positions.
            int iy = y + SmileyText.toInt((float)topIndex / realTop * trackLength);

            if (!moreBelow) {
                // At the bottom the thumb is pinned to the track end, whatever rounding gave.
                iy = y + height - thumbHeight;
            }

            drawScroller(g, barX, y, iy, height, thumbHeight);
        }
    }

    public final void scroll(int event_id) {
        if (!scrolling) {
            return;
        }
        switch (event_id) {
            case Canvas.UP:
                --topIndex;
                if (topIndex < 0) {
                    topIndex = 0;
                }
                break;
            case Canvas.DOWN:
                // Down moves only while rows remain below, and up stops at the first item.
                if (moreBelow) {
                    ++topIndex;
                    if (topIndex > items.size() - 1) {
                        topIndex = items.size() - 1;
                    }
                }
                break;
        }
    }

    private void drawScroller(Graphics g, int x, int y, int ty,
            int scroller_height, int thumb_height)
    {
        /* draw scrolling background */
        g.setColor(0xffffff);
        g.fillRect(x, y, 4, scroller_height);
        g.setColor(0xa4a4a4);
        g.fillRect(x, ty, 4, thumb_height);
        g.setColor(0x636363);
        g.drawLine(x, y, x, y + scroller_height);
    }
}

package unnamed;

import flob.controller.FontProvider;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** Implementation mặc định cho các item trong một menu  */
public abstract class MenuItem extends Screen implements LinkedNode{
    
    /* item trước của item này trong menu */
    private MenuItem prev;
    /** item tiếp theo của item này trong menu */
    private MenuItem next;
    
    /** trạng thái highlight của item */
    protected boolean highlighted;
    
    /** Vẽ một tab 
     * @param g graphic context
     * @param x tọa độ x của gốc tọa độ của tab
     * @param y tọa độ y của tab (không được dùng)
     * @param width chiều rộng của tab
     * @param height chiều cao của tab
     * @param title tiêu đề của tab
     * @param focused trạng thái focus của tab
     * @param highlighted trạng thái highlight của tab
     */
    private static void drawTab
            (Graphics g, int x, int y, int width, int height, String title, boolean focused, boolean highlighted) {
        /* text */
        int EXTRA = (20 - FontProvider.getFont().lineHeight()) / 2;
        // EXTRA centres the text in the 20-pixel bar; a 14-pixel line gives (20 - 14) / 2 = 3.
        // Fonts taller than 20 make it negative.
        int lpY = EXTRA;
        // The focused tab keeps its full height and its text sits 2 pixels lower, so it looks
        // raised.
        if (!focused) {
            height -= 1;
        } else {
            lpY += 2;
        }
        // Leaves a 1-pixel gap for the white separator lines drawn between tabs.
        width -= 1;
        int midY = height / 2;
        
        /* tab header */
        int startColor;
        int endColor;
        // Highlight wins over focus when both are set.
        if (highlighted) {
            startColor = 0xffc05d;
            endColor = 0xea810f;
        } else if (focused){
            startColor = 0x90b4cf;
            endColor = 0x83acca;
        } else {
            startColor = 0xa8cc45;
            endColor = 0x9ec630;
        }
        g.setColor(startColor);
        // Two shortened lines form the rounded top corners above the body, which starts at y = 3.
        g.drawLine(x + 2, 1, x + width - 4 + 1, 1);
        g.drawLine(x + 1, 2, x + width - 2, 2);
        

        /* thân tab: nửa trên và nửa dưới */
        g.fillRect(x, 3, width, midY);
        // The upper fill spans 3 to 3 + midY and is partly covered here; with height 20 midY is
        // 10, so the start colour shows from 3 to 10 and the end colour from 10 to 20.
        g.setColor(endColor);
        g.fillRect(x, midY, width, height - midY);
        
        /* draw title */
        g.setColor(0xffffff);
        FontProvider.getFont().drawStringAligned(
                g, title, x + 4, lpY, 0);
    }
    
    /**
     * Vẽ menu dạng tab
     * @param g graphic context
     */
    public final void paintMenuBar(Graphics g) 
    {
        if (MenuState.tabBar.getTabCount() == 0) {
            return;
        }
        final int y = 20;
        int EXTRA = (20 - FontProvider.getFont().lineHeight()) / 2;
        // All tabs fit: equal widths across the screen. Otherwise the strip scrolls, with 15-pixel
        // margins for the arrows.
        if(MenuState.tabBar.getTabCount() <= MenuState.tabBar.getVisibleCount()) {
            /* white color */
            g.setColor(0xffffff);
            /* tabName */
            int tabWidth = MenuState.tabWidthFor(MenuState.tabBar.getTabCount());
            
            for (int i = 1; i < MenuState.tabBar.getTabCount(); i++) {
                g.drawLine(tabWidth * i, 0, tabWidth * i, y);
            }
            int i = 0;
            // Walks the whole chain; this branch runs only when every tab is visible.
            for (MenuItem item =
                    (MenuItem)MenuState.tabBar.tabs.getFirst();
                        item != null; item = item.next) {

                String title = item.getTitle();
                // Drops trailing characters until the title fits with 8 pixels to spare; tab
                // widths must be at least 8 or the loop empties the title and substring throws.
                while (FontProvider.getFont().stringWidth(title) >
                                tabWidth - 8) {
                    title = title.substring(0, title.length() - 1);
                }
                boolean focused = false;
                if (item == MenuState.tabBar.selectedTab) {
                    focused = true;
                }
                drawTab(g, tabWidth * i, 1, tabWidth, y, title, focused,
                        item.highlighted);
                ++i;
            }

            /* vẽ focused bar */
            g.setColor(0x83acca);
            g.fillRect(0, y, FontProvider.screenWidth, 3);
        } else {
            /* vẽ 2 offset và floating window */
            g.setColor(0x83acca);
            g.fillRect(0, 0, FontProvider.screenWidth, y);
            g.setColor(0xffffff);
            g.drawLine(15, 0, 15, y);
            g.drawLine(FontProvider.screenWidth - 15,
                    0, FontProvider.screenWidth - 15, y);
           
            // Arrows appear only when tabs are hidden on that side.
            if (MenuState.tabBar.firstVisibleTab != MenuState.tabBar.tabs.getFirst()) {
                g.drawImage(
                    StyleResources.arrowLeftImage,
                    7,
                    EXTRA,
                    Graphics.TOP | Graphics.HCENTER);
            }
            if (MenuState.tabBar.getLastVisibleTab() != 
                    MenuState.tabBar.tabs.getLast()) {
                g.drawImage(
                    StyleResources.arrowRightImage,
                    FontProvider.screenWidth - 7 - 3,
                    EXTRA,
                    Graphics.TOP | Graphics.HCENTER);
            }
            /* tab display */
            /* vẽ left offset */
            int tabWidth = MenuState.tabBar.getTabWidth();
            MenuItem item = MenuState.tabBar.firstVisibleTab;
            int i = 0;
            // Stops after the visible count even if more tabs follow.
            while ((item != null) && (i < MenuState.tabBar.getVisibleCount())) {
                String title = item.getTitle();
                while (FontProvider.getFont().stringWidth(title) >
                                MenuState.tabBar.getTabWidth() - 8) {
                    title = title.substring(0, title.length() - 1);
                }
                boolean selected = false;
                if (item == MenuState.tabBar.selectedTab) {
                    selected = true;
                }
                drawTab(g, 15 + tabWidth * i, 1, tabWidth,
                        y, title, selected, item.highlighted);
                i++;
                item = item.next;
            }
            g.setColor(0x83acca);
            g.fillRect(0, y, FontProvider.screenWidth, 3);
        }
        
        /* bottom border line */
        g.setColor(0x3e7979);
        // The bar is 20 pixels, the strip below covers rows 20 to 22, and this border takes row
        // 23.
        g.drawLine(0, 23, FontProvider.screenWidth, 23);
    }
    
    /** paints the screen with the tab strip over it */
    public void paint(Graphics g, boolean fullRepaint)
    {
        // The screen is painted first so the tab strip stays on top.
        super.paint(g, fullRepaint);
        paintMenuBar(g);
    }

    public boolean handleKey(int keyCode)
    {
        // The screen gets the key first; left and right switch tabs only when it declines.
        if (super.handleKey(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case GameCanvas.LEFT:
                MenuState.tabBar.selectPrevious();
                return true;
            case GameCanvas.RIGHT:
                MenuState.tabBar.selectNext();
                return true;
        }
        return false;
    }

    public final LinkedNode getNext() {
        return next;
    }

    public final LinkedNode getPrev() {
        return prev;
    }

    public final void setNext(LinkedNode next) {
        // The cast means a chain linking MenuItems may hold nothing else, or this throws
        // ClassCastException.
        this.next = (MenuItem)next;
    }

    public final void setPrev(LinkedNode prev) {
        this.prev = (MenuItem)prev;
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/** Thực thể của menu entry */
public final class MenuEntry {
    
    private int id;
    private String text;

    /**
     * Stays null: every constructor ignores its target argument, so getTarget always returns null.
     */
    private Action target = null;
    
    private boolean selected = false;

    /**
     * The action actually attached to the entry; null until setHandler is called.
     */
    private Action handler;

    /**
     * Tạo menu entry
     * @param id mã của menu entry
     * @param text text của menu entry
     */
    public MenuEntry (int id, String text) {
        this (id, text, null);
    } 

    private MenuEntry(int id, String text, Image icon) {
        // The icon is dropped here; no constructor stores it.
        this(id, text, null, null);
    }

    /**
     * Tạo menu entry; <code>icon</code> và <code>target</code> không được dùng
     * @param id mã của menu entry
     * @param text text của entry
     * @param icon icon của entry
     * @param target target của entry
     */
    private MenuEntry(int id, String text,
            Image icon, Action target) {
        this.id = id;
        this.text = text;
        this.target = null;
    }

    public final int getId() {
        return id;
    }

    public final String getText()
    {
        return text;
    }
    
    public final void setText(String text)
    {
        this.text = text;
    }
    
    public final Action getTarget() {
        return target;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final String toString()
    {
        return text;
    }
    
    public final Action getHandler()
    {
        return handler;
    }
    
    public final void setHandler(Action handler)
    {
        this.handler = handler;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Implementation cho {@link WrappedText} sử dụng MIDP 1.0 Font */
public final class TextFont extends WrappedText {

    /** current font */
    private Font font;

    /** tạo font proportional theo <code>mode</code> */
    public TextFont(char mode)
    {
        switch (mode) {
            case '\u0002':
                font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                break;
            case '\u0003':
                font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                break;
            case '\u0004':
                font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;
            default:
                font = Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
    }
    
    public final int stringWidth(String str)
    {
        return font.stringWidth(str);
    }
    
    public final int charWidth(char ch)
    {
        return font.charWidth(ch);
    }

    public final int lineHeight()
    {
        return font.getHeight();
    }

    /**
     * Vẽ 1 kí tự tại điểm x, y theo anchor <code>Graphics.TOP | Graphics.LEFT</code>
     * @param g graphic context
     * @param ch character
     * @param x tọa độ x
     * @param y tọa độ y
     */
    public final void drawChar(
            Graphics g, char ch, int x, int y)
    {
        applyFont(g);
        g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Vẽ kí tự tại điểm <code>x</code>, y theo anchor
     * <code>Graphics.TOP | Graphics.HCENTER</code>
     * @param g graphic context
     * @param ch character
     * @param x tọa độ x
     * @param y tọa độ y
     * @param align không được dùng
     */
    public final void drawCharAligned(
            Graphics g, char ch, int x, int y, int align)
    {
        applyFont(g);
        g.drawChar(ch, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** Vẽ chuỗi theo anchor <code>Graphics.TOP | Graphics.LEFT</code>
     * @param g graphic context
     * @param str chuỗi cần vẽ
     * @param x tọa độ x
     * @param y tọa độ y
     */
    public final void drawString(
            Graphics g, String str, int x, int y)
    {
        applyFont(g);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Vẽ chuỗi theo anchor <code>align</code>
     * Giả lập cho <code>align</code> có <code>VCENTER</code>
     * bằng <code>TOP</code> dời lên nửa chiều cao font
     * @param g graphic context
     * @param str chuỗi cần vẽ
     * @param x tọa độ x
     * @param y tọa độ y
     * @param align align parameters
     */
    public final void drawStringAligned(
            Graphics g, String str, int x, int y, int align)
    {
        applyFont(g);
        /* drawString không nhận VCENTER: dời y lên nửa chiều cao, vẽ theo TOP */
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
            g.drawString(str, x, y - font.getHeight() / 2,
                (align & (~Graphics.VCENTER)) | Graphics.TOP);
        } else {
            g.drawString(str, x, y, align);
        }
    }

    /** Set font
     * @param g graphic context
     */
    private void applyFont(Graphics g)
    {
        g.setFont(font);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Hiệu ứng trượt ảnh */
public final class SlideTransition {

    /* direction */
    public final static int DIRECTION_UP = 1;
    public final static int DIRECTION_RIGHT = 2;
    public final static int DIRECTION_DOWN = 3;
    public final static int DIRECTION_LEFT = 4;
    
    private Image fromImage;
    private Image toImage;
    private int offsetX;
    private int offsetY;
    /**
     * Never changed, so start always sets offsetY to minus the height of to and the image slides
     * down from above.
     */
    private int direction = DIRECTION_UP;
   
    /** Khởi tạo slide transition; hướng luôn là {@link #DIRECTION_UP}
     * @param direction không được dùng */
    public SlideTransition(int direction)
    {
    }

    /** Khởi tạo hiệu ứng slide từ <code>from<code> đến <code>to</code>
     * @param from from image
     * @param to to image
     */
    public final void start(Image from, Image to) 
    {
        // start must run before step, which draws both images.
        fromImage = from;
        toImage = to;
        offsetX = 0;
        offsetY = 0;
        
        if (direction == DIRECTION_RIGHT) {
            offsetX = -to.getWidth();
        } else if (direction == DIRECTION_LEFT) {
            offsetX = to.getWidth();
        } else if (direction == DIRECTION_UP) {
            offsetY = -to.getHeight();
        } else if (direction == DIRECTION_DOWN) {
            offsetY = to.getHeight();
        }
    }
    
    /**
     * Thực hiện một bước của hiệu ứng slide, mỗi bước ngủ 50ms
     * @param g graphic context
     * @return true nếu slide kết thúc, ngược lại false
     */
    public final boolean step(Graphics g)
    {
        // Integer halving reaches zero: a height of 160 goes 80, 40, 20, 10, 5, 2, 1, 0, eight
        // steps and about 400 ms of sleep.
        offsetX /= 2;
        offsetY /= 2;
        g.drawImage(fromImage, 0, 0, 0);
        g.drawImage(toImage, offsetX, offsetY, 0);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // The final frame, with to at 0, is drawn before true is returned.
        if ((offsetX == 0) && (offsetY == 0)) {
            return true;
        }
        return false;
    }
}

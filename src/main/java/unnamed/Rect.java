package unnamed;

/**
 * A rectangle's position and size.
 */
public final class Rect {

    /** the x coordinate */
    public int x;
    /** the height in pixels */
    public int height;
    /** the width in pixels */
    public int width;
    /** the y coordinate */
    public int y;

    /**
     * Constructs a new Rect with its origin at (0, 0), and width and
     * height set to zero.
     */
    public Rect() {
        // Nothing here checks values, so a negative width or height is kept as given.
        this(0, 0, 0, 0);
    }

    /**
     * Constructs a new Rect with its origin at specified x and y coordinates,
     * and specified width and height.
     *
     * @param x the x coordinate 
     * @param y the y coordinate
     * @param width the width in pixels
     * @param height the height in pixels
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

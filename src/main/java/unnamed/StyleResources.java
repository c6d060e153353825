/*
 * Static images and spacing values shared by the views, all set when the class is first loaded.
 * Each inset Rect is read as top, left, bottom, right, so wideInsets leaves 22 pixels on the left.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images and metrics of the look; insets are Rects read as x = top, y =
 * left, width = bottom, height = right
 */
public final class StyleResources {

	public static int listItemHeight = 20;
	public static Rect paddingInsets = new Rect(4, 4, 4, 4);
	public static Rect thinInsets = new Rect(2, 2, 2, 2);
	public static Rect bubbleInsets = new Rect(6, 6, 6, 6);
	public static Rect focusInsets = new Rect(3, 3, 3, 3);
	public static Rect wideInsets = new Rect(2, 22, 2, 2);

	public static Image checkImage = load("/check.png");
	public static Image uncheckImage = load("/uncheck.png");
	public static Image discheckImage = load("/discheck.png");
	public static Image onlineImage = load("/online.png");
	public static Image offlineImage = load("/offline.png");
	public static Image busyImage = load("/busy.png");
	public static Image groupOpenImage = load("/group_open.png");
	public static Image groupCloseImage = load("/group_close.png");
	public static Image arrowLeftImage = load("/arrow_left.png");
	public static Image arrowRightImage = load("/arrow_right.png");
	public static Image loadingImage = load("/dot.png");
	public static Image loadingHiImage = load("/blinkdot.png");

	/**
	 * A resource that fails to load becomes a blank 12 by 12 image. Each field thus still holds an
	 * image, and loading the class does not fail on a missing file.
	 */
	private static Image load(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return Image.createImage(12, 12);
		}
	}
}

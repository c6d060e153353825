package unnamed;

import javax.microedition.lcdui.Graphics;

/** A row of a list */
public interface ListElement {

	void update();

	void paint(Graphics graphics, boolean focused);
}

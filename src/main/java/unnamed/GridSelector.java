/*
 * Draws a grid of smileys on a gradient panel and moves a highlighted cursor cell over it in
 * response to key codes. Cells are 19 px apart and start 3 px inside the panel, and cell index is
 * row*columns + column. Left and right wrap onto the previous or next row and stop at the grid
 * ends. Up and down stay within the first and last rows. Fire, or key code 10, returns the
 * selected index; every other key returns -1. Activating the selector puts the cursor back at the
 * top-left cell.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.GameLoop;

public final class GridSelector {
	private int x, y, width, height, columns, rows, cursorColumn = 0, cursorRow = 0;
	private boolean active;
	public GridSelector(int xPos,int yPos, int w, int h, int  cols, int  rws){
		this.x = xPos;
		this.y = yPos;
		this.width = w;
		this.height = h;
		this.columns = cols;
		this.rows = rws;
		this.active = false;
	}
	public final void paint(Graphics g) {
		GameLoop.instance.getCanvas().fillGradient(g, 8956620, 10075084, this.x, this.y, this.width, this.height, true);
		g.setColor(303030);
		g.drawRect(this.x, this.y, this.width, this.height);
		// The highlight starts 1 px before the cell origin so that its 19 px box frames the smiley
		// drawn there.
		GameLoop.instance.getCanvas().fillGradient(g, 3715071, 6931455, this.x + 3 + this.cursorColumn * 19 - 1, this.y + 3 + this.cursorRow * 19 - 1, 19, 19, false);
		g.setColor(303030);
		g.drawRect(this.x + 3 + this.cursorColumn * 19 - 1, this.y + 3 + this.cursorRow * 19 - 1, 19, 19);
		int drawX = this.x + 3;
		int drawY = this.y + 3;

		for (int currentRow = 0; currentRow < this.rows; currentRow++) {
			// Each row draws `columns` smileys, starting at index row*columns. For example, with
			// 10 columns, row 2 starts at index 20.
			Smileys.drawSmileyRun(g, currentRow * this.columns, this.columns, drawX, drawY);
			drawY = drawY + 19;
		}
	}

	public final int handleKey(int keyCode) {
		switch (keyCode) {
			case Canvas.RIGHT: {
				// Moving right is blocked once the index reaches 49. For example, with 10 columns
				// that is row 4, column 9, whatever the grid size.
				if (getSelectedIndex() == 49) break;
				cursorColumn +=1;
				// Past the last column the cursor moves to the start of the next row. On the last
				// row it stays in the last column.
				if (this.cursorColumn > this.columns - 1) {
					if (this.cursorRow < this.rows - 1) {
						this.cursorRow +=1;
						this.cursorColumn = 0;
						break;
					}
					this.cursorColumn = this.columns - 1;
					break;
				}
				break;
			} case Canvas.UP: {
				this.cursorRow -=1;
				if (this.cursorRow < 0) this.cursorRow = 0;
				break;
			} case Canvas.DOWN: {
				this.cursorRow +=1;
				if (this.cursorRow > this.rows - 1) this.cursorRow = this.rows - 1;
				break;
			} case Canvas.LEFT:  {
				this.cursorColumn -=1;
				if (this.cursorColumn < 0) {
					if (this.cursorRow > 0) {
						this.cursorRow -=1;
						this.cursorColumn = this.columns - 1;
						break;
					}
					this.cursorColumn = 0;
				}
				break;
			} case 10: 
			case Canvas.FIRE: 
				return getSelectedIndex();
		}
		return -1;
	}
	public final int getSelectedIndex() {
		return this.cursorRow * this.columns + this.cursorColumn;
	}

	public final boolean getActive() {
		return this.active;
	}

	public final void setActive(boolean flag) {
		if (flag) {
			this.cursorRow = 0;
			this.cursorColumn = 0;
		}
		this.active = flag;
	}
}

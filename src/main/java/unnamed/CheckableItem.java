/*
 * List row with a checked flag that paints its label and a left icon; when checked, the shared
 * check image replaces the row's own image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import flob.controller.FontProvider;

public final class CheckableItem extends ListItem {
	private boolean checked;

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean flag) {
		checked = flag;
	}

	public final void toggle() {
		checked = !checked;
	}

	public CheckableItem(Object obj, Image image, String s) {
		super(obj, image, s);
		checked = false;
	}
	
	/**
	 * The label is drawn vertically centred in the row at yPos + height/2, white over the
	 * highlight or black otherwise; the highlight is painted first so the text lands on top of it.
	 */
	public final void paint(Graphics g, boolean isHighlighted)
    {
		Image icon;
		if (isHighlighted)
        {
            paintHighlight(g);
            g.setColor(0xffffff);
            FontProvider.getFont().drawStringAligned(g, this.label,
                    StyleResources.wideInsets.y, yPos+height/2, Graphics.VCENTER|Graphics.LEFT);
        }
		else
		{
		    g.setColor(0x0);
            FontProvider.getFont().drawStringAligned(g, this.label,
                    StyleResources.wideInsets.y, yPos+height/2, Graphics.VCENTER|Graphics.LEFT);
		}
		
		if(checked)
		    icon = StyleResources.checkImage;
		else
		    icon = this.image;
		g.drawImage(icon, 4, yPos+height/2, Graphics.VCENTER|Graphics.LEFT);
    }
}

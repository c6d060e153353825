/*
 * Soft-key bar controller that also runs a cascading popup menu. While closed it paints a left
 * title and a right label and maps the two soft keys to the menu, the back command or the right
 * command. Once open, keys move through a tree of Action levels, where a MenuEntry may carry a
 * submenu target and an isSelected flag marking that submenu as expanded. The chain from the root
 * through expanded entries sets both what paint draws and what getCurrentItem returns. Fired
 * commands are wrapped in a TaggedValue and handed to every registered PacketHandler in order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import flob.controller.FontProvider;
import flob.controller.GameLoop;

public final class EventBus {
   /**
    * Left soft-key text, kept in step with the menu and back command by setMenu and
    * setLeftCommand.
    */
   private String title = "";
   private CodeText backCommand;
   private CodeText rightCommand;
   private String rightLabel = "";
   private Action menu;
   /**
    * open is true while the popup state is active, and showingMenu tells whether that popup is the
    * menu tree.
    */
   private boolean open = false;
   private boolean showingMenu;
   private Vector listeners = new Vector();
   private String selectLabel = Strings.get("COMMON_SELECT");
   private String cancelLabel = Strings.get("COMMON_CANCEL");

   public final void paint(Graphics g) {
      if(this.open) {
         if(this.showingMenu) {
            drawSoftKeys(g, this.selectLabel, this.cancelLabel);
            int i = 0;
            // y is the bottom edge of the current panel. Each panel is entries × line height tall
            // and grows upward from y.
            int y = FontProvider.screenHeight - StyleResources.listItemHeight - 1;

            for(Action menu = this.menu; menu != null; menu = menu.getSelectedEntry().getTarget()) {
               g.setColor(9342606);
               g.fillRect(i + 1, y - menu.getEntries().size() * FontProvider.getFont().lineHeight(), menu.getWidth(), menu.getEntries().size() * FontProvider.getFont().lineHeight() + 1);
               GameLoop.instance.getCanvas().fillGradient(g, 8956620, 10075084, i, y - menu.getEntries().size() * FontProvider.getFont().lineHeight() - 2 - 6, menu.getWidth(), menu.getEntries().size() * FontProvider.getFont().lineHeight() + 2 + 6, true);
               // The highlight band sits on the row at the selected index, counted from the panel
               // top.
               GameLoop.instance.getCanvas().fillGradient(g, 3715071, 6931455, i + 2, y - (menu.getEntries().size() - menu.getSelectedIndex()) * FontProvider.getFont().lineHeight() - 2 - 3, menu.getWidth() - 5, FontProvider.getFont().lineHeight() + 2, false);

               for(int n = 0; n < menu.getEntries().size(); ++n) {
                  if(menu.getSelectedIndex() == n) {
                     g.setColor(16777215);
                  } else {
                     g.setColor(0);
                  }

                  // A ">" marks entries that open a submenu.
                  if(((MenuEntry) menu.getEntries().elementAt(n)).getTarget() != null) {
                     FontProvider.getFont().drawStringAligned(g, ">", i + menu.getWidth() - 3, y - (menu.getEntries().size() - n) * FontProvider.getFont().lineHeight() - 2 - 3 + FontProvider.getFont().lineHeight() / 2, 10);
                  }

                  FontProvider.getFont().drawStringAligned(g, menu.getEntries().elementAt(n).toString(), i + 3 + 3, y - (menu.getEntries().size() - n) * FontProvider.getFont().lineHeight() - 2 - 3 + FontProvider.getFont().lineHeight() / 2, 6);
               }

               // Drawing stops at a leaf or at a submenu that is not expanded.
               if(menu.getSelectedEntry().getTarget() == null) {
                  break;
               }

               if(!menu.getSelectedEntry().isSelected()) {
                  break;
               }

               // The next panel starts near this one's right edge, pulled left so it fits on
               // screen but never left of x 5.
               i = Math.max(5, Math.min(i + menu.getWidth() - 2, FontProvider.screenWidth - menu.getSelectedEntry().getTarget().getWidth()));
               // e.g. 4 entries, selected index 1, a submenu of 2 and line height 10: y rises by
               // (4-1-2)*10+2 = 12, capped at the top of the soft-key bar.
               y = Math.min(y - (menu.getEntries().size() - menu.getSelectedIndex() - menu.getSelectedEntry().getTarget().getEntries().size()) * FontProvider.getFont().lineHeight() - 2, FontProvider.screenHeight - StyleResources.listItemHeight);
            }
         } else {
            drawSoftKeys(g, "Hủy", "Chọn");
         }

      } else {
         drawSoftKeys(g, this.title, this.rightLabel);
      }
   }

   /**
    * If both labels are empty nothing is drawn. Otherwise a gradient bar is drawn with labels
    * anchored VCENTER|LEFT and VCENTER|RIGHT.
    */
   private static void drawSoftKeys(Graphics g, String left, String right) {
      if(left == "" && right == "") {
         return;
      }
      GameLoop.instance.getCanvas().fillGradient(g, 8956620, 10075084, 0, FontProvider.screenHeight - StyleResources.listItemHeight, FontProvider.screenWidth, StyleResources.listItemHeight, false);
      g.setColor(16777215);
      if(left != "") {
         FontProvider.getFont().drawStringAligned(g, left, 2, FontProvider.screenHeight - StyleResources.listItemHeight / 2, 6);
      }

      if(right != "") {
         FontProvider.getFont().drawStringAligned(g, right, FontProvider.screenWidth - 2, FontProvider.screenHeight - StyleResources.listItemHeight / 2, 10);
      }

   }

   /**
    * Returns true when the key is used. When closed, -66 opens a non-empty menu at its first entry
    * or else fires the back command, and -77 fires the right command.
    */
   public final boolean keyPressed(int keyCode) {
      if(!this.open) {
         if(keyCode == -66) {
            if(this.menu != null && this.menu.getEntries().size() > 0) {
               this.showingMenu = true;
               this.menu.setSelectedIndex(0);
               this.open = true;
            } else if(this.backCommand != null) {
               this.fireAction(this.backCommand);
            }
            return true;
         }
         if(keyCode == -77) {
            if(this.rightCommand != null) {
               this.fireAction(this.rightCommand);
            }
            return true;
         }
         return false;
      } else {
         Action menu;
         MenuEntry entry;
         switch(keyCode) {
         // In the menu, -77 closes the popup and -66 selects, matching the select and cancel
         // labels.
         case -77:
            if(!this.showingMenu) {
               this.confirm();
            } else {
               this.open = false;
            }
            break;
         case -66:
            if(!this.showingMenu) {
               this.open = false;
            } else {
               this.confirm();
            }
            break;
         // UP and DOWN step the selected index of the Action from the current entry's getHandler
         // and wrap; e.g. UP at index 0 goes to the last entry.
         case Canvas.UP:
            menu = this.getCurrentItem().getHandler();
            if(menu.getSelectedIndex() > 0) {
               menu.setSelectedIndex(menu.getSelectedIndex() - 1);
            } else {
               menu.setSelectedIndex(menu.getEntries().size() - 1);
            }
            break;
         case Canvas.LEFT:
            entry = this.getCurrentItem();
            entry.getHandler();
            break;
         // RIGHT expands the current entry's submenu at its first entry; on a leaf it does
         // nothing.
         case Canvas.RIGHT:
            entry = this.getCurrentItem();
            if(entry.getTarget() != null) {
               entry.getTarget().setSelectedIndex(0);
               entry.setSelected(true);
            }
            break;
         case Canvas.DOWN:
            menu = this.getCurrentItem().getHandler();
            if(menu.getSelectedIndex() < menu.getEntries().size() - 1) {
               menu.setSelectedIndex(menu.getSelectedIndex() + 1);
            } else {
               menu.setSelectedIndex(0);
            }
            break;
         case Canvas.FIRE:
            this.confirm();
            break;
         default:
            return false;
         }

         return true;
      }
   }

   /**
    * A submenu entry is expanded as RIGHT does. A leaf first collapses every expanded entry from
    * the root down, so the menu reopens collapsed, then fires the leaf and closes.
    */
   private void confirm() {
      MenuEntry chosen = this.getCurrentItem();
      if(chosen.getTarget() != null) {
         chosen.getTarget().setSelectedIndex(0);
         chosen.setSelected(true);
      } else {
         Action root;
         if(this.showingMenu) {
            root = this.menu;
         } else {
            root = null;
         }

         for(MenuEntry entry = root.getSelectedEntry(); entry.getTarget() != null && entry.isSelected(); entry = entry.getTarget().getSelectedEntry()) {
            entry.setSelected(false);
         }

         this.fireAction(chosen);
         this.open = false;
      }
   }

   private void fireAction(Object source) {
      TaggedValue packet = new TaggedValue(source);

      for(int i = 0; i < this.listeners.size(); ++i) {
         ((PacketHandler)this.listeners.elementAt(i)).handlePacket(packet);
      }

   }

   /**
    * Walks down from the root's selected entry through expanded submenus and returns the deepest
    * selected entry.
    */
   private MenuEntry getCurrentItem() {
      MenuEntry entry;
      if(this.showingMenu) {
         for(entry = this.menu.getSelectedEntry(); entry.getTarget() != null && entry.isSelected(); entry = entry.getTarget().getSelectedEntry()) {
         }
         return entry;
      } else {
         for(entry = ((Action)null).getSelectedEntry(); entry.getTarget() != null && entry.isSelected(); entry = entry.getTarget().getSelectedEntry()) {
         }
         return entry;
      }
   }

   public final void addListener(PacketHandler listener) {
      this.listeners.addElement(listener);
   }

   public final boolean isOpen() {
      return this.open;
   }

   /**
    * The title is "Menu" whenever the menu has entries, otherwise the back command's text,
    * otherwise empty.
    */
   public final void setMenu(Action menu) {
      this.menu = menu;
      if(this.menu != null && this.menu.getEntries().size() > 0) {
         this.title = "Menu";
      } else if(this.backCommand != null) {
         this.title = this.backCommand.getText();
      } else {
         this.title = "";
      }

   }

   /**
    * Same priority as setMenu: a non-empty menu wins over the back command.
    */
   public final void setLeftCommand(CodeText back) {
      this.backCommand = back;
      if(this.backCommand != null && (this.menu == null || this.menu != null && this.menu.getEntries().size() == 0)) {
         this.title = back.getText();
      } else if(this.menu != null && this.menu.getEntries().size() > 0) {
         this.title = "Menu";
      } else {
         this.title = "";
      }

   }

   public final void setRightCommand(CodeText right) {
      this.rightCommand = right;
      if(this.rightCommand != null) {
         this.rightLabel = right.getText();
      } else {
         this.rightLabel = "";
      }

   }
}

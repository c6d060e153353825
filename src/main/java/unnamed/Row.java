package unnamed;

import java.util.Vector;

final class Row {
   public Vector items;
   public int width;
   public int height;

   public Row(PagedListView owner, int width, int height, Vector items) {
      this.width = width;
      this.height = height;
      this.items = items;
   }
}

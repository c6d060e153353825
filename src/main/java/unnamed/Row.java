/*
 * A slice of a list: the items vector, its first index and count.
 */
package unnamed;

import java.util.Vector;

final class Row {
   public Vector items;
   public int firstIndex;
   public int count;

   public Row(PagedListView owner, int firstIndex, int count, Vector items) {
      this.firstIndex = firstIndex;
      this.count = count;
      this.items = items;
   }
}

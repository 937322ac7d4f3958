// Stand-in for the collections library's read-only list view.
package lists;

import java.util.Collections;
import java.util.List;

public final class Lists {
   public static <T> List<T> unmodifiable(List<T> list) {
      return Collections.unmodifiableList(list);
   }
}

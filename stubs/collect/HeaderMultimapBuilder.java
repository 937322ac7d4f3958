// Stand-in for the collections library's list-multimap builder; the int is the expected number
// of names.
package collect;

import java.util.Collection;
import java.util.Map;

public final class HeaderMultimapBuilder {
   public final Map<String, Collection<String>> entries;

   public HeaderMultimapBuilder(int expectedNames) {
      this.entries = new EntryMap(expectedNames);
   }
}

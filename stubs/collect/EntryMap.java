// Stand-in for the collections library's multimap storage: name -> values, in insertion order.
package collect;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class EntryMap extends LinkedHashMap<String, Collection<String>> {
   public EntryMap(int expectedNames) {
      super(expectedNames);
   }
}

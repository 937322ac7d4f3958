// Stand-in for the language runtime's map builder: keeps the pairs' order.
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.ValuePair;

public final class MapExtensions {
    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(ValuePair<K, V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (ValuePair<K, V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}

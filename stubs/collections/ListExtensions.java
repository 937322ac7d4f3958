// Stand-in for the language runtime's list helpers.
package collections;

import java.util.List;
import java.util.NoSuchElementException;

public final class ListExtensions {
    public static <T> T first(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }
}

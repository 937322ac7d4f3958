// Stand-in for the collections library's entry checks: names and values must not be null.
package collect;

public final class EntryChecks {
   public static void checkEntry(Object name, Object value) {
      if (name == null) {
         throw new NullPointerException("null name in entry: null=" + value);
      }
      if (value == null) {
         throw new NullPointerException("null value in entry: " + name + "=null");
      }
   }
}

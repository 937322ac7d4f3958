// Stand-in for the background work library's data helpers: their log tag.
package worker;

public final class DataSupport {
   public static final String TAG = "WorkData";
}

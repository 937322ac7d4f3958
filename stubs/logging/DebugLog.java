// Stand-in for the debug logger of an attribution/deep-link service's client.
package logging;

import android.util.Log;

public final class DebugLog {
   public static final String TAG = "BridgeTracking";

   private DebugLog() {
   }

   public static void log(String message) {
      Log.d(TAG, message);
   }
}

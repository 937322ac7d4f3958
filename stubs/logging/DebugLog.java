package logging;

import android.util.Log;

/** Stands in for the debug logger of an attribution/deep-link service's client. */
public final class DebugLog {
   public static final String TAG = "BridgeTracking";

   private DebugLog() {
   }

   public static void log(String message) {
      Log.d(TAG, message);
   }
}

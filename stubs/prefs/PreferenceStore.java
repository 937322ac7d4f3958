// Stand-in for the preference store of an attribution/deep-link service's client.
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class PreferenceStore {
   public static final String FILE = "bridge_tracking_prefs";
   private static PreferenceStore instance;

   private final Context app;
   public final SharedPreferences prefs;
   public final SharedPreferences.Editor editor;

   private PreferenceStore(Context app) {
      this.app = app;
      this.prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
      this.editor = this.prefs.edit();
   }

   /** One store per application; a new application (as in each Robolectric test) gets its own. */
   public static synchronized PreferenceStore getInstance(Context context) {
      Context app = context.getApplicationContext();
      if (instance == null || instance.app != app) {
         instance = new PreferenceStore(app);
      }
      return instance;
   }

   public void putString(String key, String value) {
      this.editor.putString(key, value).apply();
   }

   public void setSecondaryId(String value) {
      putString("bnc_secondary_id", value);
   }

   public void setSessionData(String value) {
      putString("bnc_session_params", value);
   }

   public void setInstallData(String value) {
      putString("bnc_install_params", value);
   }

   public void setMetadata(JSONObject metadata) {
      putString("bnc_metadata", metadata.toString());
   }
}

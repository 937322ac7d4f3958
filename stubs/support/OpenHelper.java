// Stand-in for the database library's open helper: one app database on Android's SQLite, opened
// on first use.
package support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class OpenHelper {
   private final Context context;
   private final String name;
   private SQLiteDatabase database;

   public OpenHelper(Context context, String name) {
      this.context = context;
      this.name = name;
   }

   public synchronized SQLiteDatabase getDatabase() {
      if (database == null || !database.isOpen()) {
         database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
      }
      return database;
   }
}

// Stand-in for the database library's connection over an Android SQLite database.
package connection;

import android.database.sqlite.SQLiteDatabase;

import sqlite.Connection;

public final class SupportConnection implements Connection {
   public final SQLiteDatabase database;

   public SupportConnection(SQLiteDatabase database) {
      this.database = database;
   }
}

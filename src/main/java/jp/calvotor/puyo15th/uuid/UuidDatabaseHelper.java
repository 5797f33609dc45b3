/*
 * SQLite helper for a version-1 database named UUID_DATABASE. Its onCreate builds one uuid table,
 * with an autoincrement _id key and a non-null text id column, inside a transaction. CONTENT_URI
 * is a content provider path ending in the database name.
 */
package jp.calvotor.puyo15th.uuid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class UuidDatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "UUID_DATABASE";
    public static final Uri CONTENT_URI = Uri
            .parse("content://jp.co.calvotor.puyopuyo15th.ausp.UUIDProvider/"
                    + DB_NAME);

    public UuidDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            new UuidRecord();
            db.execSQL("create table uuid(_id integer primary key autoincrement not null, id text not null)");
            // The success mark makes endTransaction commit the table. If execSQL throws, the mark
            // is skipped and endTransaction rolls the transaction back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do here
    }
}

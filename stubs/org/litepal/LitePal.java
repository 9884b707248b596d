package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for LitePal's (1.x) set-up, which is not served: {@link #initialize} takes the app's
 * context, and the models' tables live in one SQLite file, litepal.db, in the app's databases
 * folder. The real library reads its table list from assets/litepal.xml; here a model's table is
 * made the first time the model is used (see DataSupport).
 */
public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}

// Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: opens one SQLite
// database and creates a table for each model class of the configuration.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(final Configuration configuration) {
        dispose();
        Cache.clear();
        for (Class<? extends Model> modelClass : configuration.modelClasses) {
            Cache.register(modelClass);
        }
        helper = new SQLiteOpenHelper(configuration.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<? extends Model> modelClass : configuration.modelClasses) {
            db.execSQL(Cache.createTableSql(modelClass));
        }
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}

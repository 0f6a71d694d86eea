// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): the open helper of one database.
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.TableInfo;

/**
 * One per database. The writable database it opens stays open, so every save, select and delete
 * goes through the same SQLiteDatabase, and transactions begun here (per thread, as SQLiteDatabase
 * does) cover the saves made on that thread until endTransaction.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private final DatabaseConfig config;

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, database(config).name() + ".db", null, database(config).version());
        this.config = config;
    }

    private static Database database(DatabaseConfig config) {
        Database database = config.databaseClass.getAnnotation(Database.class);
        if (database == null) {
            throw new IllegalArgumentException(config.databaseClass.getName() + " has no @Database");
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends Model> type : config.modelClasses) {
            db.execSQL(TableInfo.of(type).createSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /** Commits if setTransactionSuccessful was called on the writable database, else rolls back. */
    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}

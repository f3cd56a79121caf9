package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for DBFlow's database wrapper: written for this app, hands the work to
 * android.database.sqlite.
 */
public class DatabaseWrapper {
    /**
     * There are no transaction calls here, unlike DBFlow's DatabaseWrapper, which has
     * beginTransaction, setTransactionSuccessful and endTransaction.
     */
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    public FlowCursor rawQuery(String sql, String[] args) {
        return new FlowCursor(database.rawQuery(sql, args));
    }
}

package com.raizlabs.android.dbflow.sql;

/**
 * Stand-in for DBFlow's SQLiteType: written for this app, the column types its migrations add.
 */
public enum SQLiteType {
    /**
     * Unlike DBFlow, there is no REAL or BLOB.
     */
    INTEGER,
    TEXT
}

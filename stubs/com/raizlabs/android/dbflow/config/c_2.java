package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dbmigration.ColumnMigration;
import n2.i_2;

/**
 * Stand-in for DBFlow's database definition: written for this app, hands the work to
 * android.database.sqlite. Subclasses name the database, give its version and add their model
 * adapters and the migrations of each version.
 */
public abstract class c_2 {
    private final String name;
    private final int version;
    private final Map<Class<?>, d_2<?>> adapters = new LinkedHashMap<>();
    private final Map<Integer, List<ColumnMigration<?>>> migrations = new HashMap<>();
    private SQLiteOpenHelper helper;

    protected c_2(String name, int version) {
        this.name = name;
        this.version = version;
    }

    protected void addAdapter(d_2<?> adapter) {
        adapters.put(adapter.i(), adapter);
    }

    protected void addMigration(int version, ColumnMigration<?> migration) {
        if (!migrations.containsKey(version)) {
            migrations.put(version, new ArrayList<ColumnMigration<?>>());
        }
        migrations.get(version).add(migration);
    }

    @SuppressWarnings("unchecked")
    <T> d_2<T> adapter(Class<T> table) {
        return (d_2<T>) adapters.get(table);
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(new i_2(db));
            }

            // Runs the migrations of every version after the old one, then creates the tables
            // that version did not have yet.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                i_2 wrapper = new i_2(db);
                for (int v = oldVersion + 1; v <= newVersion; v++) {
                    if (migrations.containsKey(v)) {
                        for (ColumnMigration<?> migration : migrations.get(v)) {
                            migration.onPreMigrate();
                            migration.migrate(wrapper);
                        }
                    }
                }
                createTables(wrapper);
            }
        };
    }

    private void createTables(i_2 db) {
        for (d_2<?> adapter : adapters.values()) {
            db.execSQL(adapter.D());
        }
    }

    public i_2 getWritableDatabase() {
        return new i_2(helper.getWritableDatabase());
    }
}

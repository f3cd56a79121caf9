package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DBFlow's database definition: written for this app, hands the work to
 * android.database.sqlite. Subclasses name the database, give its version and add their model
 * adapters and the migrations of each version.
 */
public abstract class DatabaseDefinition {
    private final String name;
    private final int version;
    private final Map<Class<?>, ModelAdapter<?>> adapters = new LinkedHashMap<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new HashMap<>();
    private SQLiteOpenHelper helper;

    protected DatabaseDefinition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    protected void addAdapter(ModelAdapter<?> adapter) {
        adapters.put(adapter.getModelClass(), adapter);
    }

    protected void addMigration(int version, AlterTableMigration<?> migration) {
        if (!migrations.containsKey(version)) {
            migrations.put(version, new ArrayList<AlterTableMigration<?>>());
        }
        migrations.get(version).add(migration);
    }

    @SuppressWarnings("unchecked")
    <T> ModelAdapter<T> adapter(Class<T> table) {
        return (ModelAdapter<T>) adapters.get(table);
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(new DatabaseWrapper(db));
            }

            // Runs the migrations of every version after the old one, then creates the tables
            // that version did not have yet.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseWrapper wrapper = new DatabaseWrapper(db);
                for (int v = oldVersion + 1; v <= newVersion; v++) {
                    if (migrations.containsKey(v)) {
                        for (AlterTableMigration<?> migration : migrations.get(v)) {
                            migration.onPreMigrate();
                            // onPostMigrate is never called in this stub, whereas DBFlow calls it
                            // after each migration's migrate.
                            migration.migrate(wrapper);
                        }
                    }
                }
                createTables(wrapper);
            }
        };
    }

    private void createTables(DatabaseWrapper db) {
        for (ModelAdapter<?> adapter : adapters.values()) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(helper.getWritableDatabase());
    }
}

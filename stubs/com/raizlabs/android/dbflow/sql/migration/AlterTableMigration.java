package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's add-column migration: written for this app, hands the work to
 * android.database.sqlite. onPreMigrate names the columns, migrate adds each to the table.
 */
public abstract class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public abstract void onPreMigrate();

    /**
     * Returns nothing, so calls cannot be chained, unlike DBFlow's addColumn, which returns the
     * migration.
     */
    public void addColumn(SQLiteType type, String name) {
        columns.add("`" + name + "` " + type.name());
    }

    public void migrate(DatabaseWrapper db) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        for (String column : columns) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
        }
    }
}

package dbmigration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;

import java.util.ArrayList;
import java.util.List;

import n2.i_2;

/**
 * Stand-in for DBFlow's add-column migration: written for this app, hands the work to
 * android.database.sqlite. onPreMigrate names the columns, migrate adds each to the table.
 */
public abstract class ColumnMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public ColumnMigration(Class<T> table) {
        this.table = table;
    }

    public abstract void onPreMigrate();

    public void addColumn(SQLiteType type, String name) {
        columns.add("`" + name + "` " + type.name());
    }

    public void migrate(i_2 db) {
        String tableName = FlowManager.g(table).c();
        for (String column : columns) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
        }
    }
}

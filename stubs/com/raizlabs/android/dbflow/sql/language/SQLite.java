package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's select query: written for this app, hands the work to
 * android.database.sqlite. select().from(table).where(condition) builds the query (selectCountOf
 * builds the same one); hasData(db) tells whether a row matches, queryList(db) reads the matching
 * rows through the table's model adapter.
 */
public class SQLite {
    private Class<?> table;
    private OperatorGroup where;

    public static SQLite select() {
        return new SQLite();
    }

    /**
     * Builds the same SELECT * query as select(), unlike DBFlow, where it counts rows; hasData
     * still works on it, and there is no count().
     */
    public static SQLite selectCountOf() {
        return new SQLite();
    }

    public SQLite from(Class<?> table) {
        this.table = table;
        return this;
    }

    public SQLite where(OperatorGroup where) {
        this.where = where;
        return this;
    }

    private FlowCursor query(DatabaseWrapper db) {
        String sql = "SELECT * FROM " + FlowManager.getModelAdapter(table).getTableName();
        if (where == null || where.sql.length() == 0) {
            return db.rawQuery(sql, null);
        }
        return db.rawQuery(sql + " WHERE " + where.sql, where.args.toArray(new String[0]));
    }

    public boolean hasData(DatabaseWrapper db) {
        FlowCursor cursor = query(db);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> queryList(DatabaseWrapper db) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) FlowManager.getModelAdapter(table);
        List<T> rows = new ArrayList<>();
        FlowCursor cursor = query(db);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}

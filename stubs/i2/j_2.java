package i2;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.d_2;

import java.util.ArrayList;
import java.util.List;

import n2.i_2;

/**
 * Stand-in for DBFlow's select query: written for this app, hands the work to
 * android.database.sqlite. c().a(table).s(where) builds the query; h(db) tells whether a row
 * matches, queryList(db) reads the matching rows through the table's model adapter.
 */
public class j_2 {
    private Class<?> table;
    private h_2 where;

    public static j_2 c() {
        return new j_2();
    }

    public j_2 a(Class<?> table) {
        this.table = table;
        return this;
    }

    public j_2 s(h_2 where) {
        this.where = where;
        return this;
    }

    private n2.j_2 query(i_2 db) {
        String sql = "SELECT * FROM " + FlowManager.g(table).c();
        if (where == null || where.sql.length() == 0) {
            return db.rawQuery(sql, null);
        }
        return db.rawQuery(sql + " WHERE " + where.sql, where.args.toArray(new String[0]));
    }

    public boolean h(i_2 db) {
        n2.j_2 cursor = query(db);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> queryList(i_2 db) {
        d_2<T> adapter = (d_2<T>) FlowManager.g(table);
        List<T> rows = new ArrayList<>();
        n2.j_2 cursor = query(db);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.r();
                adapter.o(cursor, model);
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}

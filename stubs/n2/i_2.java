package n2;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for DBFlow's database wrapper: written for this app, hands the work to
 * android.database.sqlite.
 */
public class i_2 {
    private final SQLiteDatabase database;

    public i_2(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public g_2 compileStatement(String sql) {
        return new g_2(database.compileStatement(sql));
    }

    public j_2 rawQuery(String sql, String[] args) {
        return new j_2(database.rawQuery(sql, args));
    }
}

package n2;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Stand-in for DBFlow's cursor: written for this app, an android.database.Cursor that also reads
 * columns by name, giving 0 or null for a missing or NULL column.
 */
public class j_2 extends CursorWrapper {

    j_2(Cursor cursor) {
        super(cursor);
    }

    public int d(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? 0 : getInt(index);
    }

    public String g(String column) {
        int index = getColumnIndex(column);
        return index == -1 || isNull(index) ? null : getString(index);
    }

    public boolean b(int index) {
        return getInt(index) != 0;
    }
}

package m2;

import com.raizlabs.android.dbflow.structure.d_2;

import n2.g_2;
import n2.i_2;

/**
 * Stand-in for DBFlow's saver of a table with an AUTOINCREMENT key: written for this app, inserts
 * without the key and stores the key the database assigned in the model.
 */
public class a_2<T> extends c_2<T> {

    @Override
    public boolean insert(d_2<T> adapter, T model, i_2 db) {
        g_2 statement = db.compileStatement(adapter.J());
        try {
            adapter.b(statement, model, 0);
            long id = statement.executeInsert();
            if (id == -1) {
                return false;
            }
            adapter.W(model, id);
            return true;
        } finally {
            statement.close();
        }
    }
}

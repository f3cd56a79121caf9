package m2;

import com.raizlabs.android.dbflow.structure.d_2;

import n2.g_2;
import n2.i_2;

/**
 * Stand-in for DBFlow's model saver: written for this app, runs the adapter's UPDATE and DELETE
 * statements with the model's values bound; subclasses give the insert.
 */
public abstract class c_2<T> {

    public abstract boolean insert(d_2<T> adapter, T model, i_2 db);

    public boolean update(d_2<T> adapter, T model, i_2 db) {
        g_2 statement = db.compileStatement(adapter.O());
        try {
            adapter.a(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(d_2<T> adapter, T model, i_2 db) {
        g_2 statement = db.compileStatement(adapter.G());
        try {
            adapter.d(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}

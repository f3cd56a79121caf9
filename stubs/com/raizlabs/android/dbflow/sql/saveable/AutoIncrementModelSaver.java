package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stand-in for DBFlow's saver of a table with an AUTOINCREMENT key: written for this app, inserts
 * without the key and stores the key the database assigned in the model.
 */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    /**
     * Gives whether a row was added, unlike DBFlow's insert, which returns the new row id.
     */
    @Override
    public boolean insert(ModelAdapter<T> adapter, T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            long id = statement.executeInsert();
            if (id == -1) {
                return false;
            }
            adapter.updateAutoIncrement(model, id);
            return true;
        } finally {
            statement.close();
        }
    }
}

package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stand-in for DBFlow's model saver: written for this app, runs the adapter's UPDATE and DELETE
 * statements with the model's values bound; subclasses give the insert.
 */
public abstract class ModelSaver<T> {

    public abstract boolean insert(ModelAdapter<T> adapter, T model, DatabaseWrapper db);

    public boolean update(ModelAdapter<T> adapter, T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getUpdateStatementQuery());
        try {
            adapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Leaves the model's key unchanged and sends no change notification, unlike DBFlow's delete,
     * which does both.
     */
    public boolean delete(ModelAdapter<T> adapter, T model, DatabaseWrapper db) {
        DatabaseStatement statement = db.compileStatement(adapter.getDeleteStatementQuery());
        try {
            adapter.bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }
}

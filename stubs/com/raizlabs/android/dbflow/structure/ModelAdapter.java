package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Collection;

/**
 * Stand-in for DBFlow's model adapter: written for this app, hands the work to
 * android.database.sqlite. A subclass gives a table's SQL and its bind and read code; insert,
 * update and delete change a row through the subclass's model saver, insertAll, updateAll and
 * deleteAll do so for each row of a collection.
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition database;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
    }

    /** Binds every column but the key, from position 1 + start. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    /** Binds the full insert, key first. */
    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    /** The condition matching the model's key. */
    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCreationQuery();

    /** Full INSERT, key included. */
    public abstract String getCompiledStatementQuery();

    /** UPDATE by key. */
    public abstract String getUpdateStatementQuery();

    /** DELETE by key. */
    public abstract String getDeleteStatementQuery();

    /** INSERT without the key. */
    public abstract String getInsertStatementQuery();

    public abstract Number getAutoIncrementingId(T model);

    /** The quoted table name. */
    public abstract String getTableName();

    public abstract Class<T> getModelClass();

    /** Reads the cursor's current row into the model. */
    public abstract void loadFromCursor(FlowCursor cursor, T model);

    /** Stores the key the database assigned. */
    public abstract void updateAutoIncrement(T model, Number id);

    public abstract ModelSaver<T> createSingleModelSaver();

    /** A new, empty model. */
    public abstract T newInstance();

    /**
     * Gives whether a row was added, unlike DBFlow's insert, which returns the new row id.
     */
    public boolean insert(T model) {
        return createSingleModelSaver().insert(this, model, database.getWritableDatabase());
    }

    public boolean update(T model) {
        return createSingleModelSaver().update(this, model, database.getWritableDatabase());
    }

    public boolean delete(T model) {
        return createSingleModelSaver().delete(this, model, database.getWritableDatabase());
    }

    /**
     * Makes a new saver and statement for each row, and ignores a failed insert, unlike DBFlow's
     * list saver, which reuses one compiled statement for the whole collection.
     */
    public void insertAll(Collection<T> models) {
        for (T model : models) {
            insert(model);
        }
    }

    public void updateAll(Collection<T> models) {
        for (T model : models) {
            update(model);
        }
    }

    public void deleteAll(Collection<T> models) {
        for (T model : models) {
            delete(model);
        }
    }
}

package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.c_2;

import java.util.Collection;

import i2.h_2;
import n2.g_2;
import n2.i_2;
import n2.j_2;

/**
 * Stand-in for DBFlow's model adapter: written for this app, hands the work to
 * android.database.sqlite. A subclass gives a table's SQL and its bind and read code; Q inserts,
 * U updates and x deletes a row through the subclass's model saver, R, V and y do so for each
 * row of a collection.
 */
public abstract class d_2<T> {
    private final c_2 database;

    public d_2(c_2 database) {
        this.database = database;
    }

    /** Binds every column but the key, from position 1 + start. */
    public abstract void b(g_2 statement, T model, int start);

    /** Binds the full insert, key first. */
    public abstract void t(g_2 statement, T model);

    /** Binds the update. */
    public abstract void a(g_2 statement, T model);

    /** Binds the delete. */
    public abstract void d(g_2 statement, T model);

    public abstract boolean g(T model, i_2 wrapper);

    /** The condition matching the model's key. */
    public abstract h_2 l(T model);

    /** CREATE TABLE. */
    public abstract String D();

    /** Full INSERT, key included. */
    public abstract String C();

    /** UPDATE by key. */
    public abstract String O();

    /** DELETE by key. */
    public abstract String G();

    /** INSERT without the key. */
    public abstract String J();

    /** The model's key. */
    public abstract Number A(T model);

    /** The quoted table name. */
    public abstract String c();

    public abstract Class<T> i();

    /** Reads the cursor's current row into the model. */
    public abstract void o(j_2 cursor, T model);

    /** Stores the key the database assigned. */
    public abstract void W(T model, Number id);

    public abstract m2.c_2<T> v();

    /** A new, empty model. */
    public abstract T r();

    public boolean Q(T model) {
        return v().insert(this, model, database.getWritableDatabase());
    }

    public boolean U(T model) {
        return v().update(this, model, database.getWritableDatabase());
    }

    public boolean x(T model) {
        return v().delete(this, model, database.getWritableDatabase());
    }

    public void R(Collection<T> models) {
        for (T model : models) {
            Q(model);
        }
    }

    public void V(Collection<T> models) {
        for (T model : models) {
            U(model);
        }
    }

    public void y(Collection<T> models) {
        for (T model : models) {
            x(model);
        }
    }
}

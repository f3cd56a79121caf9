package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

/**
 * Stand-in for DBFlow's typed column property: written for this app, it names a column of a
 * table; eq(value) is the condition "column = value".
 */
public class Property<T> implements IProperty {
    public final String name;

    /**
     * The table argument is dropped here, unlike DBFlow, whose Property keeps it for getTable().
     */
    public Property(Class<?> table, String name) {
        this.name = name;
    }

    public OperatorGroup eq(T value) {
        return new OperatorGroup("`" + name + "`=?", String.valueOf(value));
    }
}

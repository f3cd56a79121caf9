package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow's column property type: written for this app, the type of a table's list
 * of column properties.
 */
public interface IProperty {
}

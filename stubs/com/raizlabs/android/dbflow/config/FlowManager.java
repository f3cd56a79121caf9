/*
 * getDatabase takes no class here and returns the wrapper itself, unlike DBFlow's
 * getDatabase(Class), which returns a DatabaseDefinition.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import device.DeviceDatabase;

/**
 * Stand-in for DBFlow's FlowManager: written for this app, it opens the app's one database
 * (device.DeviceDatabase) and hands out its model adapters.
 */
public final class FlowManager {
    private static DatabaseDefinition database;

    private FlowManager() {
    }

    /** Opens the database on first use; a second call starts over with the new context. */
    public static void init(FlowConfig config) {
        database = new DeviceDatabase();
        database.open(config.context);
    }

    /** The model adapter of the given table class. */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return database.adapter(table);
    }

    public static DatabaseWrapper getDatabase() {
        return database.getWritableDatabase();
    }
}

/*
 * A DBFlow alter-table migration that, before migrating, adds one TEXT column named
 * secondHandSwStat to the DeviceSettings table.
 */
package app.db.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import device.DeviceSettings;

public class SecondHandSwStatColumn extends AlterTableMigration<DeviceSettings> {
    public SecondHandSwStatColumn(Class<DeviceSettings> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "secondHandSwStat");
    }
}

/*
 * A DBFlow alter-table migration that, before migrating, adds four INTEGER columns to the
 * DeviceSettings table: productId, sunsetLight, isWakeupLight and isVoiceControl.
 */
package app.db.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import device.DeviceSettings;

public class ProductSettingsColumns extends AlterTableMigration<DeviceSettings> {
    public ProductSettingsColumns(Class<DeviceSettings> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "productId");
        addColumn(SQLiteType.INTEGER, "sunsetLight");
        addColumn(SQLiteType.INTEGER, "isWakeupLight");
        addColumn(SQLiteType.INTEGER, "isVoiceControl");
    }
}

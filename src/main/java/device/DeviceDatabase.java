/*
 * Registers both table adapters and the two schema migrations. DBFlow runs each migration numbered
 * above a database's stored version, up to VERSION, so a version-1 file gets both.
 */
package device;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import app.db.migration.ProductSettingsColumns;
import app.db.migration.SecondHandSwStatColumn;

/**
 * The app's database: the `Device` table and the `Alarm` table. Version 2 added the product
 * settings columns and version 3 added secondHandSwStat.
 */
public class DeviceDatabase extends DatabaseDefinition {
    public static final String NAME = "MiotClock";

    /**
     * Must match the highest migration number registered below.
     */
    public static final int VERSION = 3;

    public DeviceDatabase() {
        super(NAME, VERSION);
        addAdapter(new DeviceAdapter(this));
        addAdapter(new AlarmSettingsAdapter(this));
        addMigration(2, new ProductSettingsColumns(DeviceSettings.class));
        addMigration(3, new SecondHandSwStatColumn(DeviceSettings.class));
    }
}

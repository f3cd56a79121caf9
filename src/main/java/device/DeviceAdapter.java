/*
 * Converts DeviceSettings objects to and from rows of the `Device` table for the DBFlow ORM. On
 * the write side, the bind methods copy model fields into prepared statements by parameter
 * position, so each position must match the column order in the matching query string. The insert,
 * update and delete overrides also apply the same operation to the model's alarm list through the
 * AlarmSettings adapter. On the read side, loadFromCursor fills a model by column name. Booleans
 * are stored as INTEGER 1 or 0, and the integer `id` is the auto-increment primary key.
 */
package device;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps {@link DeviceSettings} onto the `Device` table.
 */
public final class DeviceAdapter extends ModelAdapter<DeviceSettings> {

  /**
   * Typed column handles used to build query conditions; getPrimaryConditionClause compares
   * against ID.
   */
  public static final Property<Integer> ID = new Property<Integer>(DeviceSettings.class, "id");

  public static final Property<String> MAC = new Property<String>(DeviceSettings.class, "mac");

  public static final Property<Integer> PRODUCT_ID = new Property<Integer>(DeviceSettings.class, "productId");

  public static final Property<Integer> SUNSET_LIGHT = new Property<Integer>(DeviceSettings.class, "sunsetLight");

  public static final Property<Boolean> IS_WAKEUP_LIGHT = new Property<Boolean>(DeviceSettings.class, "isWakeupLight");

  public static final Property<Boolean> IS_VOICE_CONTROL = new Property<Boolean>(DeviceSettings.class, "isVoiceControl");

  public static final Property<Integer> VERSION = new Property<Integer>(DeviceSettings.class, "version");

  public static final Property<Boolean> HAS_TEMPERATURE = new Property<Boolean>(DeviceSettings.class, "hasTemperature");

  public static final Property<Boolean> HAS_RGB_LIGHT = new Property<Boolean>(DeviceSettings.class, "hasRgbLight");

  public static final Property<Boolean> HAS_LIGHT_CONTROL = new Property<Boolean>(DeviceSettings.class, "hasLightControl");

  public static final Property<Boolean> HAS_LIGHTENESS = new Property<Boolean>(DeviceSettings.class, "hasLighteness");

  public static final Property<String> CLOCK_NAME = new Property<String>(DeviceSettings.class, "clockName");

  public static final Property<Boolean> IS_24_HOUR_MODE = new Property<Boolean>(DeviceSettings.class, "is24HourMode");

  public static final Property<String> TIMER_INFO = new Property<String>(DeviceSettings.class, "timerInfo");

  public static final Property<Integer> TIMER_STAT = new Property<Integer>(DeviceSettings.class, "timerStat");

  public static final Property<Boolean> SCROLL_SCREEN_STAT = new Property<Boolean>(DeviceSettings.class, "scrollScreenStat");

  public static final Property<Boolean> LIGHT_CONTROL_STAT = new Property<Boolean>(DeviceSettings.class, "lightControlStat");

  public static final Property<Integer> LIGHTENESS = new Property<Integer>(DeviceSettings.class, "lighteness");

  public static final Property<Integer> TEMPERATURE_UNIT = new Property<Integer>(DeviceSettings.class, "temperatureUnit");

  public static final Property<Integer> TEMPERATURE = new Property<Integer>(DeviceSettings.class, "temperature");

  public static final Property<Integer> PAGE = new Property<Integer>(DeviceSettings.class, "page");

  public static final Property<Boolean> IS_RGB_LIGHT = new Property<Boolean>(DeviceSettings.class, "isRgbLight");

  public static final Property<Integer> RGB_LIGHT_LEVEL = new Property<Integer>(DeviceSettings.class, "rgbLightLevel");

  public static final Property<Integer> RGB_LIGHTNESS = new Property<Integer>(DeviceSettings.class, "rgbLightness");

  public static final Property<String> CREATE_TIME = new Property<String>(DeviceSettings.class, "createTime");

  public static final Property<Boolean> AUTO_COLOR_SW_STAT = new Property<Boolean>(DeviceSettings.class, "autoColorSwStat");

  public static final Property<Boolean> SECOND_HAND_SW_STAT = new Property<Boolean>(DeviceSettings.class, "secondHandSwStat");

  /**
   * Holds 27 entries in the same order as the CREATE TABLE columns. Adding a column means changing
   * this array, every query string, the three bind methods and loadFromCursor together.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,MAC,PRODUCT_ID,SUNSET_LIGHT,IS_WAKEUP_LIGHT,IS_VOICE_CONTROL,VERSION,HAS_TEMPERATURE,HAS_RGB_LIGHT,HAS_LIGHT_CONTROL,HAS_LIGHTENESS,CLOCK_NAME,IS_24_HOUR_MODE,TIMER_INFO,TIMER_STAT,SCROLL_SCREEN_STAT,LIGHT_CONTROL_STAT,LIGHTENESS,TEMPERATURE_UNIT,TEMPERATURE,PAGE,IS_RGB_LIGHT,RGB_LIGHT_LEVEL,RGB_LIGHTNESS,CREATE_TIME,AUTO_COLOR_SW_STAT,SECOND_HAND_SW_STAT};

  public DeviceAdapter(DatabaseDefinition database) {
    // Passes the database definition to the DBFlow base adapter, which uses it for statements and
    // savers.
    super(database);
  }

  // Binds every column except `id`, shifted by the given offset.
  @Override
  public final void bindToInsertStatement(
      DatabaseStatement statement, DeviceSettings model, int start) {
    // With start 0, positions 1 to 26 line up with the 26 placeholders of getInsertStatementQuery.
    // bindToStatement passes start 1, so mac lands at 2 and secondHandSwStat at 27, the last
    // placeholder of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.mac);
    statement.bindLong(2 + start, model.productId);
    statement.bindLong(3 + start, model.sunsetLight);
    // Each boolean is written as 1 or 0 because its column is INTEGER; loadFromCursor turns it
    // back with getBoolean.
    statement.bindLong(4 + start, model.isWakeupLight ? 1L : 0L);
    statement.bindLong(5 + start, model.isVoiceControl ? 1L : 0L);
    statement.bindLong(6 + start, model.version);
    statement.bindLong(7 + start, model.hasTemperature ? 1L : 0L);
    statement.bindLong(8 + start, model.hasRgbLight ? 1L : 0L);
    statement.bindLong(9 + start, model.hasLightControl ? 1L : 0L);
    statement.bindLong(10 + start, model.hasLighteness ? 1L : 0L);
    // bindStringOrNull lets a null text field be stored as SQL NULL instead of failing the bind.
    statement.bindStringOrNull(11 + start, model.clockName);
    statement.bindLong(12 + start, model.is24HourMode ? 1L : 0L);
    statement.bindStringOrNull(13 + start, model.timerInfo);
    statement.bindLong(14 + start, model.timerStat);
    statement.bindLong(15 + start, model.scrollScreenStat ? 1L : 0L);
    statement.bindLong(16 + start, model.lightControlStat ? 1L : 0L);
    statement.bindLong(17 + start, model.lighteness);
    statement.bindLong(18 + start, model.temperatureUnit);
    statement.bindLong(19 + start, model.temperature);
    statement.bindLong(20 + start, model.page);
    statement.bindLong(21 + start, model.isRgbLight ? 1L : 0L);
    statement.bindLong(22 + start, model.rgbLightLevel);
    statement.bindLong(23 + start, model.rgbLightness);
    // createTime is kept as TEXT, exactly as the model holds it, with no date conversion here.
    statement.bindStringOrNull(24 + start, model.createTime);
    statement.bindLong(25 + start, model.autoColorSwStat ? 1L : 0L);
    statement.bindLong(26 + start, model.secondHandSwStat ? 1L : 0L);
  }

  // Binds `id` followed by all other columns.
  @Override
  public final void bindToStatement(DatabaseStatement statement,
      DeviceSettings model) {
    // Position 1 is `id`, the first column listed in getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    // The offset of 1 shifts every insert position up by one, so the remaining 26 columns follow
    // `id` without a second copy of the binding list.
    bindToInsertStatement(statement, model, 1);
  }

  // Binds the SET values and the `id` of the WHERE clause of the update query.
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      DeviceSettings model) {
    // Position 1 is `id`=? in the SET list, so the update writes the row's id back with its own
    // value.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.mac);
    statement.bindLong(3, model.productId);
    statement.bindLong(4, model.sunsetLight);
    statement.bindLong(5, model.isWakeupLight ? 1L : 0L);
    statement.bindLong(6, model.isVoiceControl ? 1L : 0L);
    statement.bindLong(7, model.version);
    statement.bindLong(8, model.hasTemperature ? 1L : 0L);
    statement.bindLong(9, model.hasRgbLight ? 1L : 0L);
    statement.bindLong(10, model.hasLightControl ? 1L : 0L);
    statement.bindLong(11, model.hasLighteness ? 1L : 0L);
    statement.bindStringOrNull(12, model.clockName);
    statement.bindLong(13, model.is24HourMode ? 1L : 0L);
    statement.bindStringOrNull(14, model.timerInfo);
    statement.bindLong(15, model.timerStat);
    statement.bindLong(16, model.scrollScreenStat ? 1L : 0L);
    statement.bindLong(17, model.lightControlStat ? 1L : 0L);
    statement.bindLong(18, model.lighteness);
    statement.bindLong(19, model.temperatureUnit);
    statement.bindLong(20, model.temperature);
    statement.bindLong(21, model.page);
    statement.bindLong(22, model.isRgbLight ? 1L : 0L);
    statement.bindLong(23, model.rgbLightLevel);
    statement.bindLong(24, model.rgbLightness);
    statement.bindStringOrNull(25, model.createTime);
    statement.bindLong(26, model.autoColorSwStat ? 1L : 0L);
    statement.bindLong(27, model.secondHandSwStat ? 1L : 0L);
    // Position 28 is the WHERE `id`=? placeholder. Because positions 1 and 28 take the same field,
    // the row matched is the row whose id stays unchanged.
    statement.bindLong(28, model.id);
  }

  // Binds the `id` of the delete query.
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      DeviceSettings model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  // Deletes the row and its related model, then detaches the related model.
  @Override
  public final boolean delete(DeviceSettings model) {
    // The `Device` row is deleted first. The alarms are then deleted whatever the returned flag
    // is, and that flag reports only the `Device` row.
    boolean _wasDeleted = super.delete(model);
    // A null alarm list skips the cascade, so a model with no loaded alarms deletes just its own
    // row.
    if (model.getAlarms() != null) {
      FlowManager.getModelAdapter(AlarmSettings.class).deleteAll(model.getAlarms());
    }
    // Assigns the field directly, not through getAlarms, so the model stops referring to alarms
    // that were just removed.
    model.alarms = null;
    return _wasDeleted;
  }

  // Inserts the row and its related model.
  @Override
  public final boolean insert(DeviceSettings model) {
    // The `Device` row is written before its alarms. The returned flag reflects only this insert,
    // not the alarm inserts.
    boolean _wasInserted = super.insert(model);
    if (model.getAlarms() != null) {
      FlowManager.getModelAdapter(AlarmSettings.class).insertAll(model.getAlarms());
    }
    return _wasInserted;
  }

  // Updates the row and its related model.
  @Override
  public final boolean update(DeviceSettings model) {
    // The update runs before the alarms are updated. A null alarm list leaves the alarms
    // untouched, and the result covers only the `Device` row.
    boolean _wasUpdated = super.update(model);
    if (model.getAlarms() != null) {
      FlowManager.getModelAdapter(AlarmSettings.class).updateAll(model.getAlarms());
    }
    return _wasUpdated;
  }

  // A row exists only for a positive id that is found in the table.
  @Override
  public final boolean exists(DeviceSettings model, DatabaseWrapper wrapper) {
    // Short-circuits on id 0 or below without querying. For example, a model whose id is still 0
    // reports false, so a save treats it as new. Otherwise hasData is true when the count query
    // over the id condition finds a row.
    return model.id > 0 && SQLite.selectCountOf()
    .from(DeviceSettings.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  // Condition matching the model's `id`.
  @Override
  public final OperatorGroup getPrimaryConditionClause(
      DeviceSettings model) {
    // Starts an empty group and ANDs a single equality on ID, giving a WHERE condition on `id`
    // alone.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // `mac` is UNIQUE ON CONFLICT FAIL, so inserting or updating to a mac already held by another
    // row makes the statement fail. Boolean fields use INTEGER columns.
    return "CREATE TABLE IF NOT EXISTS `Device`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mac` TEXT UNIQUE ON CONFLICT FAIL, `productId` INTEGER, `sunsetLight` INTEGER, `isWakeupLight` INTEGER, `isVoiceControl` INTEGER, `version` INTEGER, `hasTemperature` INTEGER, `hasRgbLight` INTEGER, `hasLightControl` INTEGER, `hasLighteness` INTEGER, `clockName` TEXT, `is24HourMode` INTEGER, `timerInfo` TEXT, `timerStat` INTEGER, `scrollScreenStat` INTEGER, `lightControlStat` INTEGER, `lighteness` INTEGER, `temperatureUnit` INTEGER, `temperature` INTEGER, `page` INTEGER, `isRgbLight` INTEGER, `rgbLightLevel` INTEGER, `rgbLightness` INTEGER, `createTime` TEXT, `autoColorSwStat` INTEGER, `secondHandSwStat` INTEGER)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // 27 placeholders, with id first and then the order bound by bindToInsertStatement from
    // position 2.
    return "INSERT INTO `Device`(`id`,`mac`,`productId`,`sunsetLight`,`isWakeupLight`,`isVoiceControl`,`version`,`hasTemperature`,`hasRgbLight`,`hasLightControl`,`hasLighteness`,`clockName`,`is24HourMode`,`timerInfo`,`timerStat`,`scrollScreenStat`,`lightControlStat`,`lighteness`,`temperatureUnit`,`temperature`,`page`,`isRgbLight`,`rgbLightLevel`,`rgbLightness`,`createTime`,`autoColorSwStat`,`secondHandSwStat`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has 28 placeholders: 27 SET values in CREATE TABLE order, then the WHERE id.
    // bindToUpdateStatement must bind all 28 in that order.
    return "UPDATE `Device` SET `id`=?,`mac`=?,`productId`=?,`sunsetLight`=?,`isWakeupLight`=?,`isVoiceControl`=?,`version`=?,`hasTemperature`=?,`hasRgbLight`=?,`hasLightControl`=?,`hasLighteness`=?,`clockName`=?,`is24HourMode`=?,`timerInfo`=?,`timerStat`=?,`scrollScreenStat`=?,`lightControlStat`=?,`lighteness`=?,`temperatureUnit`=?,`temperature`=?,`page`=?,`isRgbLight`=?,`rgbLightLevel`=?,`rgbLightness`=?,`createTime`=?,`autoColorSwStat`=?,`secondHandSwStat`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes by primary key only; the alarm cascade is handled in delete, not in this SQL.
    return "DELETE FROM `Device` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves id out so the AUTOINCREMENT key is assigned by the database; updateAutoIncrement then
    // stores the new key in the model.
    return "INSERT INTO `Device`(`mac`,`productId`,`sunsetLight`,`isWakeupLight`,`isVoiceControl`,`version`,`hasTemperature`,`hasRgbLight`,`hasLightControl`,`hasLighteness`,`clockName`,`is24HourMode`,`timerInfo`,`timerStat`,`scrollScreenStat`,`lightControlStat`,`lighteness`,`temperatureUnit`,`temperature`,`page`,`isRgbLight`,`rgbLightLevel`,`rgbLightness`,`createTime`,`autoColorSwStat`,`secondHandSwStat`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final Number getAutoIncrementingId(DeviceSettings model) {
    // Together with updateAutoIncrement, this is the get and set pair the adapter exposes for the
    // auto-increment key, stored in the int id field.
    return model.id;
  }

  @Override
  public final String getTableName() {
    // The name is backtick-quoted, as in every query string here.
    return "`Device`";
  }

  @Override
  public final Class<DeviceSettings> getModelClass() {
    return DeviceSettings.class;
  }

  // Reads a row; missing or NULL boolean columns become false.
  @Override
  public final void loadFromCursor(FlowCursor cursor, DeviceSettings model) {
    // Numeric and text columns are read through the cursor's OrDefault getters by name. Booleans
    // are instead checked explicitly by index below.
    model.id = cursor.getIntOrDefault("id");
    model.mac = cursor.getStringOrDefault("mac");
    model.productId = cursor.getIntOrDefault("productId");
    model.sunsetLight = cursor.getIntOrDefault("sunsetLight");
    // getColumnIndex returns -1 when the cursor lacks the column. That check, plus the isNull
    // check, sends both an absent column and a NULL value to false.
    int index_isWakeupLight = cursor.getColumnIndex("isWakeupLight");
    if(index_isWakeupLight != -1 && !cursor.isNull(index_isWakeupLight)) {
      // getBoolean treats the stored INTEGER as a boolean, the reverse of the 1L/0L written by the
      // bind methods.
      model.isWakeupLight = cursor.getBoolean(index_isWakeupLight);
    } else {
      model.isWakeupLight = false;
    }
    int index_isVoiceControl = cursor.getColumnIndex("isVoiceControl");
    if(index_isVoiceControl != -1 && !cursor.isNull(index_isVoiceControl)) {
      model.isVoiceControl = cursor.getBoolean(index_isVoiceControl);
    } else {
      model.isVoiceControl = false;
    }
    model.version = cursor.getIntOrDefault("version");
    int index_hasTemperature = cursor.getColumnIndex("hasTemperature");
    if(index_hasTemperature != -1 && !cursor.isNull(index_hasTemperature)) {
      model.hasTemperature = cursor.getBoolean(index_hasTemperature);
    } else {
      model.hasTemperature = false;
    }
    int index_hasRgbLight = cursor.getColumnIndex("hasRgbLight");
    if(index_hasRgbLight != -1 && !cursor.isNull(index_hasRgbLight)) {
      model.hasRgbLight = cursor.getBoolean(index_hasRgbLight);
    } else {
      model.hasRgbLight = false;
    }
    int index_hasLightControl = cursor.getColumnIndex("hasLightControl");
    if(index_hasLightControl != -1 && !cursor.isNull(index_hasLightControl)) {
      model.hasLightControl = cursor.getBoolean(index_hasLightControl);
    } else {
      model.hasLightControl = false;
    }
    int index_hasLighteness = cursor.getColumnIndex("hasLighteness");
    if(index_hasLighteness != -1 && !cursor.isNull(index_hasLighteness)) {
      model.hasLighteness = cursor.getBoolean(index_hasLighteness);
    } else {
      model.hasLighteness = false;
    }
    model.clockName = cursor.getStringOrDefault("clockName");
    int index_is24HourMode = cursor.getColumnIndex("is24HourMode");
    if(index_is24HourMode != -1 && !cursor.isNull(index_is24HourMode)) {
      model.is24HourMode = cursor.getBoolean(index_is24HourMode);
    } else {
      model.is24HourMode = false;
    }
    // timerInfo is a TEXT column, so it is read as a string, like mac, clockName and createTime.
    model.timerInfo = cursor.getStringOrDefault("timerInfo");
    model.timerStat = cursor.getIntOrDefault("timerStat");
    int index_scrollScreenStat = cursor.getColumnIndex("scrollScreenStat");
    if(index_scrollScreenStat != -1 && !cursor.isNull(index_scrollScreenStat)) {
      model.scrollScreenStat = cursor.getBoolean(index_scrollScreenStat);
    } else {
      model.scrollScreenStat = false;
    }
    int index_lightControlStat = cursor.getColumnIndex("lightControlStat");
    if(index_lightControlStat != -1 && !cursor.isNull(index_lightControlStat)) {
      model.lightControlStat = cursor.getBoolean(index_lightControlStat);
    } else {
      model.lightControlStat = false;
    }
    model.lighteness = cursor.getIntOrDefault("lighteness");
    model.temperatureUnit = cursor.getIntOrDefault("temperatureUnit");
    model.temperature = cursor.getIntOrDefault("temperature");
    model.page = cursor.getIntOrDefault("page");
    int index_isRgbLight = cursor.getColumnIndex("isRgbLight");
    if(index_isRgbLight != -1 && !cursor.isNull(index_isRgbLight)) {
      model.isRgbLight = cursor.getBoolean(index_isRgbLight);
    } else {
      model.isRgbLight = false;
    }
    model.rgbLightLevel = cursor.getIntOrDefault("rgbLightLevel");
    model.rgbLightness = cursor.getIntOrDefault("rgbLightness");
    model.createTime = cursor.getStringOrDefault("createTime");
    int index_autoColorSwStat = cursor.getColumnIndex("autoColorSwStat");
    if(index_autoColorSwStat != -1 && !cursor.isNull(index_autoColorSwStat)) {
      model.autoColorSwStat = cursor.getBoolean(index_autoColorSwStat);
    } else {
      model.autoColorSwStat = false;
    }
    int index_secondHandSwStat = cursor.getColumnIndex("secondHandSwStat");
    if(index_secondHandSwStat != -1 && !cursor.isNull(index_secondHandSwStat)) {
      model.secondHandSwStat = cursor.getBoolean(index_secondHandSwStat);
    } else {
      model.secondHandSwStat = false;
    }
    // Called last, after every column including id has been copied into the model. Its return
    // value is discarded.
    model.getAlarms();
  }

  @Override
  public final void updateAutoIncrement(DeviceSettings model, Number id) {
    // Stores the key the database assigned, narrowed to the int id field, so later update and
    // delete calls bind the right row.
    model.id = id.intValue();
  }

  @Override
  public final ModelSaver<DeviceSettings> createSingleModelSaver() {
    // The auto-increment saver inserts through getInsertStatementQuery, which omits id, and then
    // hands the new key to updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final DeviceSettings newInstance() {
    // Gives an empty model for DBFlow to fill through loadFromCursor when reading query results.
    return new DeviceSettings();
  }
}

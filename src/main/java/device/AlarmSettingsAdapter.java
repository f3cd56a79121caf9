/*
 * Converts AlarmSettings objects to statement bindings and back for DBFlow. An insert leaves id
 * out so SQLite assigns it, and AutoIncrementModelSaver writes the new key back through
 * updateAutoIncrement. Updates, deletes and exists then find the row by that id. Bind positions
 * must follow the column order of the SQL strings below, so a new column means changing the
 * creation query, every statement and loadFromCursor together.
 */
package device;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps {@link AlarmSettings} onto the `Alarm` table.
 */
public final class AlarmSettingsAdapter extends ModelAdapter<AlarmSettings> {

  /**
   * Used by getPrimaryConditionClause to match a row by its key.
   */
  public static final Property<Integer> ID = new Property<Integer>(AlarmSettings.class, "id");

  /**
   * Used by DeviceSettings.getAlarms to load one clock's alarms and by DeviceStore.saveAlarm.
   */
  public static final Property<String> MAC = new Property<String>(AlarmSettings.class, "mac");

  /**
   * Combined with MAC in DeviceStore.saveAlarm to find one alarm of one clock.
   */
  public static final Property<Integer> CODE = new Property<Integer>(AlarmSettings.class, "code");

  public AlarmSettingsAdapter(DatabaseDefinition database) {
    super(database);
  }

  // Binds every column except `id`, shifted by the given offset, in the order of getInsertStatementQuery.
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AlarmSettings model, int start) {
    // A null string binds as SQL NULL.
    statement.bindStringOrNull(1 + start, model.mac);
    statement.bindLong(2 + start, model.index);
    statement.bindLong(3 + start, model.code);
    // Booleans are stored as 1 or 0, which loadFromCursor turns back into true or false.
    statement.bindLong(4 + start, model.alarmStat1 ? 1L : 0L);
    statement.bindLong(5 + start, model.alarmStat2 ? 1L : 0L);
    statement.bindLong(6 + start, model.type);
    statement.bindStringOrNull(7 + start, model.alarmTime1);
    statement.bindStringOrNull(8 + start, model.alarmTime2);
    statement.bindStringOrNull(9 + start, model.alarmRepeat);
    statement.bindLong(10 + start, model.data);
  }

  // Binds `id` followed by all other columns.
  @Override
  public final void bindToStatement(DatabaseStatement statement, AlarmSettings model) {
    // id takes position 1, so the offset of 1 moves the other ten columns to positions 2 to 11.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  // Binds the SET values, id first, then the `id` of the WHERE clause at position 12.
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AlarmSettings model) {
    bindToStatement(statement, model);
    // The SET list also writes id with its own value, so an update never changes the key.
    statement.bindLong(12, model.id);
  }

  // Binds the `id` of the delete query.
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AlarmSettings model) {
    statement.bindLong(1, model.id);
  }

  // A row exists only for a positive id that is found in the table.
  @Override
  public final boolean exists(AlarmSettings model, DatabaseWrapper wrapper) {
    // id 0 means never inserted, so no query is run and DeviceStore's upsert inserts.
    return model.id > 0 && SQLite.selectCountOf()
    .from(AlarmSettings.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  // Condition matching the model's `id`.
  @Override
  public final OperatorGroup getPrimaryConditionClause(AlarmSettings model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // `index` is quoted because INDEX is an SQL keyword; AUTOINCREMENT stops SQLite from reusing
    // ids of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `Alarm`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mac` TEXT, `index` INTEGER, `code` INTEGER, `alarmStat1` INTEGER, `alarmStat2` INTEGER, `type` INTEGER, `alarmTime1` TEXT, `alarmTime2` TEXT, `alarmRepeat` TEXT, `data` INTEGER)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eleven placeholders, filled by bindToStatement with id first.
    return "INSERT INTO `Alarm`(`id`,`mac`,`index`,`code`,`alarmStat1`,`alarmStat2`,`type`,`alarmTime1`,`alarmTime2`,`alarmRepeat`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twelve placeholders: the eleven SET values and the id of the WHERE clause.
    return "UPDATE `Alarm` SET `id`=?,`mac`=?,`index`=?,`code`=?,`alarmStat1`=?,`alarmStat2`=?,`type`=?,`alarmTime1`=?,`alarmTime2`=?,`alarmRepeat`=?,`data`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Alarm` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Ten placeholders without id, filled by bindToInsertStatement.
    return "INSERT INTO `Alarm`(`mac`,`index`,`code`,`alarmStat1`,`alarmStat2`,`type`,`alarmTime1`,`alarmTime2`,`alarmRepeat`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final Number getAutoIncrementingId(AlarmSettings model) {
    return model.id;
  }

  @Override
  public final String getTableName() {
    return "`Alarm`";
  }

  @Override
  public final Class<AlarmSettings> getModelClass() {
    return AlarmSettings.class;
  }

  // Reads a row; a NULL boolean column becomes false.
  @Override
  public final void loadFromCursor(FlowCursor cursor, AlarmSettings model) {
    // A NULL integer column reads as 0 and a NULL text column as null.
    model.id = cursor.getIntOrDefault("id");
    model.mac = cursor.getStringOrDefault("mac");
    model.index = cursor.getIntOrDefault("index");
    model.code = cursor.getIntOrDefault("code");
    model.alarmStat1 = cursor.getIntOrDefault("alarmStat1") != 0;
    model.alarmStat2 = cursor.getIntOrDefault("alarmStat2") != 0;
    model.type = cursor.getIntOrDefault("type");
    model.alarmTime1 = cursor.getStringOrDefault("alarmTime1");
    model.alarmTime2 = cursor.getStringOrDefault("alarmTime2");
    model.alarmRepeat = cursor.getStringOrDefault("alarmRepeat");
    model.data = cursor.getIntOrDefault("data");
  }

  @Override
  public final void updateAutoIncrement(AlarmSettings model, Number id) {
    // Receives the id SQLite assigned, so later update, delete and exists calls find this row.
    model.id = id.intValue();
  }

  @Override
  public final ModelSaver<AlarmSettings> createSingleModelSaver() {
    // This saver calls updateAutoIncrement after each insert.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final AlarmSettings newInstance() {
    return new AlarmSettings();
  }
}

package device;

import com.raizlabs.android.dbflow.config.FlowManager;

import i2.h_2;
import i2.j_2;

import n2.g_2;
import n2.i_2;

/**
 * Maps {@link DeviceSettings} onto the `Device` table.
 */
public final class DeviceAdapter extends com.raizlabs.android.dbflow.structure.d_2<DeviceSettings> {

  /**
   * Each name string must match its column name in the CREATE statement exactly.
   */
  public static final j2.b_2<Integer> ID = new j2.b_2<Integer>(DeviceSettings.class, "id");

  public static final j2.b_2<String> MAC = new j2.b_2<String>(DeviceSettings.class, "mac");

  public static final j2.b_2<Integer> PRODUCT_ID = new j2.b_2<Integer>(DeviceSettings.class, "productId");

  public static final j2.b_2<Integer> SUNSET_LIGHT = new j2.b_2<Integer>(DeviceSettings.class, "sunsetLight");

  public static final j2.b_2<Boolean> IS_WAKEUP_LIGHT = new j2.b_2<Boolean>(DeviceSettings.class, "isWakeupLight");

  public static final j2.b_2<Boolean> IS_VOICE_CONTROL = new j2.b_2<Boolean>(DeviceSettings.class, "isVoiceControl");

  public static final j2.b_2<Integer> VERSION = new j2.b_2<Integer>(DeviceSettings.class, "version");

  public static final j2.b_2<Boolean> HAS_TEMPERATURE = new j2.b_2<Boolean>(DeviceSettings.class, "hasTemperature");

  public static final j2.b_2<Boolean> HAS_RGB_LIGHT = new j2.b_2<Boolean>(DeviceSettings.class, "hasRgbLight");

  public static final j2.b_2<Boolean> HAS_LIGHT_CONTROL = new j2.b_2<Boolean>(DeviceSettings.class, "hasLightControl");

  public static final j2.b_2<Boolean> HAS_LIGHTENESS = new j2.b_2<Boolean>(DeviceSettings.class, "hasLighteness");

  public static final j2.b_2<String> CLOCK_NAME = new j2.b_2<String>(DeviceSettings.class, "clockName");

  public static final j2.b_2<Boolean> IS_24_HOUR_MODE = new j2.b_2<Boolean>(DeviceSettings.class, "is24HourMode");

  public static final j2.b_2<String> TIMER_INFO = new j2.b_2<String>(DeviceSettings.class, "timerInfo");

  public static final j2.b_2<Integer> TIMER_STAT = new j2.b_2<Integer>(DeviceSettings.class, "timerStat");

  public static final j2.b_2<Boolean> SCROLL_SCREEN_STAT = new j2.b_2<Boolean>(DeviceSettings.class, "scrollScreenStat");

  public static final j2.b_2<Boolean> LIGHT_CONTROL_STAT = new j2.b_2<Boolean>(DeviceSettings.class, "lightControlStat");

  public static final j2.b_2<Integer> LIGHTENESS = new j2.b_2<Integer>(DeviceSettings.class, "lighteness");

  public static final j2.b_2<Integer> TEMPERATURE_UNIT = new j2.b_2<Integer>(DeviceSettings.class, "temperatureUnit");

  public static final j2.b_2<Integer> TEMPERATURE = new j2.b_2<Integer>(DeviceSettings.class, "temperature");

  public static final j2.b_2<Integer> PAGE = new j2.b_2<Integer>(DeviceSettings.class, "page");

  public static final j2.b_2<Boolean> IS_RGB_LIGHT = new j2.b_2<Boolean>(DeviceSettings.class, "isRgbLight");

  public static final j2.b_2<Integer> RGB_LIGHT_LEVEL = new j2.b_2<Integer>(DeviceSettings.class, "rgbLightLevel");

  public static final j2.b_2<Integer> RGB_LIGHTNESS = new j2.b_2<Integer>(DeviceSettings.class, "rgbLightness");

  public static final j2.b_2<String> CREATE_TIME = new j2.b_2<String>(DeviceSettings.class, "createTime");

  public static final j2.b_2<Boolean> AUTO_COLOR_SW_STAT = new j2.b_2<Boolean>(DeviceSettings.class, "autoColorSwStat");

  public static final j2.b_2<Boolean> SECOND_HAND_SW_STAT = new j2.b_2<Boolean>(DeviceSettings.class, "secondHandSwStat");

  /**
   * Listed in the column order of the CREATE and full INSERT statements, with id first.
   */
  public static final j2.a_2[] ALL_COLUMN_PROPERTIES = new j2.a_2[]{ID,MAC,PRODUCT_ID,SUNSET_LIGHT,IS_WAKEUP_LIGHT,IS_VOICE_CONTROL,VERSION,HAS_TEMPERATURE,HAS_RGB_LIGHT,HAS_LIGHT_CONTROL,HAS_LIGHTENESS,CLOCK_NAME,IS_24_HOUR_MODE,TIMER_INFO,TIMER_STAT,SCROLL_SCREEN_STAT,LIGHT_CONTROL_STAT,LIGHTENESS,TEMPERATURE_UNIT,TEMPERATURE,PAGE,IS_RGB_LIGHT,RGB_LIGHT_LEVEL,RGB_LIGHTNESS,CREATE_TIME,AUTO_COLOR_SW_STAT,SECOND_HAND_SW_STAT};

  public DeviceAdapter(com.raizlabs.android.dbflow.config.c_2 database) {
    super(database);
  }

  // Binds every column except `id`, shifted by the given offset.
  @Override
  public final void b(
      g_2 statement, DeviceSettings model, int start) {
    // Positions 1 to 26 follow the column order of the insert that leaves out id; moving one
    // column here or in that statement shifts every later value into the wrong column.
    statement.e(1 + start, model.mac);
    statement.c(2 + start, model.productId);
    statement.c(3 + start, model.sunsetLight);
    // Booleans go in as 1 or 0 because the table declares these columns INTEGER. The reader below
    // maps a NULL back to false.
    statement.c(4 + start, model.isWakeupLight ? 1L : 0L);
    statement.c(5 + start, model.isVoiceControl ? 1L : 0L);
    statement.c(6 + start, model.version);
    statement.c(7 + start, model.hasTemperature ? 1L : 0L);
    statement.c(8 + start, model.hasRgbLight ? 1L : 0L);
    statement.c(9 + start, model.hasLightControl ? 1L : 0L);
    statement.c(10 + start, model.hasLighteness ? 1L : 0L);
    statement.e(11 + start, model.clockName);
    statement.c(12 + start, model.is24HourMode ? 1L : 0L);
    statement.e(13 + start, model.timerInfo);
    statement.c(14 + start, model.timerStat);
    statement.c(15 + start, model.scrollScreenStat ? 1L : 0L);
    statement.c(16 + start, model.lightControlStat ? 1L : 0L);
    statement.c(17 + start, model.lighteness);
    statement.c(18 + start, model.temperatureUnit);
    statement.c(19 + start, model.temperature);
    statement.c(20 + start, model.page);
    statement.c(21 + start, model.isRgbLight ? 1L : 0L);
    statement.c(22 + start, model.rgbLightLevel);
    statement.c(23 + start, model.rgbLightness);
    statement.e(24 + start, model.createTime);
    statement.c(25 + start, model.autoColorSwStat ? 1L : 0L);
    statement.c(26 + start, model.secondHandSwStat ? 1L : 0L);
  }

  // Binds `id` followed by all other columns.
  @Override
  public final void t(g_2 statement,
      DeviceSettings model) {
    statement.c(1, model.id);
    // With start 1, mac lands on position 2 and secondHandSwStat on 27, behind id at 1, which
    // fills the 27 placeholders of the full insert.
    b(statement, model, 1);
  }

  // Binds the SET values and the `id` of the WHERE clause of the update query.
  @Override
  public final void a(g_2 statement,
      DeviceSettings model) {
    statement.c(1, model.id);
    statement.e(2, model.mac);
    statement.c(3, model.productId);
    statement.c(4, model.sunsetLight);
    statement.c(5, model.isWakeupLight ? 1L : 0L);
    statement.c(6, model.isVoiceControl ? 1L : 0L);
    statement.c(7, model.version);
    statement.c(8, model.hasTemperature ? 1L : 0L);
    statement.c(9, model.hasRgbLight ? 1L : 0L);
    statement.c(10, model.hasLightControl ? 1L : 0L);
    statement.c(11, model.hasLighteness ? 1L : 0L);
    statement.e(12, model.clockName);
    statement.c(13, model.is24HourMode ? 1L : 0L);
    statement.e(14, model.timerInfo);
    statement.c(15, model.timerStat);
    statement.c(16, model.scrollScreenStat ? 1L : 0L);
    statement.c(17, model.lightControlStat ? 1L : 0L);
    statement.c(18, model.lighteness);
    statement.c(19, model.temperatureUnit);
    statement.c(20, model.temperature);
    statement.c(21, model.page);
    statement.c(22, model.isRgbLight ? 1L : 0L);
    statement.c(23, model.rgbLightLevel);
    statement.c(24, model.rgbLightness);
    statement.e(25, model.createTime);
    statement.c(26, model.autoColorSwStat ? 1L : 0L);
    statement.c(27, model.secondHandSwStat ? 1L : 0L);
    // Position 28 is the WHERE placeholder, and positions 1 to 27 follow the SET list in order.
    // Both id slots get the same value, so the SET rewrites id with itself.
    statement.c(28, model.id);
  }

  // Binds the `id` of the delete query.
  @Override
  public final void d(g_2 statement,
      DeviceSettings model) {
    // The single placeholder is the WHERE id of the delete statement.
    statement.c(1, model.id);
  }

  // Deletes the row and its related model, then detaches the related model.
  @Override
  public final boolean x(DeviceSettings model) {
    // Only the Device delete decides the return value; whether the related model's delete worked
    // is not checked.
    boolean _wasDeleted = super.x(model);
    if (model.getRelatedModel() != null) {
      FlowManager.g(RelatedModel.class).y(model.getRelatedModel());
    }
    // Cleared even when no related model was set. This runs after the related delete, so that row
    // is removed before the reference is dropped.
    model.relatedModel = null;
    return _wasDeleted;
  }

  // Inserts the row and its related model.
  @Override
  public final boolean Q(DeviceSettings model) {
    boolean _wasInserted = super.Q(model);
    if (model.getRelatedModel() != null) {
      // Runs after the Device insert, and the returned flag ignores whether this insert worked.
      FlowManager.g(RelatedModel.class).R(model.getRelatedModel());
    }
    return _wasInserted;
  }

  // Updates the row and its related model.
  @Override
  public final boolean U(DeviceSettings model) {
    boolean _wasUpdated = super.U(model);
    if (model.getRelatedModel() != null) {
      // Runs after the Device update, and the returned flag ignores whether this update worked.
      FlowManager.g(RelatedModel.class).V(model.getRelatedModel());
    }
    return _wasUpdated;
  }

  // A row exists only for a positive id that is found in the table.
  @Override
  public final boolean g(DeviceSettings model, i_2 wrapper) {
    // An id of zero or below returns false at once, so an unsaved model reads as absent without a
    // query.
    return model.id > 0 && j_2.c()
    .a(DeviceSettings.class)
    .s(l(model)).h(wrapper);
  }

  // Condition matching the model's `id`.
  @Override
  public final h_2 l(
      DeviceSettings model) {
    h_2 clause = h_2.p();
    // The existence check uses this clause, so a row matches on id alone.
    clause.n(ID.a(model.id));
    return clause;
  }

  @Override
  public final String D() {
    // A second row with a mac already stored makes the statement fail. An id left out of an insert
    // is assigned by the database.
    return "CREATE TABLE IF NOT EXISTS `Device`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mac` TEXT UNIQUE ON CONFLICT FAIL, `productId` INTEGER, `sunsetLight` INTEGER, `isWakeupLight` INTEGER, `isVoiceControl` INTEGER, `version` INTEGER, `hasTemperature` INTEGER, `hasRgbLight` INTEGER, `hasLightControl` INTEGER, `hasLighteness` INTEGER, `clockName` TEXT, `is24HourMode` INTEGER, `timerInfo` TEXT, `timerStat` INTEGER, `scrollScreenStat` INTEGER, `lightControlStat` INTEGER, `lighteness` INTEGER, `temperatureUnit` INTEGER, `temperature` INTEGER, `page` INTEGER, `isRgbLight` INTEGER, `rgbLightLevel` INTEGER, `rgbLightness` INTEGER, `createTime` TEXT, `autoColorSwStat` INTEGER, `secondHandSwStat` INTEGER)";
  }

  @Override
  public final String C() {
    // 27 placeholders, with id first and then the order bound by b from position 2.
    return "INSERT INTO `Device`(`id`,`mac`,`productId`,`sunsetLight`,`isWakeupLight`,`isVoiceControl`,`version`,`hasTemperature`,`hasRgbLight`,`hasLightControl`,`hasLighteness`,`clockName`,`is24HourMode`,`timerInfo`,`timerStat`,`scrollScreenStat`,`lightControlStat`,`lighteness`,`temperatureUnit`,`temperature`,`page`,`isRgbLight`,`rgbLightLevel`,`rgbLightness`,`createTime`,`autoColorSwStat`,`secondHandSwStat`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String O() {
    // 28 placeholders: 27 in the SET list and the last for the WHERE id.
    return "UPDATE `Device` SET `id`=?,`mac`=?,`productId`=?,`sunsetLight`=?,`isWakeupLight`=?,`isVoiceControl`=?,`version`=?,`hasTemperature`=?,`hasRgbLight`=?,`hasLightControl`=?,`hasLighteness`=?,`clockName`=?,`is24HourMode`=?,`timerInfo`=?,`timerStat`=?,`scrollScreenStat`=?,`lightControlStat`=?,`lighteness`=?,`temperatureUnit`=?,`temperature`=?,`page`=?,`isRgbLight`=?,`rgbLightLevel`=?,`rgbLightness`=?,`createTime`=?,`autoColorSwStat`=?,`secondHandSwStat`=? WHERE `id`=?";
  }

  @Override
  public final String G() {
    return "DELETE FROM `Device` WHERE `id`=?";
  }

  @Override
  public final String J() {
    // Leaves id out so the AUTOINCREMENT key is assigned by the database; W then stores the new
    // key in the model.
    return "INSERT INTO `Device`(`mac`,`productId`,`sunsetLight`,`isWakeupLight`,`isVoiceControl`,`version`,`hasTemperature`,`hasRgbLight`,`hasLightControl`,`hasLighteness`,`clockName`,`is24HourMode`,`timerInfo`,`timerStat`,`scrollScreenStat`,`lightControlStat`,`lighteness`,`temperatureUnit`,`temperature`,`page`,`isRgbLight`,`rgbLightLevel`,`rgbLightness`,`createTime`,`autoColorSwStat`,`secondHandSwStat`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final Number A(DeviceSettings model) {
    return model.id;
  }

  @Override
  public final String c() {
    // Backquoted the same way as the table name inside the SQL strings.
    return "`Device`";
  }

  @Override
  public final Class<DeviceSettings> i() {
    return DeviceSettings.class;
  }

  // Reads a row; missing or NULL boolean columns become false.
  @Override
  public final void o(n2.j_2 cursor, DeviceSettings model) {
    model.id = cursor.d("id");
    model.mac = cursor.g("mac");
    model.productId = cursor.d("productId");
    model.sunsetLight = cursor.d("sunsetLight");
    int index_isWakeupLight = cursor.getColumnIndex("isWakeupLight");
    // getColumnIndex gives -1 when the cursor lacks the column, so a partial projection leaves
    // false here instead of failing.
    if(index_isWakeupLight != -1 && !cursor.isNull(index_isWakeupLight)) {
      model.isWakeupLight = cursor.b(index_isWakeupLight);
    } else {
      model.isWakeupLight = false;
    }
    int index_isVoiceControl = cursor.getColumnIndex("isVoiceControl");
    if(index_isVoiceControl != -1 && !cursor.isNull(index_isVoiceControl)) {
      model.isVoiceControl = cursor.b(index_isVoiceControl);
    } else {
      model.isVoiceControl = false;
    }
    model.version = cursor.d("version");
    int index_hasTemperature = cursor.getColumnIndex("hasTemperature");
    if(index_hasTemperature != -1 && !cursor.isNull(index_hasTemperature)) {
      model.hasTemperature = cursor.b(index_hasTemperature);
    } else {
      model.hasTemperature = false;
    }
    int index_hasRgbLight = cursor.getColumnIndex("hasRgbLight");
    if(index_hasRgbLight != -1 && !cursor.isNull(index_hasRgbLight)) {
      model.hasRgbLight = cursor.b(index_hasRgbLight);
    } else {
      model.hasRgbLight = false;
    }
    int index_hasLightControl = cursor.getColumnIndex("hasLightControl");
    if(index_hasLightControl != -1 && !cursor.isNull(index_hasLightControl)) {
      model.hasLightControl = cursor.b(index_hasLightControl);
    } else {
      model.hasLightControl = false;
    }
    int index_hasLighteness = cursor.getColumnIndex("hasLighteness");
    if(index_hasLighteness != -1 && !cursor.isNull(index_hasLighteness)) {
      model.hasLighteness = cursor.b(index_hasLighteness);
    } else {
      model.hasLighteness = false;
    }
    model.clockName = cursor.g("clockName");
    int index_is24HourMode = cursor.getColumnIndex("is24HourMode");
    if(index_is24HourMode != -1 && !cursor.isNull(index_is24HourMode)) {
      model.is24HourMode = cursor.b(index_is24HourMode);
    } else {
      model.is24HourMode = false;
    }
    model.timerInfo = cursor.g("timerInfo");
    model.timerStat = cursor.d("timerStat");
    int index_scrollScreenStat = cursor.getColumnIndex("scrollScreenStat");
    if(index_scrollScreenStat != -1 && !cursor.isNull(index_scrollScreenStat)) {
      model.scrollScreenStat = cursor.b(index_scrollScreenStat);
    } else {
      model.scrollScreenStat = false;
    }
    int index_lightControlStat = cursor.getColumnIndex("lightControlStat");
    if(index_lightControlStat != -1 && !cursor.isNull(index_lightControlStat)) {
      model.lightControlStat = cursor.b(index_lightControlStat);
    } else {
      model.lightControlStat = false;
    }
    model.lighteness = cursor.d("lighteness");
    model.temperatureUnit = cursor.d("temperatureUnit");
    model.temperature = cursor.d("temperature");
    model.page = cursor.d("page");
    int index_isRgbLight = cursor.getColumnIndex("isRgbLight");
    if(index_isRgbLight != -1 && !cursor.isNull(index_isRgbLight)) {
      model.isRgbLight = cursor.b(index_isRgbLight);
    } else {
      model.isRgbLight = false;
    }
    model.rgbLightLevel = cursor.d("rgbLightLevel");
    model.rgbLightness = cursor.d("rgbLightness");
    model.createTime = cursor.g("createTime");
    int index_autoColorSwStat = cursor.getColumnIndex("autoColorSwStat");
    if(index_autoColorSwStat != -1 && !cursor.isNull(index_autoColorSwStat)) {
      model.autoColorSwStat = cursor.b(index_autoColorSwStat);
    } else {
      model.autoColorSwStat = false;
    }
    int index_secondHandSwStat = cursor.getColumnIndex("secondHandSwStat");
    if(index_secondHandSwStat != -1 && !cursor.isNull(index_secondHandSwStat)) {
      model.secondHandSwStat = cursor.b(index_secondHandSwStat);
    } else {
      model.secondHandSwStat = false;
    }
    model.getRelatedModel();
  }

  @Override
  public final void W(DeviceSettings model, Number id) {
    // intValue keeps only the low 32 bits, so a key above Integer.MAX_VALUE would wrap to a
    // different id.
    model.id = id.intValue();
  }

  @Override
  public final m2.c_2<DeviceSettings> v() {
    return new m2.a_2<>();
  }

  @Override
  public final DeviceSettings r() {
    return new DeviceSettings();
  }
}

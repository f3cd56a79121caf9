package device;

import i2.h_2;
import i2.j_2;

import n2.g_2;
import n2.i_2;

/**
 * Maps {@link RelatedModel} onto the `Alarm` table.
 */
public final class RelatedModelAdapter extends com.raizlabs.android.dbflow.structure.d_2<RelatedModel> {

  public static final j2.b_2<Integer> ID = new j2.b_2<Integer>(RelatedModel.class, "id");

  public static final j2.b_2<String> MAC = new j2.b_2<String>(RelatedModel.class, "mac");

  public static final j2.b_2<Integer> CODE = new j2.b_2<Integer>(RelatedModel.class, "code");

  public RelatedModelAdapter(com.raizlabs.android.dbflow.config.c_2 database) {
    super(database);
  }

  // Binds every column except `id`, shifted by the given offset, in the order of J.
  @Override
  public final void b(g_2 statement, RelatedModel model, int start) {
    statement.e(1 + start, model.mac);
    statement.c(2 + start, model.index);
    statement.c(3 + start, model.code);
    statement.c(4 + start, model.alarmStat1 ? 1L : 0L);
    statement.c(5 + start, model.alarmStat2 ? 1L : 0L);
    statement.c(6 + start, model.type);
    statement.e(7 + start, model.alarmTime1);
    statement.e(8 + start, model.alarmTime2);
    statement.e(9 + start, model.alarmRepeat);
    statement.c(10 + start, model.data);
  }

  // Binds `id` followed by all other columns.
  @Override
  public final void t(g_2 statement, RelatedModel model) {
    statement.c(1, model.id);
    b(statement, model, 1);
  }

  // Binds the SET values, id first, then the `id` of the WHERE clause at position 12.
  @Override
  public final void a(g_2 statement, RelatedModel model) {
    t(statement, model);
    statement.c(12, model.id);
  }

  // Binds the `id` of the delete query.
  @Override
  public final void d(g_2 statement, RelatedModel model) {
    statement.c(1, model.id);
  }

  // A row exists only for a positive id that is found in the table.
  @Override
  public final boolean g(RelatedModel model, i_2 wrapper) {
    return model.id > 0 && j_2.c()
    .a(RelatedModel.class)
    .s(l(model)).h(wrapper);
  }

  // Condition matching the model's `id`.
  @Override
  public final h_2 l(RelatedModel model) {
    h_2 clause = h_2.p();
    clause.n(ID.a(model.id));
    return clause;
  }

  @Override
  public final String D() {
    return "CREATE TABLE IF NOT EXISTS `Alarm`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mac` TEXT, `index` INTEGER, `code` INTEGER, `alarmStat1` INTEGER, `alarmStat2` INTEGER, `type` INTEGER, `alarmTime1` TEXT, `alarmTime2` TEXT, `alarmRepeat` TEXT, `data` INTEGER)";
  }

  @Override
  public final String C() {
    return "INSERT INTO `Alarm`(`id`,`mac`,`index`,`code`,`alarmStat1`,`alarmStat2`,`type`,`alarmTime1`,`alarmTime2`,`alarmRepeat`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String O() {
    return "UPDATE `Alarm` SET `id`=?,`mac`=?,`index`=?,`code`=?,`alarmStat1`=?,`alarmStat2`=?,`type`=?,`alarmTime1`=?,`alarmTime2`=?,`alarmRepeat`=?,`data`=? WHERE `id`=?";
  }

  @Override
  public final String G() {
    return "DELETE FROM `Alarm` WHERE `id`=?";
  }

  @Override
  public final String J() {
    return "INSERT INTO `Alarm`(`mac`,`index`,`code`,`alarmStat1`,`alarmStat2`,`type`,`alarmTime1`,`alarmTime2`,`alarmRepeat`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final Number A(RelatedModel model) {
    return model.id;
  }

  @Override
  public final String c() {
    return "`Alarm`";
  }

  @Override
  public final Class<RelatedModel> i() {
    return RelatedModel.class;
  }

  // Reads a row; a NULL boolean column becomes false.
  @Override
  public final void o(n2.j_2 cursor, RelatedModel model) {
    model.id = cursor.d("id");
    model.mac = cursor.g("mac");
    model.index = cursor.d("index");
    model.code = cursor.d("code");
    model.alarmStat1 = cursor.d("alarmStat1") != 0;
    model.alarmStat2 = cursor.d("alarmStat2") != 0;
    model.type = cursor.d("type");
    model.alarmTime1 = cursor.g("alarmTime1");
    model.alarmTime2 = cursor.g("alarmTime2");
    model.alarmRepeat = cursor.g("alarmRepeat");
    model.data = cursor.d("data");
  }

  @Override
  public final void W(RelatedModel model, Number id) {
    model.id = id.intValue();
  }

  @Override
  public final m2.c_2<RelatedModel> v() {
    return new m2.a_2<>();
  }

  @Override
  public final RelatedModel r() {
    return new RelatedModel();
  }
}

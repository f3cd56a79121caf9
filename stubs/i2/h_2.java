package i2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for DBFlow's condition group: written for this app, the SQL of a WHERE clause with its
 * values as parameters; n(condition) joins another condition with AND.
 */
public class h_2 {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public h_2(String sql, String... args) {
        this.sql.append(sql);
        this.args.addAll(Arrays.asList(args));
    }

    public static h_2 p() {
        return new h_2("");
    }

    public h_2 n(h_2 condition) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(condition.sql);
        args.addAll(condition.args);
        return this;
    }
}

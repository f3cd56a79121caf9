package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for DBFlow's condition group: written for this app, the SQL of a WHERE clause with its
 * values as parameters; and(condition) joins another condition with AND.
 */
public class OperatorGroup {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public OperatorGroup(String sql, String... args) {
        this.sql.append(sql);
        this.args.addAll(Arrays.asList(args));
    }

    public static OperatorGroup clause() {
        return new OperatorGroup("");
    }

    public OperatorGroup and(OperatorGroup condition) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(condition.sql);
        args.addAll(condition.args);
        return this;
    }
}

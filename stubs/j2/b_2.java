package j2;

import i2.h_2;

/**
 * Stand-in for DBFlow's typed column property: written for this app, a(value) is the condition
 * "column = value".
 */
public class b_2<T> extends a_2 {

    public b_2(Class<?> table, String name) {
        super(table, name);
    }

    public h_2 a(T value) {
        return new h_2("`" + name + "`=?", String.valueOf(value));
    }
}

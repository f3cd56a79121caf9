package j2;

/**
 * Stand-in for DBFlow's column property: written for this app, it names a column of a table.
 */
public class a_2 {
    public final String name;

    public a_2(Class<?> table, String name) {
        this.name = name;
    }
}

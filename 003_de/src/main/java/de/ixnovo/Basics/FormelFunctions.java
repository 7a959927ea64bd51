package de.ixnovo.Basics;

/**
 * Functions every formula may call (public static, taking Object[] arguments, like the
 * program's own function objects): WENN(condition, then, else).
 */
public class FormelFunctions {
    private FormelFunctions() {
    }

    public static Object wenn(Object[] oa) {
        Object c = oa[0];
        boolean yes = c instanceof Boolean b ? b : c instanceof Number n ? n.doubleValue() != 0 : c != null && !c.toString().isBlank();
        return yes ? oa[1] : oa.length > 2 ? oa[2] : "";
    }
}

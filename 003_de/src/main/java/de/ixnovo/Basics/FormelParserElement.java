/*
 * Parses a formula text once, by recursive descent, into a tree of evaluation lambdas, then
 * evaluates that tree against a variable map on demand. getInstance reuses a tree from the
 * caller's cache, compute runs it at most once per task id and stores the result, and asString,
 * getResultDataType and putResultInto read that stored result, so compute must come first.
 * Variables holding other formulas are computed on the spot with the same task id, and a
 * per-instance flag detects a formula that reaches itself again.
 */
package de.ixnovo.Basics;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A parsed formula. Grammar: comparisons (= <> < > <= >=) of sums (+ - and & for text) of
 * products (* /) of numbers, "text" or 'text', variables (#NAME, @NAME: looked up in the
 * variables; a variable holding another formula is computed first, once per task), function
 * calls NAME(arg; arg or arg, ...) and parentheses. Functions are public methods taking Object[]
 * of the given sources (a class: its static methods; an object: its methods), found by name
 * regardless of case. Result types: 'N' number, 'A' text, 'L' list, 'B' yes/no.
 */
public class FormelParserElement {
    private final String formel;
    private final Object[] functionSources;
    private final Node root;
    /**
     * result and task describe the last successful run; computing is true only while root is being
     * evaluated, which lets compute tell a repeat call from a cycle.
     */
    private Object result;
    private long task = -1;
    private boolean computing;

    private interface Node {
        Object eval(Map<?, ?> vars, long task) throws FormelException;
    }

    private FormelParserElement(String formel, Object[] functionSources) throws FormelException {
        this.formel = formel;
        this.functionSources = functionSources == null ? new Object[0] : functionSources;
        Parser p = new Parser(formel);
        // The whole text must form one comparison; anything left over, such as the second < in
        // a<b<c, raises an error naming its 1-based position, here 4.
        this.root = p.comparison();
        p.skip();
        if (p.pos < formel.length()) throw new FormelException("Formel " + formel + ": unerwartetes Zeichen an Stelle " + (p.pos + 1), null);
    }

    /** The parsed formula (parsed once per text and kept in the cache). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static FormelParserElement getInstance(String formel, Object[] functionSources, Map parsedFormulas) throws FormelException {
        Object cached = parsedFormulas == null ? null : parsedFormulas.get(formel);
        // A cached tree is reused only when it was built with the same function sources, compared
        // by identity and in the same order; otherwise the text is parsed again and replaces the
        // cache entry.
        if (cached instanceof FormelParserElement f && f.functionSources.length == (functionSources == null ? 0 : functionSources.length)) {
            boolean same = true;
            for (int i = 0; i < f.functionSources.length; i++) same &= f.functionSources[i] == functionSources[i];
            if (same) return f;
        }
        FormelParserElement f = new FormelParserElement(formel, functionSources);
        if (parsedFormulas != null) parsedFormulas.put(formel, f);
        return f;
    }

    /** Computes the formula with the variables; in one task (an id of the caller's run) only once. */
    public void compute(Map<?, ?> variables, long task) throws FormelException {
        // With the same task and no run in progress the stored result is kept, even if the
        // variables changed. A call during a run means a chain of formula variables led back here,
        // e.g. #A = #B+1 with #B = #A*2.
        if (this.task == task && !computing) return;
        if (computing) throw new FormelException("Formel " + formel + " verweist auf sich selbst.", null);
        computing = true;
        try {
            result = root.eval(variables, task);
            // task is set only after success, so a failed run is retried on the next call with the
            // same task.
            this.task = task;
        } finally {
            computing = false;
        }
    }

    public Object asNativeValue() {
        return result;
    }

    public String asString() {
        if (result instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder();
            for (Object o : c) sb.append(sb.length() > 0 ? ";" : "").append(o);
            return sb.toString();
        }
        // Numbers print without exponent or trailing zeros, e.g. 2.50 gives 2.5 and 1E+2 gives
        // 100.
        if (result instanceof BigDecimal b) return b.stripTrailingZeros().toPlainString();
        return result == null ? "" : result.toString();
    }

    public char getResultDataType() {
        return result instanceof Number ? 'N' : result instanceof Collection<?> ? 'L' : result instanceof Boolean ? 'B' : 'A';
    }

    /** Writes the result into the item in its external form. */
    public void putResultInto(B2DataItem item) {
        // Only number results get a decimal comma, e.g. 2.5 is written as 2,5; items of any other
        // type are left untouched.
        if (item instanceof B2DataElementItem e) e.fromExternalString(asString().replace('.', getResultDataType() == 'N' ? ',' : '.'));
    }

    // ------------------------------------------------------------------ evaluation helpers

    private static BigDecimal num(Object o) throws FormelException {
        if (o instanceof BigDecimal b) return b;
        if (o instanceof Number n) return new BigDecimal(n.toString());
        String s = o == null ? "" : o.toString().trim();
        if (s.isEmpty()) return BigDecimal.ZERO;
        try {
            // Text is first read in German notation, dots dropped as thousands separators and the
            // comma made the point, e.g. "1.234,5" gives 1234.5; only if that fails is the text
            // parsed as is. Null or blank gives 0.
            return new BigDecimal(s.replace(".", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e2) {
                throw new FormelException("\"" + s + "\" ist keine Zahl.", null);
            }
        }
    }

    private static String str(Object o) {
        if (o instanceof BigDecimal b) return b.stripTrailingZeros().toPlainString();
        return o == null ? "" : o.toString();
    }

    private Object call(String name, Object[] args) throws FormelException {
        // Sources are searched in order; the first public method whose name matches regardless of
        // case and whose only parameter is Object[] is invoked. A Class source offers only static
        // methods, an object source static and instance ones.
        for (Object src : functionSources) {
            if (src == null) continue;
            Class<?> c = src instanceof Class<?> k ? k : src.getClass();
            for (Method m : c.getMethods()) {
                if (!m.getName().equalsIgnoreCase(name) || m.getParameterCount() != 1 || m.getParameterTypes()[0] != Object[].class) continue;
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (src instanceof Class<?> && !isStatic) continue;
                try {
                    Object r = m.invoke(isStatic ? null : src, (Object) args);
                    // Other Number results are turned into BigDecimal through their text, e.g.
                    // Integer 3 becomes 3, so later arithmetic and comparisons see one number
                    // type.
                    return r instanceof Number n && !(r instanceof BigDecimal) ? new BigDecimal(n.toString()) : r;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    Throwable t = e.getCause();
                    // A FormelException from the function passes through unchanged with its
                    // variable; any other cause is wrapped with the function name in front.
                    if (t instanceof FormelException fe) throw fe;
                    FormelException fe = new FormelException(name + ": " + t.getMessage(), null);
                    fe.initCause(t);
                    throw fe;
                } catch (IllegalAccessException e) {
                    throw new FormelException(name + ": " + e.getMessage(), null);
                }
            }
        }
        throw new FormelException("Funktion " + name + " unbekannt.", null);
    }

    private final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        boolean eat(String t) {
            skip();
            if (s.startsWith(t, pos)) {
                pos += t.length();
                return true;
            }
            return false;
        }

        Node comparison() throws FormelException {
            Node left = sum();
            // Two-character operators are tried before their one-character prefixes, else <= would
            // be read as < followed by a factor starting with =, which fails.
            for (String op : new String[]{"<>", "<=", ">=", "=", "<", ">"}) {
                if (eat(op)) {
                    Node l = left, r = sum();
                    return (v, t) -> {
                        Object a = l.eval(v, t), b = r.eval(v, t);
                        int c;
                        // If either side is a Number both are compared as numbers, so 10 > "9" is
                        // true; otherwise texts compare character by character and
                        // case-sensitively, so "10" < "9" is true.
                        if (a instanceof Number || b instanceof Number) c = num(a).compareTo(num(b));
                        else c = str(a).compareTo(str(b));
                        return switch (op) {
                            case "<>" -> c != 0;
                            case "<=" -> c <= 0;
                            case ">=" -> c >= 0;
                            case "=" -> c == 0;
                            case "<" -> c < 0;
                            default -> c > 0;
                        };
                    };
                }
            }
            return left;
        }

        Node sum() throws FormelException {
            Node left = product();
            while (true) {
                // l copies left because the lambda may capture only an effectively final variable.
                // Operators fold left to right, e.g. 10-3-2 is (10-3)-2 = 5, and & shares the
                // level of + and -, so 1+2&3 gives "33".
                Node l = left;
                if (eat("+")) {
                    Node r = product();
                    left = (v, t) -> num(l.eval(v, t)).add(num(r.eval(v, t)));
                } else if (eat("-")) {
                    Node r = product();
                    left = (v, t) -> num(l.eval(v, t)).subtract(num(r.eval(v, t)));
                } else if (eat("&")) {
                    Node r = product();
                    left = (v, t) -> str(l.eval(v, t)) + str(r.eval(v, t));
                } else return left;
            }
        }

        Node product() throws FormelException {
            Node left = factor();
            while (true) {
                Node l = left;
                if (eat("*")) {
                    Node r = factor();
                    left = (v, t) -> num(l.eval(v, t)).multiply(num(r.eval(v, t)));
                } else if (eat("/")) {
                    Node r = factor();
                    left = (v, t) -> {
                        // The divisor is checked first so zero gives a FormelException; DECIMAL64
                        // rounds to 16 significant digits, e.g. 1/3 gives 0.3333333333333333,
                        // where an exact divide would throw.
                        BigDecimal d = num(r.eval(v, t));
                        if (d.signum() == 0) throw new FormelException("Division durch 0.", null);
                        return num(l.eval(v, t)).divide(d, MathContext.DECIMAL64);
                    };
                } else return left;
            }
        }

        Node factor() throws FormelException {
            skip();
            if (pos >= s.length()) throw new FormelException("Formel " + s + " unvollständig.", null);
            char c = s.charAt(pos);
            if (eat("(")) {
                Node n = comparison();
                if (!eat(")")) throw new FormelException("Formel " + s + ": ) fehlt.", null);
                return n;
            }
            if (eat("-")) {
                Node n = factor();
                return (v, t) -> num(n.eval(v, t)).negate();
            }
            if (c == '"' || c == '\'') {
                // Text runs to the next quote of the same kind with no escapes, so 'say "hi"'
                // holds the double quotes.
                int end = s.indexOf(c, pos + 1);
                if (end < 0) throw new FormelException("Formel " + s + ": Text nicht abgeschlossen.", null);
                String text = s.substring(pos + 1, end);
                pos = end + 1;
                return (v, t) -> text;
            }
            if (Character.isDigit(c)) {
                int start = pos;
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
                BigDecimal n = new BigDecimal(s.substring(start, pos));
                return (v, t) -> n;
            }
            if (c == '#' || c == '@') {
                int start = pos++;
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
                // The name keeps its # or @ prefix and is uppercased, e.g. #feld looks up #FELD.
                String name = s.substring(start, pos).toUpperCase();
                return (v, t) -> variable(v, name, t);
            }
            if (Character.isLetter(c)) {
                int start = pos;
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
                String name = s.substring(start, pos);
                if (!eat("(")) throw new FormelException("Formel " + s + ": ( nach " + name + " fehlt.", null);
                List<Node> args = new ArrayList<>();
                if (!eat(")")) {
                    // Arguments are separated by ; or , and all are evaluated before the call, so
                    // WENN evaluates both branches.
                    do args.add(comparison()); while (eat(";") || eat(","));
                    if (!eat(")")) throw new FormelException("Formel " + s + ": ) fehlt.", null);
                }
                return (v, t) -> {
                    Object[] a = new Object[args.size()];
                    for (int i = 0; i < a.length; i++) a[i] = args.get(i).eval(v, t);
                    return call(name, a);
                };
            }
            throw new FormelException("Formel " + s + ": unerwartetes Zeichen " + c, null);
        }
    }

    private static Object variable(Map<?, ?> vars, String name, long task) throws FormelException {
        // The exact uppercased name is tried first, then every key case-insensitively with the
        // last match winning; a null value counts only when stored under exactly that name.
        Object value = vars.get(name);
        if (value == null) {
            for (Map.Entry<?, ?> e : vars.entrySet())
                if (e.getKey().toString().equalsIgnoreCase(name)) value = e.getValue();
        }
        if (value == null && !vars.containsKey(name)) throw new FormelException("Variable " + name + " unbekannt.", name);
        if (value instanceof FormelParserElement f) {
            try {
                f.compute(vars, task);
            } catch (FormelException e) {
                // Re-raising under this variable's name means a failure deep in a chain of
                // formulas is reported against the variable the current formula used.
                throw new FormelException(e.getMessage(), name);
            }
            return f.result;
        }
        // Field items give their external text trimmed, e.g. " 12,5 " becomes "12,5", which num
        // reads as 12.5.
        if (value instanceof B2DataElementItem item) return item.toExternalString().trim();
        return value;
    }
}

package de.ixnovo.Basics;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of numbers, strings and column arrays.
 */
public class B2Convert {

    private B2Convert() {
    }

    /** Sum of all positive widths. */
    public static int sum(int[] values) {
        return sum(values, 0, values.length);
    }

    /**
     * Sum of the {@code count} values from {@code position} on; values of 0 or less (a column
     * that is hidden or takes the rest of the page) add nothing.
     */
    public static int sum(int[] values, int position, int count) {
        int result = 0;
        for (int i = position; i < position + count && i < values.length; i++) {
            if (values[i] > 0) result += values[i];
        }
        return result;
    }

    public static int max(int[] values) {
        int result = Integer.MIN_VALUE;
        for (int v : values) result = Math.max(result, v);
        return values.length == 0 ? 0 : result;
    }

    /** The number right-aligned in {@code length} digits with leading zeroes, a minus sign first. */
    public static char[] toChars(int value, int length) {
        String digits = Long.toString(Math.abs((long) value));
        StringBuilder sb = new StringBuilder();
        int width = value < 0 ? length - 1 : length;
        for (int i = digits.length(); i < width; i++) sb.append('0');
        sb.append(digits);
        if (value < 0) sb.insert(0, '-');
        String s = sb.toString();
        return s.substring(Math.max(0, s.length() - length)).toCharArray();
    }

    /** Like toChars without a sign: the amount of the number. */
    public static char[] toUChars(int value, int length) {
        return toChars(Math.abs(value), length);
    }

    /** Splits at every occurrence of the delimiter (no pattern); empty pieces are kept. */
    public static String[] parseArgs(String s, String delimiter) {
        return parseArgs(s, delimiter, true);
    }

    /** Splits at every occurrence of the delimiter; with keepEmpty false empty pieces are dropped. */
    public static String[] parseArgs(String s, String delimiter, boolean keepEmpty) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int idx;
        while ((idx = s.indexOf(delimiter, start)) >= 0) {
            parts.add(s.substring(start, idx));
            start = idx + delimiter.length();
        }
        parts.add(s.substring(start));
        if (!keepEmpty) parts.removeIf(String::isEmpty);
        return parts.toArray(new String[0]);
    }

    public static String withoutTrailingBlanks(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') end--;
        return s.substring(0, end);
    }

    public static String withoutLeadingZeroes(String s) {
        int start = 0;
        while (start < s.length() && s.charAt(start) == '0') start++;
        return s.substring(start);
    }

    /** Masks umlauts, sharp s and the HTML special characters as HTML entities. */
    public static String htmlUmlautString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\u00e4': sb.append("&auml;"); break;
                case '\u00f6': sb.append("&ouml;"); break;
                case '\u00fc': sb.append("&uuml;"); break;
                case '\u00c4': sb.append("&Auml;"); break;
                case '\u00d6': sb.append("&Ouml;"); break;
                case '\u00dc': sb.append("&Uuml;"); break;
                case '\u00df': sb.append("&szlig;"); break;
                case '\u20ac': sb.append("&euro;"); break;
                default:
                    if (c > 127) sb.append("&#").append((int) c).append(';');
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text right-aligned in the length, filled on the left with the character. */
    public static String fillLeft(String s, Integer length, char fill) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++) sb.append(fill);
        return sb.append(s).toString();
    }

    /** The text cut or filled on the right with blanks to the length. */
    public static String fill(String s, int length) {
        return fill(s, length, ' ');
    }

    /** The text cut or filled on the right with the character to the length. */
    public static String fill(String s, int length, char fill) {
        if (s.length() >= length) return s.substring(0, Math.max(0, length));
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) sb.append(fill);
        return sb.toString();
    }

    /** The column format of a data field for exports: its number pattern or date pattern; null for text. */
    public static java.text.Format item2ColumnFormat(de.ixnovo.DataItems.B2DataElementItem item) {
        if (item instanceof de.ixnovo.DataItems.B2DataElementDateItem) return new java.text.SimpleDateFormat("dd.MM.yyyy");
        if (item instanceof de.ixnovo.DataItems.B2DataElementNumericItem n) {
            return new java.text.DecimalFormat(n.getScale() > 0 ? "#,##0." + "0".repeat(n.getScale()) : "0",
                    java.text.DecimalFormatSymbols.getInstance(java.util.Locale.GERMANY));
        }
        return null;
    }
}

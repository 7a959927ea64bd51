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

    /** The text right-aligned in the length, filled on the left with blanks. */
    public static String fillLeft(String s, int length) {
        return fillLeft(s, length, ' ');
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

    /** 1 if the text is not empty and all its characters are among the good ones, else 0. */
    public static int goodCharacters(String text, String good) {
        if (text == null || text.isEmpty()) return 0;
        for (char c : text.toCharArray()) if (good.indexOf(c) < 0) return 0;
        return 1;
    }

    /** The text with its first letter upper-case. */
    public static String capitalize(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The format name of the image data (e.g. "jpeg", "png"), null if unknown. */
    public static String getImageFormatName(byte[] data) throws java.io.IOException {
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(data))) {
            java.util.Iterator<javax.imageio.ImageReader> it = javax.imageio.ImageIO.getImageReaders(in);
            return it.hasNext() ? it.next().getFormatName().toLowerCase() : null;
        }
    }

    /**
     * The EXIF orientation of JPEG data (1 = upright, 3 = 180 degrees, 6 = 90 clockwise, 8 = 90
     * counter-clockwise); 1 if there is none.
     */
    public static int getImageOrientation(byte[] d) {
        int i = 2;
        if (d.length < 4 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) return 1;
        while (i + 4 < d.length && (d[i] & 0xFF) == 0xFF) {
            int marker = d[i + 1] & 0xFF, len = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (marker == 0xE1 && i + 10 < d.length && new String(d, i + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("Exif")) {
                int t = i + 10;
                boolean le = d[t] == 'I';
                int ifd = t + read(d, t + 4, 4, le);
                int n = read(d, ifd, 2, le);
                for (int e = 0; e < n; e++) {
                    int p = ifd + 2 + e * 12;
                    if (p + 10 > d.length) break;
                    if (read(d, p, 2, le) == 0x0112) return read(d, p + 8, 2, le);
                }
                return 1;
            }
            i += 2 + len;
        }
        return 1;
    }

    private static int read(byte[] d, int p, int n, boolean le) {
        int v = 0;
        for (int k = 0; k < n; k++) v |= (d[p + k] & 0xFF) << (8 * (le ? k : n - 1 - k));
        return v;
    }

    /** The image scaled to fit into width x height (aspect ratio kept). */
    public static java.awt.image.BufferedImage scaleImage(java.awt.image.BufferedImage img, int width, int height) {
        double f = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
        int w = Math.max(1, (int) Math.round(img.getWidth() * f)), h = Math.max(1, (int) Math.round(img.getHeight() * f));
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** The image scaled to width x height and turned upright for its EXIF orientation (see getImageOrientation). */
    public static java.awt.image.BufferedImage scaleImage(java.awt.image.BufferedImage img, int width, int height, int orientation) {
        java.awt.image.BufferedImage s = scaleImage(img, width, height);
        int quarterTurns = orientation == 6 ? 1 : orientation == 3 ? 2 : orientation == 8 ? 3 : 0;
        if (quarterTurns == 0) return s;
        boolean swap = quarterTurns % 2 == 1;
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(swap ? s.getHeight() : s.getWidth(), swap ? s.getWidth() : s.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
        g.rotate(quarterTurns * Math.PI / 2);
        g.drawImage(s, -s.getWidth() / 2, -s.getHeight() / 2, null);
        g.dispose();
        return out;
    }

    /** The image in the format (e.g. "jpeg", "png"). */
    public static byte[] convertImagetoByteArray(java.awt.image.BufferedImage img, String formatName) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, formatName == null ? "jpeg" : formatName, out);
        return out.toByteArray();
    }

    /** The text filled with blanks (or cut) to the length, as fill(String, int). */
    public static String toString(String s, int length) {
        return fill(s, length);
    }

    /** A copy of the array. */
    public static int[] aCopy(int[] a) {
        return a == null ? null : a.clone();
    }
}

package de.ixnovo.Translator;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A column format with a cell background (a POI IndexedColors name, e.g. GREY_25_PERCENT) and
 * optionally a bold font; formats values as the wrapped format does.
 */
public class ExtendedExcelCellFormat extends Format {

    private static final long serialVersionUID = 1L;

    private final Format format;
    private final String backgroundColor;
    private final boolean bold;

    public ExtendedExcelCellFormat(Format format, String backgroundColor, boolean bold) {
        this.format = format;
        this.backgroundColor = backgroundColor;
        this.bold = bold;
    }

    public Format getFormat() {
        return format;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return format != null ? format.format(obj, toAppendTo, pos) : toAppendTo.append(obj);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        if (format != null) return format.parseObject(source, pos);
        pos.setIndex(source.length());
        return source;
    }
}

package de.ixnovo.Translator;

import java.text.Format;
import java.util.Map;

/** A reader or writer that formats columns (by column name) with the given formats. */
public interface IFormatReaderWriter {
    void setColumnFormate(Map<String, Format> columnFormate);
}

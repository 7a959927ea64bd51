package de.ixnovo.Basics;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text file for the HTML output: {@link #schreibe(String)} writes one line in ISO-8859-1 (the
 * charset the pages declare). It also keeps the font that is current while a page is written.
 */
public class B2FileOutputStream extends FileOutputStream {
    private Font font;

    public B2FileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public void schreibe(String line) throws IOException {
        write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}

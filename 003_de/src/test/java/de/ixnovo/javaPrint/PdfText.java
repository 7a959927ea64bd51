package de.ixnovo.javaPrint;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/** Test helper: the text of a PDF, the example data, waiting for a file. */
final class PdfText {

    private PdfText() {
    }

    static String of(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) sb.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        reader.close();
        return sb.toString();
    }

    static int pages(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        int n = reader.getNumberOfPages();
        reader.close();
        return n;
    }

    /** Copies an example print file from the test resources to the directory. */
    static File data(String name, Path dir) throws IOException {
        Path target = dir.resolve(name);
        try (InputStream in = PdfText.class.getResourceAsStream("/javaPrint/" + name)) {
            Files.copy(in, target);
        }
        return target.toFile();
    }

    /** Waits until the PDF can be read completely, at most 60 seconds. */
    static String await(File pdf) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                if (pdf.length() > 0) return of(pdf);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("keine PDF-Datei: " + pdf);
            Thread.sleep(200);
        }
    }

    static String read(File f, Charset cs) throws IOException {
        return Files.readString(f.toPath(), cs);
    }
}

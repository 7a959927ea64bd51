/*
 * Runs whole print jobs end to end and checks what they produce. Each test hands B2Print,
 * B2BatchPrint, JavaPrintEmbedded or the Pdf writer a layout and a data file, taken from
 * PdfText.data or written inline. The job writes a PDF, HTML pages or console output into a JUnit
 * temporary directory, and the test reads it back with PdfText or iText to check texts, page
 * counts or positions. Tests that depend on the working directory or the console change user.dir
 * or System.out and restore them in finally, so later tests in the same JVM see the original
 * values.
 */
package de.ixnovo.javaPrint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import de.ixnovo.Kai.client.barcodes.BarcodeLayout;
import de.ixnovo.Kai.print.layouts.LayoutBarcode2;
import de.ixnovo.javaPrint.output.Pdf;

/** Rendering of BradeVex layouts through B2Print, B2BatchPrint and JavaPrintEmbedded, and of a Kai label sheet. */
class LayoutPrintTest {

    @Test
    void theDunningLetterShowsAddressPositionsAndTotals(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("m.pdf").toFile();
        // Arguments are Key=Value strings: Layout picks the layout definition by name, Datei names
        // the input data and PdfFile the output. The tests read the PDF as soon as the constructor
        // returns, so the run must be complete by then.
        new B2Print(new String[]{"Layout=MAHNEDA2", "Datei=" + PdfText.data("MAHNEDA2.eda", dir), "PdfFile=" + pdf});
        String text = PdfText.of(pdf);
        // Each assertion passes the whole extracted text as its message, so a failure shows what
        // was actually printed.
        assertTrue(text.contains("Lindenweg 7"), text);
        assertTrue(text.contains("Grundsteuer 1. Quartal"), text);
        assertTrue(text.contains("15.02.2024"), text);
        // 125,40 + 1,00 positions and 5,00 left from earlier reminders
        assertTrue(text.contains("126,40"), text);
        assertTrue(text.contains("131,40"), text);
    }

    @Test
    void theNdsDunningLetterReadsItsFieldsByTheirDefinitions(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("nds.pdf").toFile();
        new B2Print(new String[]{"Layout=MAHNNDS_CB", "Datei=" + PdfText.data("MAHNNDS_CB.nds", dir), "PdfFile=" + pdf});
        String text = PdfText.of(pdf);
        // dates come as yyyyMMdd and are shown as dd.MM.yyyy; both dates of the period in 2024
        assertTrue(text.contains("15.03.2024"), text);
        assertTrue(text.contains("00 Grundsteuer B 1. Quartal"), text);
        assertTrue(text.contains("Veranlagungsjahr: 2024"), text);
        assertTrue(text.contains("IBAN DE12 1234 5678 1234 5678 90"), text);
        assertTrue(text.contains("126,40"), text);
    }

    @Test
    void theBudgetReportHasACoverAndTheGroupsWithTheirPlanYears(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("fb.pdf").toFile();
        new B2Print(new String[]{"Layout=FBHHEDA", "Datei=" + PdfText.data("FBHHEDA.eda", dir), "PdfFile=" + pdf});
        // Two pages are expected: the cover and then the groups.
        assertEquals(2, PdfText.pages(pdf));
        String text = PdfText.of(pdf);
        assertTrue(text.contains("Finanzplan der Stadt Musterstadt"), text);
        assertTrue(text.contains("Schulen"), text);
        assertTrue(text.contains("2029"), text);
        assertTrue(text.contains("2400000"), text);
    }

    @Test
    void theAuthorisationOverviewHidesOnlyTheUnusedYearColumns(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("eu.pdf").toFile();
        new B2Print(new String[]{"Layout=EUHHEDA", "Datei=" + PdfText.data("EUHHEDA.eda", dir), "PdfFile=" + pdf});
        String text = PdfText.of(pdf);
        // the first year (2024) has no amounts; the sum column and the years 2025 and 2026 stay
        assertTrue(text.contains("Summe 2025 2026"), text);
        assertTrue(text.contains("Neubau der Turnhalle 5000 3000 2000"), text);
    }

    @Test
    void anInvoiceShowsItsAmountsToTheCent(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("rg.pdf").toFile();
        Path data = Files.write(dir.resolve("rg.txt"), List.of(
                "PAC",
                "RG;R-1;15.01.2024",
                "AN;;Muster GmbH#Hauptstr. 1#12345 Musterstadt",
                "POS;1;Lizenz;53692,81",
                "RG;R-2;16.01.2024",
                "AN;;Muster GmbH#Hauptstr. 1#12345 Musterstadt",
                "POS;1;Wartung;15000,71"));
        new B2Print(new String[]{"Layout=RGBTF", "Datei=" + data, "PdfFile=" + pdf});
        // Collapsing runs of spaces makes the assertions independent of the column padding the
        // layout uses.
        String text = PdfText.of(pdf).replaceAll(" +", " ");
        // 1 x 53692,81 stays 53692,81; 19 % of 15000,71 is 2850,1349 and rounds down to 2850,13
        assertTrue(text.contains("Lizenz 53692,81 53692,81"), text);
        // The first Gesamt-Summe belongs to R-1: 19 % of 53692,81 is 10201,6339, which rounds to
        // 10201,63, and 53692,81 + 10201,63 = 63894,44. The second, for R-2, is 15000,71 + 2850,13
        // = 17850,84.
        assertTrue(text.contains("Gesamt-Summe EUR 63894,44"), text);
        assertTrue(text.contains("Umsatzsteuer 19% EUR 2850,13"), text);
        assertTrue(text.contains("Gesamt-Summe EUR 17850,84"), text);
    }

    /** The help text of B2Print allows WorkMode to be left empty. */
    @Test
    void anEmptyWorkModeIsAccepted(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("w.pdf").toFile();
        // WorkMode= with nothing after the equals sign must still yield the same letter as the run
        // without it.
        new B2Print(new String[]{"Layout=MAHNEDA2", "Datei=" + PdfText.data("MAHNEDA2.eda", dir), "WorkMode=", "PdfFile=" + pdf});
        assertTrue(PdfText.of(pdf).contains("Lindenweg 7"));
    }

    @Test
    void theInvoiceStatisticsListTripCostsAndTravelExpensesUnderTheirOwnNames(@TempDir Path dir) throws Exception {
        Path data = Files.write(dir.resolve("st.txt"), List.of(
                "PAC",
                "RG;20240001;15.01.2024",
                "AN;;Muster GmbH#12345 Musterstadt",
                "POS;1;Fahrtkosten Berlin;50,00",
                "POS;1;Reisekosten Hamburg;80,00"));
        // System.out is swapped for a UTF-8 stream with autoflush, so every line the statistics
        // print reaches the buffer before it is searched.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            // the statistics are written to the log only; the PDF run after them finds no pages
            B2Print.main(new String[]{"Layout=RGBTF_Statistik", "Datei=" + data, "PdfFile=" + dir.resolve("st.pdf")});
        } finally {
            // Restored in finally so that a failing run does not leave later tests writing into
            // this buffer.
            System.setOut(out);
        }
        // Decoded with the same charset it was written in, so umlauts in the output survive.
        String text = log.toString("UTF-8").replaceAll(" +", " ");
        // The city is not part of the asserted row: each position is expected under its cost type
        // alone, with quantity 1,00 and its amount.
        assertTrue(text.contains("Fahrtkosten 1,00 50,00"), text);
        assertTrue(text.contains("Reisekosten 1,00 80,00"), text);
    }

    @Test
    void theAccountStatementPrintsItsAmountColumns(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("skv.pdf").toFile();
        new B2Print(new String[]{"Layout=SKVMEDA", "Datei=" + PdfText.data("SKVMEDA.eda", dir), "PdfFile=" + pdf});
        String text = PdfText.of(pdf).replaceAll(" +", " ");
        assertTrue(text.contains("1100 Gebuehren 4711 0 0"), text);
        // the last amount column holds the following year
        assertTrue(text.contains("1100 Gebuehren 0 0 0 815"), text);
    }

    @Test
    void theBudgetKeepsThePagesOfGroupingsAndSubsections(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("vx.pdf").toFile();
        // section 00 is divided into a grouping, section 02 into a subsection
        new B2Print(new String[]{"Layout=VXHHEDAM", "Datei=" + PdfText.data("VXHHEDAM.eda", dir), "PdfFile=" + pdf});
        String text = PdfText.of(pdf).replaceAll(" +", " ");
        // Rows from both divided sections must appear, so neither division may drop its pages.
        assertTrue(text.contains("1100 Verwaltungsgebuehren 1250"), text);
        assertTrue(text.contains("1200 Erstattungen 340"), text);
        assertTrue(text.contains("020 Personalamt"), text);
    }

    @Test
    void aListingIsPrintedLineByLineAndFeedCode99StartsANewPage(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("liste.pdf").toFile();
        // The four-character code after the leading blank decides what happens to a line. IB99
        // ends the first page, so IA01 opens a second one, and the XB01 line is expected to be
        // left out.
        Path data = Files.write(dir.resolve("liste.txt"), List.of(
                " IB01          Kassenliste 2024",
                " IB02          Konto 4711   Betrag      12,50",
                " IB99          Seite eins Ende",
                " XB01          keine Druckzeile",
                " IA01          Seite zwei"));
        new B2Print(new String[]{"Layout=QUER132072", "Datei=" + data, "PdfFile=" + pdf});
        assertEquals(2, PdfText.pages(pdf));
        String text = PdfText.of(pdf);
        // This text is not collapsed, so the inner spacing must come through exactly as it stands
        // in the data.
        assertTrue(text.contains("Konto 4711   Betrag      12,50"), text);
        assertTrue(text.indexOf("Seite eins Ende") < text.indexOf("Seite zwei"), text);
        assertFalse(text.contains("keine Druckzeile"), text);
    }

    @Test
    void theDunningLetterWithBankDetailsNeedsNoSenderAddressSetting(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("aa.pdf").toFile();
        File logo = dir.resolve("logo.png").toFile();
        // A blank 40 x 20 PNG gives the InitFile a real logo file to load.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
        // the InitFile sets the logo only, no anschrift_lang or anschrift_kurz
        Files.createDirectories(dir.resolve("properties"));
        Files.write(dir.resolve("properties/aa.ini"), List.of("logo=" + logo, "logoHeight=140"));
        String userDir = System.getProperty("user.dir");
        // InitFile=aa is looked up as properties/aa.ini below user.dir, so user.dir points at dir
        // for the run and is restored afterwards even if the run fails.
        System.setProperty("user.dir", dir.toString());
        try {
            new B2Print(new String[]{"InitFile=aa", "Layout=MAHNEDAA", "Datei=" + PdfText.data("MAHNEDA2.eda", dir), "PdfFile=" + pdf});
        } finally {
            System.setProperty("user.dir", userDir);
        }
        assertTrue(PdfText.of(pdf).contains("Lindenweg 7"));
    }

    @Test
    void fourChristmasLabelsFillOneSheet(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("etik.pdf").toFile();
        Path data = Files.write(dir.resolve("adr.txt"), List.of(
                "P;1;Musterweg 1#12345 Musterstadt;Herrn Max Muster#Frau Erika Muster",
                "P;2;Lindenweg 7#54321 Beispielstadt;Frau Anna Beispiel#Herrn Otto Beispiel"));
        new B2Print(new String[]{"Layout=BTF_WEIHN_ETIKETTEN", "Datei=" + data, "PdfFile=" + pdf});
        // Two address records with two names each give four labels, and all of them must fit on a
        // single page.
        assertEquals(1, PdfText.pages(pdf));
        assertTrue(PdfText.of(pdf).contains("Otto Beispiel"));
    }

    @Test
    void theBudgetReportIsWrittenAsHtmlPagesWithTheViewer(@TempDir Path dir) throws Exception {
        // B2Print unpacks htmlout.jar from its working directory; the build puts it into target/
        File target = new File(B2LayoutDef.class.getResource("/").toURI()).getParentFile();
        // getResource("/") gives the test classes root, whose parent is the build directory.
        // user.dir points there for the run and is restored in finally.
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", target.getPath());
        try {
            new B2Print(new String[]{"Layout=FBHHEDA", "Datei=" + PdfText.data("FBHHEDA.eda", dir), "HtmlDir=" + dir.resolve("html")});
        } finally {
            System.setProperty("user.dir", userDir);
        }
        Path html = dir.resolve("html");
        // index2.html must open the first generated page through initData; pages are named after
        // the layout plus a four-digit page number.
        assertTrue(Files.readString(html.resolve("index2.html")).contains("initData('FBHHEDA-0001.html')"));
        // Read as ISO-8859-1 so that single-byte umlauts decode byte for byte.
        String page = Files.readString(html.resolve("FBHHEDA-0001.html"), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(page.contains("Allgemeine Verwaltung"), page);
        assertTrue(page.contains("Finanzplan der Stadt Musterstadt"), page);
        assertTrue(Files.exists(html.resolve("scripts.js")) && Files.exists(html.resolve("floatdata.html")));
        // Only the viewer files are unpacked from htmlout.jar; its META-INF directory must not be
        // copied along.
        assertFalse(Files.exists(html.resolve("META-INF")));
    }

    @Test
    void anUnknownLayoutIsReportedAndNothingIsPrinted(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("x.pdf").toFile();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            new B2Print(new String[]{"Layout=NOSUCH", "Datei=" + PdfText.data("MAHNEDA2.eda", dir), "PdfFile=" + pdf});
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8").contains("*** Layout-Definition >NOSUCH< nicht gefunden."));
        // An unknown layout must stop the run before any output file is created.
        assertFalse(pdf.exists());
    }

    /** Every layout package can be loaded by name, as B2Print does; their resources are there. */
    @Test
    void everyLayoutLoadsByItsName() throws Exception {
        // Scans the compiled BradeVex package directory on the test classpath. Each subdirectory
        // is one layout, and a TEST subpackage beneath it is tried as well.
        File base = new File(B2LayoutDef.class.getResource("/BradeVex").toURI());
        int loaded = 0;
        for (File pkg : base.listFiles()) {
            for (String name : new String[]{pkg.getName(), pkg.getName() + ".TEST"}) {
                // Dots become slashes, so name.TEST maps to the TEST subdirectory of that layout.
                File cls = new File(base, name.replace('.', '/') + "/LayoutDef.class");
                // BTF_TAETSTAT reads a fixed Windows file (z:/prv/texte/00/uebtab.txt) when built
                if (!cls.exists() || name.equals("BTF_TAETSTAT")) continue;
                // Abstract LayoutDef classes cannot be instantiated, so getInstance is not asked
                // for them.
                if (java.lang.reflect.Modifier.isAbstract(Class.forName("BradeVex." + name + ".LayoutDef").getModifiers())) continue;
                assertTrue(B2LayoutDef.getInstance(name) != null, name);
                loaded++;
            }
        }
        // The lower bound keeps the test from passing when the scan finds nothing or only a few
        // packages.
        assertTrue(loaded > 80, "" + loaded);
    }

    @Test
    void aBatchFilePrintsEachLineUpToExit(@TempDir Path dir) throws Exception {
        File data = PdfText.data("MAHNEDA2.eda", dir);
        File first = dir.resolve("1.pdf").toFile();
        File second = dir.resolve("2.pdf").toFile();
        // The # line must not stop the batch, and EXIT ends it, so only the first job runs and the
        // second PDF never appears.
        Path batch = Files.write(dir.resolve("batch.txt"), List.of(
                "# Mahnungen",
                "Layout=MAHNEDA2 Datei=" + data + " PdfFile=" + first,
                "EXIT",
                "Layout=MAHNEDA2 Datei=" + data + " PdfFile=" + second));
        B2BatchPrint.main(new String[]{"file=" + batch});
        assertTrue(PdfText.of(first).contains("1. Mahnung"));
        assertFalse(second.exists());
    }

    @Test
    void aCallingProgramPrintsALayoutItBuiltItself(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("attrib.pdf").toFile();
        // The caller passes its own LayoutDef instance instead of a layout name, with PDF output
        // to the given path.
        new JavaPrintEmbedded(new BradeVex.TESTATTRIB.LayoutDef(), "PDF", pdf.getPath(), Output.PDF).run();
        PdfText.await(pdf);
        Thread.sleep(500);
        assertEquals(8, PdfText.pages(pdf));
    }

    /** Labels with a duplicate each, on a two-column sheet started in its second column. */
    @Test
    void duplicateLabelsStartedInTheSecondColumnArePrintedInPairs(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("etiketten.pdf").toFile();
        // The label layout is rendered directly through Pdf.execute, without B2Print.
        new Pdf().execute(pdf.getPath(), null, 1, 1, Integer.MAX_VALUE, new LayoutBarcode2(BarcodeLayout.getLayout("Zweckform L4776-20"),
                List.of("A1", "A2", "A3"), 2, 1, "Kopf", "Fuss", true, true));
        // each copy stands in the right column, beside its original
        PdfReader reader = new PdfReader(pdf.getPath());
        List<Float> copies = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            // A fresh parser is used for each page. renderText is called for every text chunk, and
            // the x coordinate of the baseline start is recorded for each chunk containing
            // Duplikat.
            new PdfReaderContentParser(reader).processContent(i, new SimpleTextExtractionStrategy() {
                @Override
                public void renderText(TextRenderInfo info) {
                    if (info.getText().contains("Duplikat")) copies.add(info.getBaseline().getStartPoint().get(0));
                }
            });
        }
        // Half of page one's width separates the left column from the right one, and this value is
        // used for all pages.
        float middle = reader.getPageSize(1).getWidth() / 2;
        reader.close();
        assertEquals(3, copies.size());
        assertTrue(copies.stream().allMatch(x -> x > middle), copies + " / " + middle);
    }

    /** Each layout directory is printed with the settings of its batch.txt; nopdf leaves the PDF run out. */
    @Test
    void layoutDirectoriesArePrintedWithTheSettingsOfTheirBatchFiles(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("m.pdf").toFile();
        File none = dir.resolve("n.pdf").toFile();
        // The first directory names its layout only through the directory name. vm-props sets two
        // system properties separated by two spaces, and the data-file line gives MAHNEDA2.eda its
        // own PdfFile.
        layoutDir(dir.resolve("jobs/MAHNEDA2"), "initFile=", "DebugOutPut=1", "vm-props=\"javaPrint.a=1  javaPrint.b=2\"",
                "MAHNEDA2.eda:PdfFile=" + pdf);
        layoutDir(dir.resolve("jobs/ohnePdf"), "initFile=", "layout=MAHNEDA2", "nopdf", "MAHNEDA2.eda:PdfFile=" + none);
        B2BatchPrint.main(new String[]{"dir=" + dir.resolve("jobs")});
        assertTrue(PdfText.of(pdf).contains("1. Mahnung"));
        // javaPrint.b=2 shows that vm-props reached this JVM, including the value after the double
        // space.
        assertEquals("2", System.getProperty("javaPrint.b"));
        assertFalse(none.exists());
    }

    /**
     * Creates the layout directory with a daten subfolder holding MAHNEDA2.eda and writes the
     * given lines as its batch.txt.
     */
    private static void layoutDir(Path layout, String... batch) throws Exception {
        PdfText.data("MAHNEDA2.eda", Files.createDirectories(layout.resolve("daten")));
        Files.write(layout.resolve("batch.txt"), List.of(batch));
    }

    /** With no printer named (and none installed) the PDF job still runs, and its failure comes back to the caller. */
    @Test
    void aCallingProgramGetsTheFailureOfItsPrintJobBack(@TempDir Path dir) throws Exception {
        // The fehlt directory is never created, so the PDF cannot be written there.
        String pdf = dir.resolve("fehlt/attrib.pdf").toString();
        // A null printer name is accepted for PDF output, and run() hands back the job's result
        // text instead of throwing.
        String result = new JavaPrintEmbedded(new BradeVex.TESTATTRIB.LayoutDef(), null, pdf, Output.PDF).run();
        assertTrue(result.startsWith("Fehler"), result);
    }
}

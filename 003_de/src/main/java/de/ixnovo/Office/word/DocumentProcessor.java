/*
 * processDocumentElements walks the body, then each header and footer, and goes through table
 * cells down to their paragraphs. The joined text of each paragraph is scanned for markers;
 * resolve looks up a marker's first name segment and walks the remaining segments through
 * property. The rewritten text then replaces the paragraph's runs. All areas collect their errors
 * into one map, which is returned to the caller.
 */
package de.ixnovo.Office.word;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Fills a Word template: each {@code ${name}} or {@code ${name.property...}} in the paragraphs
 * (body, tables, headers, footers) is replaced by the value of the local or global variable and
 * its properties (getters, map entries); names the processor does not know go to the external
 * handler. A variable that cannot be resolved is an error of that name and stays in the text.
 * Text between the markers loses its run formatting (the paragraph keeps its first run's).
 */
public class DocumentProcessor implements AutoCloseable {
    /**
     * A marker ends at the first closing brace, so markers cannot nest, and "${}" with nothing
     * inside is not a marker.
     */
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

    private final XWPFDocument doc;
    private final String name;
    private final boolean isDraft;
    private final Map<String, Object> globals;
    /**
     * Looked up before globals, so a local of the same name hides the global.
     */
    private final Map<String, Object> locals;
    private final DocFunctions docFunctions;
    /**
     * May be null; then every name outside locals and globals is an error.
     */
    private final ExternalVarHandlerFunction externalVarHandler;

    public DocumentProcessor(XWPFDocument doc, String name, boolean isDraft, Map<String, Object> globals, Map<String, Object> locals,
            Function<String, byte[]> templateLoader, DocFunctions docFunctions, ExternalVarHandlerFunction externalVarHandler, int stage) {
        this.doc = doc;
        this.name = name;
        this.isDraft = isDraft;
        this.globals = globals;
        this.locals = locals;
        this.docFunctions = docFunctions;
        this.externalVarHandler = externalVarHandler;
    }

    /** Replaces the variables of the whole document; the errors by variable name. */
    public Map<Object, Throwable> processDocumentElements(Object unused) {
        // Errors stay in the order of first occurrence; a name that fails twice keeps its first
        // position and holds the later exception.
        Map<Object, Throwable> errors = new LinkedHashMap<>();
        process(doc.getBodyElements(), errors);
        for (XWPFHeader h : doc.getHeaderList()) process(h.getBodyElements(), errors);
        for (XWPFFooter f : doc.getFooterList()) process(f.getBodyElements(), errors);
        return errors;
    }

    private void process(List<IBodyElement> elements, Map<Object, Throwable> errors) {
        for (IBodyElement e : elements) {
            if (e instanceof XWPFParagraph p) {
                process(p, errors);
            } else if (e instanceof XWPFTable t) {
                // Each cell is processed as a body of its own, so tables nested in cells are
                // reached too; other element kinds are left as they are.
                for (XWPFTableRow row : t.getRows())
                    for (XWPFTableCell cell : row.getTableCells()) process(cell.getBodyElements(), errors);
            }
        }
    }

    private void process(XWPFParagraph p, Map<Object, Throwable> errors) {
        // The paragraph text joins all runs, so a marker split over several runs is still found.
        String text = p.getText();
        if (text == null || !text.contains("${")) return;
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String var = m.group(1).trim();
            String value;
            try {
                Object v = resolve(var, errors);
                value = v == null ? "" : v.toString();
            } catch (Exception ex) {
                errors.put(var, ex);
                value = m.group();
            }
            // quoteReplacement keeps $ signs and backslashes in values literal instead of reading
            // them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        List<XWPFRun> runs = p.getRuns();
        // Runs are removed from the last down to index 1 so that the remaining indices stay valid;
        // the first run stays and carries the whole text.
        for (int i = runs.size() - 1; i > 0; i--) p.removeRun(i);
        if (runs.isEmpty()) p.createRun().setText(sb.toString());
        else {
            XWPFRun first = runs.get(0);
            // The first run's extra text pieces and its tabs are dropped, so setting position 0
            // leaves only the new text.
            for (int j = first.getCTR().sizeOfTArray() - 1; j > 0; j--) first.getCTR().removeT(j);
            for (int j = first.getCTR().sizeOfTabArray() - 1; j >= 0; j--) first.getCTR().removeTab(j);
            first.setText(sb.toString(), 0);
        }
    }

    private Object resolve(String var, Map<Object, Throwable> errors) throws Exception {
        String[] path = var.split("\\.");
        Object value;
        // containsKey means that a variable present with a null value resolves to empty text
        // instead of going to the handler.
        if (locals.containsKey(path[0])) value = locals.get(path[0]);
        else if (globals.containsKey(path[0])) value = globals.get(path[0]);
        else {
            // The handler gets the whole dotted name, and its result is used as it is, without the
            // property walk.
            value = externalVarHandler == null ? null
                    : externalVarHandler.apply(var, name, null, isDraft, true, docFunctions, globals, locals, errors);
            if (value == null) throw new IllegalArgumentException("Variable " + var + " unbekannt.");
            return value;
        }
        // A null along the path ends the walk, e.g. ${a.b.c} with a.b null yields empty text.
        for (int i = 1; i < path.length && value != null; i++) value = property(value, path[i]);
        return value;
    }

    private static Object property(Object o, String prop) throws Exception {
        // A map answers by key, and a missing key gives null rather than an error.
        if (o instanceof Map<?, ?> map) return map.get(prop);
        String cap = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
        // For prop "name" this tries the public no-argument methods getName, isName and name, in
        // that order.
        for (String getter : new String[]{"get" + cap, "is" + cap, prop}) {
            try {
                Method m = o.getClass().getMethod(getter);
                return m.invoke(o);
            } catch (NoSuchMethodException e) {
                // next form
            }
        }
        throw new IllegalArgumentException("Eigenschaft " + prop + " von " + o.getClass().getSimpleName() + " unbekannt.");
    }

    @Override
    public void close() {
        // nothing held beyond the document, which the caller closes
    }
}

/*
 * Builds a Swing form from an XML resource loaded next to the concrete context class and binds it
 * to public fields, or getters and setters, reached by dotted paths. createPanel walks the XML
 * recursively through build, creating components for each element, and registers a Runnable in
 * commits for each editable one. commit runs those Runnables to copy the screen back into the
 * fields, so it must run before fields are read after user input. Element events go through fire
 * into the action queue, while visible and enabled expressions, lists, texts, keyed checks and
 * double clicks may be answered by methods of the controller found with B2SubCtrl.get. Each
 * rebuild detaches the previous tables from their models and raises a build counter, so listeners
 * of an older panel do nothing.
 */
package de.ixnovo.jGoodies;

import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A context whose screen is described by an XML file next to the context class. The public
 * fields of the context (and of the objects they hold) are bound to the screen elements by name;
 * buttons and changes raise actions.
 * <pre>
 * &lt;dialog caption="..."&gt;
 *   &lt;text value="..."/&gt;                                  a line of text
 *   &lt;field name="path" label="..." password="true|expr" output="true" size="30"/&gt;   String or Integer
 *   &lt;check name="path" label="..." action="!name"/&gt;          boolean
 *   &lt;check name="name" key="..." label="..."/&gt;    the controller's get&lt;Name&gt;(context, key) / set&lt;Name&gt;(context, key, boolean)
 *   &lt;combo name="path" list="path" label="..." action="!name" required="true"/&gt; one of the list
 *                                   (required: an empty field takes the list's first entry when shown)
 *   &lt;group object="path" title="..."&gt; ... &lt;/group&gt;     paths below are relative to the object,
 *                                                     which is the action object of its actions
 *   &lt;include object="path"/&gt;    the XML named by the object's getIncludeName() (de.ixnovo.setup.Config)
 *   &lt;text name="path"/&gt;                                a field shown as text (HTML allowed)
 *   &lt;area name="path" label="..." rows="5"/&gt;             multi-line text
 * (text and area go through the controller's get&lt;Name&gt;(context) / set&lt;Name&gt;(context, text) where it has them)
 *   &lt;list name="path" id="component name" label="..." rows="8"/&gt;   a list model or collection
 *   &lt;table model="path" selection="path" select="!name" action="code" sorter="path" filter="path" rows="10"&gt;
 *     &lt;column title="..." value="path in the row"/&gt;   (see XmlTableModel; the controller's get&lt;Name&gt;([context,] row) where it has one)
 *   &lt;/table&gt;                 the selected row value goes to selection, selecting a row raises select,
 *                            a double click raises action, else the code the controller's getDbClickAction(context)
 *                            answers; the rows show through the sorter (a TableRowSorter of the model) and only
 *                            those the RowFilter at filter includes
 *   &lt;button text="..." action="!name|UP|code" object="path"/&gt;   object: the action object, else the group's
 * &lt;/dialog&gt;
 * </pre>
 * Every element may have visible="expr" and enabled="expr": a boolean path, or the controller
 * method expr(context); a leading '!' negates. A missing visible/enabled counts as true.
 * Fields may be String, Integer, boolean or data items (B2DataElementItem, shown in their
 * external form). A combo's list is a collection, a map (its values) or the controller method
 * list(context); renderer names a ListCellRenderer class, else entries show getBezeichnung() or
 * their text.
 */
public class B2XmlContext extends B2DialogContext {
    /**
     * Resource name resolved against getClass(), so the XML sits in the package of the concrete
     * subclass.
     */
    private final String xmlName;
    /**
     * Filled by build and cleared on every createPanel, so commit reads only the components of the
     * panel shown last.
     */
    private final List<Runnable> commits = new ArrayList<>();
    /** Values the screen computed from the data (cleared when the data changed). */
    public final java.util.Map<String, Object> cache = new java.util.HashMap<>();
    /**
     * Combined with each element's own enabled expression; false disables every element.
     */
    private boolean enabled = true;
    /** The table whose selection the user changed: it gets the focus again when the screen is rebuilt. */
    private String focusTable;
    /** Counts the panels built: the tables of an earlier one (still listening to the same models) raise nothing. */
    private int builds;
    /** The tables of the last panel built: released from their models when the screen is rebuilt. */
    private final List<javax.swing.JTable> tables = new ArrayList<>();

    public B2XmlContext(B2DialogController dialogController, String xmlName) {
        super(dialogController);
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }

    /** With false every element of the screen is shown disabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Builds the panel from the XML with the current values. */
    @Override
    @SuppressWarnings("unchecked")
    public JComponent createPanel() {
        commits.clear();
        // Raised before build, so the select listeners of the new tables capture the new count.
        builds++;
        // Old tables get an empty model and no sorter, so they stop listening to the models that
        // the new tables share.
        for (javax.swing.JTable old : tables) {
            old.setRowSorter(null);
            old.setModel(new javax.swing.table.DefaultTableModel());
        }
        tables.clear();
        Element root = load(getClass(), xmlName);
        // A caption already set on the context wins over the XML caption.
        if (root.hasAttribute("caption") && getCaption().isEmpty()) setCaption(root.getAttribute("caption"));
        JPanel form = new JPanel(new GridBagLayout());
        form.setOpaque(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        // The row counter lives in an array so that build and add can advance it for the caller.
        int[] row = {0};
        build(root, this, form, buttons, row);
        // many buttons wrap into rows of six
        if (buttons.getComponentCount() > 6) buttons.setLayout(new java.awt.GridLayout(0, 6, 4, 4));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(LookAndFeel.getInstance().getDefaultBackground());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        // At NORTH the form keeps its preferred height instead of stretching over the panel.
        top.add(form, BorderLayout.NORTH);
        panel.add(top, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /** Takes the values of the screen elements into the fields. */
    @Override
    public void commit() {
        for (Runnable r : commits) r.run();
    }

    private static Element load(Class<?> c, String name) {
        try (InputStream in = c.getResourceAsStream(name)) {
            // A missing resource reports the package it was searched in.
            if (in == null) throw new IllegalStateException("Maskendatei " + name + " nicht gefunden (" + c.getPackageName() + ")");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IllegalStateException e) {
            // The exception thrown above passes through unwrapped; parse and I/O errors are
            // wrapped below.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Maskendatei " + name + ": " + e.getMessage(), e);
        }
    }

    private void build(Element parent, Object bean, JPanel form, JPanel buttons, int[] row) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text and comment nodes between elements are skipped.
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            // An invisible element creates no component and no commit, so its field keeps its
            // value.
            if (e.hasAttribute("visible") && !test(bean, e.getAttribute("visible"))) continue;
            boolean enabled = this.enabled && (!e.hasAttribute("enabled") || test(bean, e.getAttribute("enabled")));
            String name = e.getAttribute("name");
            String label = e.getAttribute("label");
            // Top-level elements fire with no action object; inside a group or include, the
            // group's object is passed.
            Object actionObject = bean == this ? null : bean;
            switch (e.getTagName()) {
                case "text": {
                    // Without a name the static value attribute is shown, otherwise the controller
                    // getter or field value.
                    JLabel l = new JLabel(name.isEmpty() ? e.getAttribute("value") : text(ctrlGet(bean, name)));
                    l.setFont(LookAndFeel.getInstance().getDefaultFont());
                    add(form, row, null, l);
                    break;
                }
                case "field": {
                    Object value = get(bean, name);
                    String pw = e.getAttribute("password");
                    // A JPasswordField is used for password="true" or for an expression other than
                    // "false" that tests true.
                    JTextField t = "true".equals(pw) || !pw.isEmpty() && !"false".equals(pw) && test(bean, pw) ? new JPasswordField() : new JTextField();
                    t.setColumns(e.hasAttribute("size") ? Integer.parseInt(e.getAttribute("size")) : 30);
                    t.setText(text(value));
                    t.setName(name);
                    boolean output = "true".equals(e.getAttribute("output"));
                    t.setEditable(enabled && !output);
                    t.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(t);
                    // The field is marked when the error names hold its full path or only its last
                    // segment.
                    if (getErrorComponentNames().contains(name) || getErrorComponentNames().contains(last(name)))
                        t.setBackground(LookAndFeel.getInstance().getDefaultErrorBackground());
                    // left empty, a field that had no value keeps none
                    if (enabled && !output) commits.add(() -> {
                        // For example, a null field with an empty text stays null instead of
                        // becoming "", while a field holding "x" is set to "".
                        if (!t.getText().isEmpty() || get(bean, name) != null) set(bean, name, t.getText());
                    });
                    // A JTextField raises its action when Enter is pressed.
                    if (e.hasAttribute("action")) t.addActionListener(a -> fire(e.getAttribute("action"), actionObject, t));
                    add(form, row, label, t);
                    break;
                }
                case "check": {
                    String key = e.getAttribute("key");
                    // A keyed check needs the controller's get<Name>(context, String) with exactly
                    // two parameters; a dotted name never finds one.
                    Method keyed = key.isEmpty() ? null : accessor("get", name, 2);
                    Object v = keyed == null ? get(bean, name) : ctrlCall(keyed, key);
                    // Selected only for Boolean.TRUE or a boolean data item whose content is true.
                    JCheckBox c = new JCheckBox(label, Boolean.TRUE.equals(v) || v instanceof de.ixnovo.DataItems.B2DataElementBooleanItem && ((de.ixnovo.DataItems.B2DataElementBooleanItem) v).getContent());
                    c.setName(keyed == null ? name : key);
                    c.setOpaque(false);
                    c.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(c);
                    if (enabled) commits.add(() -> {
                        if (keyed == null) set(bean, name, c.isSelected());
                        else ctrlCall(accessor("set", name, 3), key, c.isSelected());
                    });
                    if (e.hasAttribute("action")) c.addActionListener(a -> fire(e.getAttribute("action"), actionObject, c));
                    add(form, row, null, c);
                    break;
                }
                case "combo": {
                    // list resolves a field on the group object, then on the context, then a
                    // controller method.
                    Object list = list(bean, e.getAttribute("list"));
                    if (list instanceof java.util.Map) list = ((java.util.Map<?, ?>) list).values();
                    // A list that is neither a collection nor an array gives an empty combo.
                    JComboBox<Object> c = new JComboBox<>(list instanceof Collection ? ((Collection<?>) list).toArray() : list instanceof Object[] ? (Object[]) list : new Object[0]);
                    if (e.hasAttribute("renderer")) {
                        try {
                            // The renderer class needs a public no-argument constructor.
                            c.setRenderer((javax.swing.ListCellRenderer<Object>) Class.forName(e.getAttribute("renderer")).getConstructor().newInstance());
                        } catch (ReflectiveOperationException x) {
                            throw new IllegalStateException("Renderer " + e.getAttribute("renderer"), x);
                        }
                    } else c.setRenderer(new DefaultListCellRenderer() {
                        private static final long serialVersionUID = 1L;
                        @Override
                        public java.awt.Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f) {
                            return super.getListCellRendererComponent(l, display(v), i, s, f);
                        }
                    });
                    Object value = get(bean, name);
                    // With required, the first entry is written to the field at build time, not
                    // only at commit.
                    if (value == null && "true".equals(e.getAttribute("required")) && c.getItemCount() > 0) set(bean, name, value = c.getItemAt(0));
                    c.setSelectedItem(value);
                    c.setName(name);
                    c.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(c);
                    Consumer<Object> setter = v -> set(bean, name, v);
                    // The commit writes the selected item even when nothing is selected, which
                    // sets null.
                    if (enabled) commits.add(() -> setter.accept(c.getSelectedItem()));
                    if (e.hasAttribute("action")) c.addActionListener(a -> fire(e.getAttribute("action"), actionObject, c));
                    add(form, row, label, c);
                    break;
                }
                case "area": {
                    Object value = ctrlGet(bean, name);
                    javax.swing.JTextArea t = new javax.swing.JTextArea(text(value), e.hasAttribute("rows") ? Integer.parseInt(e.getAttribute("rows")) : 5, 40);
                    t.setName(name);
                    t.setLineWrap(true);
                    t.setEditable(enabled);
                    LookAndFeel.getInstance().standard(t);
                    // An area is written back only when enabled, through the controller setter if
                    // it has one.
                    if (enabled) commits.add(() -> ctrlSet(bean, name, t.getText()));
                    add(form, row, label, new javax.swing.JScrollPane(t));
                    break;
                }
                case "list": {
                    Object value = get(bean, name);
                    javax.swing.JList<Object> l = new javax.swing.JList<>();
                    // A ListModel is used directly, a collection is copied into an array, and
                    // anything else leaves the list empty; a list has no commit.
                    if (value instanceof javax.swing.ListModel) l.setModel((javax.swing.ListModel<Object>) value);
                    else if (value instanceof Collection) l.setListData(((Collection<?>) value).toArray());
                    String id = e.hasAttribute("id") ? e.getAttribute("id") : name;
                    l.setName(id);
                    l.setVisibleRowCount(e.hasAttribute("rows") ? Integer.parseInt(e.getAttribute("rows")) : 8);
                    javax.swing.JScrollPane sp = new javax.swing.JScrollPane(l);
                    // The saved scroll position for this id is set only after layout, through
                    // invokeLater.
                    java.awt.Point p = getViewPortViewPosition(id);
                    if (p != null) javax.swing.SwingUtilities.invokeLater(() -> sp.getViewport().setViewPosition(p));
                    add(form, row, label, sp);
                    break;
                }
                case "table": {
                    Object model = get(bean, e.getAttribute("model"));
                    // A null model or one that is not an IXmlTableModel is skipped without a
                    // component.
                    if (!(model instanceof de.ixnovo.jGoodies.table.model.IXmlTableModel)) break;
                    de.ixnovo.jGoodies.table.model.IXmlTableModel<Object> m = (de.ixnovo.jGoodies.table.model.IXmlTableModel<Object>) model;
                    List<String> titles = new ArrayList<>(), paths = new ArrayList<>();
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                        if (c instanceof Element && ((Element) c).getTagName().equals("column")) {
                            titles.add(((Element) c).getAttribute("title"));
                            paths.add(((Element) c).getAttribute("value"));
                        }
                    // Columns are set on the shared model on every build, together with the
                    // controller and this context.
                    m.setColumns(titles, paths, B2SubCtrl.get(getClass()), this);
                    javax.swing.JTable t = new javax.swing.JTable(m);
                    // Remembered so the next createPanel can detach this table from the model.
                    tables.add(t);
                    // The model path is the table's name, which focusTable compares against.
                    t.setName(e.getAttribute("model"));
                    Object sorter = e.hasAttribute("sorter") ? get(bean, e.getAttribute("sorter")) : null;
                    // A stored sorter is reused only if it was built for this same model;
                    // otherwise a new sorter starts unsorted.
                    javax.swing.table.TableRowSorter<javax.swing.table.TableModel> s = sorter instanceof javax.swing.table.TableRowSorter && ((javax.swing.table.TableRowSorter<?>) sorter).getModel() == m
                            ? (javax.swing.table.TableRowSorter<javax.swing.table.TableModel>) sorter : new javax.swing.table.TableRowSorter<>(m);
                    // set anew on every build, so the rows are filtered by what the last action changed
                    if (e.hasAttribute("filter")) s.setRowFilter((javax.swing.RowFilter<javax.swing.table.TableModel, Integer>) get(bean, e.getAttribute("filter")));
                    t.setRowSorter(s);
                    t.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                    t.getTableHeader().setBackground(LookAndFeel.getInstance().getDefaultTableHeaderBackground());
                    t.setSelectionBackground(LookAndFeel.getInstance().getDefaultTableSelectionBackground());
                    // The selected view row is converted to a model index before asking for its
                    // value.
                    java.util.function.Supplier<Object> selectedRow = () -> t.getSelectedRow() < 0 ? null : m.getRowValue(t.convertRowIndexToModel(t.getSelectedRow()));
                    String selection = e.getAttribute("selection");
                    if (!selection.isEmpty()) {
                        Object selected = get(bean, selection);
                        // The stored selection is mapped to a model row, then to a view row; a row
                        // hidden by the filter gives -1 and nothing is selected.
                        int i = selected == null ? -1 : m.getRowIndexFrom(selected);
                        int v = i < 0 ? -1 : t.convertRowIndexToView(i);
                        if (v >= 0) {
                            t.getSelectionModel().setSelectionInterval(v, v);
                            javax.swing.SwingUtilities.invokeLater(() -> t.scrollRectToVisible(t.getCellRect(v, 0, true)));
                        }
                        // The commit writes the selected row value, or null when no row is
                        // selected.
                        commits.add(() -> set(bean, selection, selectedRow.get()));
                    }
                    // Focus is restored once and then forgotten.
                    if (t.getName().equals(focusTable)) {
                        focusTable = null;
                        javax.swing.SwingUtilities.invokeLater(t::requestFocusInWindow);
                    }
                    // Holds the value selected at build, so a selection event that leaves the same
                    // object selected raises nothing.
                    Object[] shown = {selectedRow.get()};
                    int build = builds;
                    if (e.hasAttribute("select")) t.getSelectionModel().addListSelectionListener(ev -> {
                        Object now = selectedRow.get();
                        // Events while the selection adjusts, with an unchanged row, or on a table
                        // of an older build are ignored.
                        if (ev.getValueIsAdjusting() || now == shown[0] || build != builds) return;
                        shown[0] = now;
                        // The table is remembered so the rebuilt panel gives it the focus again.
                        focusTable = t.getName();
                        fire(e.getAttribute("select"), actionObject, t);
                    });
                    // a double click raises the table's action, else the code the controller's getDbClickAction(context) answers
                    B2SubCtrl ctrl = B2SubCtrl.get(getClass());
                    // The controller's getDbClickAction is looked up once per table, with the
                    // context class as parameter type.
                    Method dbClick = ctrl == null ? null : B2DialogController.findMethod(ctrl.getClass(), "getDbClickAction", getClass());
                    if (e.hasAttribute("action") || dbClick != null) t.addMouseListener(new java.awt.event.MouseAdapter() {
                        @Override
                        public void mouseClicked(java.awt.event.MouseEvent ev) {
                            // Only a double click with a selected row counts.
                            if (ev.getClickCount() != 2 || t.getSelectedRow() < 0) return;
                            if (e.hasAttribute("action")) fire(e.getAttribute("action"), actionObject, t);
                            else javax.swing.SwingUtilities.invokeLater(() -> { // after the selection's action
                                commit();
                                fire((String) ctrlCall(dbClick), actionObject, t);
                            });
                        }
                    });
                    javax.swing.JScrollPane sp = new javax.swing.JScrollPane(t);
                    int rows = e.hasAttribute("rows") ? Integer.parseInt(e.getAttribute("rows")) : 10;
                    // Width is at least 400 or 140 per column, height 24 plus rows times row
                    // height; e.g. 3 columns, 10 rows and row height 16 give 420 by 184.
                    sp.setPreferredSize(new java.awt.Dimension(Math.max(400, 140 * titles.size()), 24 + rows * t.getRowHeight()));
                    add(form, row, label, sp);
                    break;
                }
                case "group": {
                    // Without an object attribute the group binds to the current bean; a null
                    // object omits the whole group.
                    Object object = e.hasAttribute("object") ? get(bean, e.getAttribute("object")) : bean;
                    if (object == null) break;
                    JPanel g = new JPanel(new GridBagLayout());
                    g.setOpaque(false);
                    g.setBorder(BorderFactory.createTitledBorder(e.getAttribute("title")));
                    // The group numbers its own rows but shares the button bar, so its bottom
                    // buttons land in the main bar.
                    build(e, object, g, buttons, new int[]{0});
                    add(form, row, null, g);
                    break;
                }
                case "include": {
                    Object object = get(bean, e.getAttribute("object"));
                    if (object == null) break;
                    // A null or empty include name omits the include.
                    String include = (String) call(object, "getIncludeName");
                    if (include == null || include.isEmpty()) break;
                    JPanel g = new JPanel(new GridBagLayout());
                    g.setOpaque(false);
                    // call answers null when the object has no getBezeichnung, which then gives an
                    // empty title.
                    Object title = e.hasAttribute("title") ? e.getAttribute("title") : call(object, "getBezeichnung");
                    g.setBorder(BorderFactory.createTitledBorder(title == null ? "" : title.toString()));
                    // The included XML is loaded relative to the object's class, not the
                    // context's.
                    build(load(object.getClass(), include), object, g, buttons, new int[]{0});
                    add(form, row, null, g);
                    break;
                }
                case "button": {
                    JButton b = new JButton(e.getAttribute("text"));
                    b.setName(e.getAttribute("action"));
                    b.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(b);
                    // The object attribute is evaluated at click time, so it sees the current
                    // field value.
                    b.addActionListener(a -> fire(e.getAttribute("action"), e.hasAttribute("object") ? get(bean, e.getAttribute("object")) : actionObject, b));
                    // Buttons at the top level always go to the bottom bar; inside a group, only
                    // those marked bottom="true" do.
                    if (bean == this || "true".equals(e.getAttribute("bottom"))) buttons.add(b);
                    else add(form, row, null, b);
                    break;
                }
                default:
                    // An unknown tag stops the whole build.
                    throw new IllegalStateException("Unbekanntes Element <" + e.getTagName() + "> in " + xmlName);
            }
        }
    }

    /** The value of a field of the context: the controller's get&lt;Name&gt;(context) if it has one, else the field. */
    private Object ctrlGet(Object bean, String name) {
        // Only top-level elements, whose bean is the context itself, can use a controller getter.
        Method m = bean == this ? accessor("get", name, 1) : null;
        if (m == null) return get(bean, name);
        try {
            return m.invoke(B2SubCtrl.get(getClass()), this);
        } catch (ReflectiveOperationException x) {
            // The cause of an InvocationTargetException is rethrown inside the wrapper, so the
            // controller's own error stays visible.
            throw new IllegalStateException(name, x.getCause() == null ? x : x.getCause());
        }
    }

    /** Sets a field of the context through the controller's set&lt;Name&gt;(context, text) if it has one. */
    private void ctrlSet(Object bean, String name, String value) {
        Method m = bean == this ? accessor("set", name, 2) : null;
        if (m == null) {
            set(bean, name, value);
            return;
        }
        try {
            m.invoke(B2SubCtrl.get(getClass()), this, value);
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException(name, x.getCause() == null ? x : x.getCause());
        }
    }

    private Method accessor(String prefix, String name, int params) {
        B2SubCtrl ctrl = B2SubCtrl.get(getClass());
        // With no controller or a dotted name there is no accessor; e.g. prefix "get" and name
        // "plz" look for getPlz.
        if (ctrl == null || name.contains(".")) return null;
        String n = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : ctrl.getClass().getMethods())
            if (m.getName().equals(n) && m.getParameterCount() == params && m.getParameterTypes()[0].isInstance(this)
                    && (params == 1 || m.getParameterTypes()[1] == String.class)) return m;
        return null;
    }

    /** The list at the path, or the result of the controller method of that name. */
    private Object list(Object bean, String path) {
        // A field on the bean wins, then one on the context, so a field hides a controller method
        // of the same name.
        if (findField(bean.getClass(), path.split("\\.")[0]) != null) return get(bean, path);
        if (findField(getClass(), path.split("\\.")[0]) != null) return get(this, path);
        B2SubCtrl ctrl = B2SubCtrl.get(getClass());
        Method m = ctrl == null ? null : B2DialogController.findMethod(ctrl.getClass(), path, getClass());
        if (m == null) throw new IllegalStateException("Liste " + path + " fehlt in " + getClass().getName());
        return ctrlCall(m);
    }

    /** Calls the controller's method m(context, args) or m(). */
    private Object ctrlCall(Method m, Object... args) {
        // The context comes first, then args; a method without parameters is called with none.
        List<Object> a = new ArrayList<>(List.of(this));
        a.addAll(java.util.Arrays.asList(args));
        try {
            return m.invoke(B2SubCtrl.get(getClass()), m.getParameterCount() == 0 ? new Object[0] : a.toArray());
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException(m.getName(), x.getCause() == null ? x : x.getCause());
        }
    }

    private static String text(Object value) {
        if (value == null) return "";
        // Data items show their external form, trimmed.
        if (value instanceof de.ixnovo.DataItems.B2DataElementItem) return ((de.ixnovo.DataItems.B2DataElementItem) value).toExternalString().trim();
        return value.toString();
    }

    private void fire(String code, Object actionObject, Object sender) {
        // The action carries the context, the component that raised it, the code and the action
        // object.
        B2ActionQueue.getInstance().addAndExecute(new B2Action(this, sender, code, actionObject));
    }

    private static void add(JPanel form, int[] row, String label, JComponent c) {
        GridBagConstraints g = new GridBagConstraints();
        // Each call takes the next row and advances the shared counter.
        g.gridy = row[0]++;
        g.insets = new Insets(2, 4, 2, 4);
        g.anchor = GridBagConstraints.WEST;
        // With a label, the label goes in column 0 and the component in column 1; without one the
        // component spans both columns.
        if (label != null && !label.isEmpty()) {
            g.gridx = 0;
            JLabel l = new JLabel(label);
            l.setFont(LookAndFeel.getInstance().getDefaultFont());
            form.add(l, g);
            g.gridx = 1;
        } else {
            g.gridx = 0;
            g.gridwidth = 2;
        }
        g.weightx = 1;
        // Panels such as groups fill the row width, other components keep their preferred size.
        g.fill = c instanceof JPanel ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        form.add(c, g);
    }

    /** Shown text of a list entry: its getBezeichnung() if it has one. */
    private static Object display(Object v) {
        if (v == null) return "";
        // An entry without getBezeichnung, or whose getBezeichnung answers null, shows itself.
        Object b = call(v, "getBezeichnung");
        return b != null ? b : v;
    }

    private static String last(String path) {
        // A path without a dot is returned whole.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private boolean test(Object bean, String expr) {
        boolean not = expr.startsWith("!");
        String name = not ? expr.substring(1) : expr;
        Object v;
        Method m = null;
        B2SubCtrl ctrl = B2SubCtrl.get(getClass());
        // A controller method is used only for an undotted name that is a field of neither the
        // bean nor the context.
        if (ctrl != null && name.indexOf('.') < 0 && findField(bean.getClass(), name) == null && findField(getClass(), name) == null)
            m = B2DialogController.findMethod(ctrl.getClass(), name, getClass());
        if (m != null) {
            v = ctrlCall(m);
        } else if (findField(bean.getClass(), name.split("\\.")[0]) == null && findField(getClass(), name.split("\\.")[0]) == null
                && call(this, name) instanceof Boolean) {
            v = call(this, name);
        } else {
            // Otherwise the path is read from the bean when its first segment is a bean field,
            // else from the context.
            v = findField(bean.getClass(), name.split("\\.")[0]) != null ? get(bean, name) : get(this, name);
        }
        // Any value other than Boolean.TRUE counts as false, and a leading "!" inverts the result;
        // e.g. "!readOnly" with readOnly true gives false.
        return not != Boolean.TRUE.equals(v);
    }

    private static Field findField(Class<?> c, String name) {
        try {
            // Only public fields, including inherited ones, are found.
            return c.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Method getter(Class<?> c, String name) {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // getX is tried before isX.
        for (String n : new String[]{"get" + cap, "is" + cap}) {
            try {
                return c.getMethod(n);
            } catch (NoSuchMethodException e) {
                // next form
            }
        }
        return null;
    }

    /** Sets the value through the setter setX, converting text to Integer, Long or boolean. */
    private static void setProperty(Object o, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : o.getClass().getMethods()) {
            // Overloads are tried in the order getMethods answers; one whose type does not fit the
            // converted value is skipped.
            if (!m.getName().equals(setter) || m.getParameterCount() != 1) continue;
            Class<?> t = m.getParameterTypes()[0];
            Object v = value;
            if (value instanceof String) {
                String s = ((String) value).trim();
                try {
                    // For example, " 12 " becomes Integer 12; a blank gives null for Integer and 0
                    // for int; "abc" throws.
                    if (t == Integer.class || t == int.class) v = s.isEmpty() ? (t == int.class ? 0 : null) : Integer.valueOf(s);
                    else if (t == Long.class || t == long.class) v = s.isEmpty() ? (t == long.class ? 0L : null) : Long.valueOf(s);
                    else if (t == Boolean.class || t == boolean.class) v = Boolean.parseBoolean(s);
                } catch (NumberFormatException e) {
                    throw new IllegalStateException("Zahl erwartet: " + s);
                }
            }
            if (v != null && !(t.isPrimitive() || t.isInstance(v))) continue;
            try {
                m.invoke(o, v);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e.getCause() == null ? e : e.getCause());
            }
        }
        // Reached when no setter of that name accepted the value.
        throw new IllegalStateException("Feld " + name + " fehlt in " + o.getClass().getName());
    }

    private static Object call(Object o, String method) {
        try {
            // Only public methods without parameters; a missing method gives null, while an
            // exception inside it is rethrown.
            return o.getClass().getMethod(method).invoke(o);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(method, e.getCause() == null ? e : e.getCause());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The value of the dotted path of public fields (or getters getX/isX) below the object. */
    public static Object get(Object bean, String path) {
        Object o = bean;
        for (String p : path.split("\\.")) {
            // A null on the way answers null; a missing field or getter throws instead.
            if (o == null) return null;
            Field f = findField(o.getClass(), p);
            if (f == null) {
                Method g = getter(o.getClass(), p);
                if (g == null) throw new IllegalStateException("Feld " + p + " fehlt in " + o.getClass().getName());
                try {
                    o = g.invoke(o);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(p, e);
                }
                continue;
            }
            try {
                o = f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(p, e);
            }
        }
        return o;
    }

    /** Sets the field at the dotted path; text is converted to the field's type (Integer: blank or not a number gives 0). */
    public static void set(Object bean, String path, Object value) {
        int dot = path.lastIndexOf('.');
        // The parent of the last segment is read first; a null parent leaves everything unchanged.
        Object o = dot < 0 ? bean : get(bean, path.substring(0, dot));
        if (o == null) return;
        String name = path.substring(dot + 1);
        Field f = findField(o.getClass(), name);
        if (f == null) {
            setProperty(o, name, value);
            return;
        }
        Class<?> t = f.getType();
        try {
            Object current = f.get(o);
            // An existing data item keeps its object and only takes the new content: a Boolean for
            // boolean items, text for the rest.
            if (current instanceof de.ixnovo.DataItems.B2DataElementBooleanItem && value instanceof Boolean) {
                ((de.ixnovo.DataItems.B2DataElementBooleanItem) current).setContent((Boolean) value);
                return;
            }
            if (current instanceof de.ixnovo.DataItems.B2DataElementItem && value instanceof String) {
                ((de.ixnovo.DataItems.B2DataElementItem) current).fromExternalString((String) value);
                return;
            }
            if ((t == Integer.class || t == int.class) && value instanceof String) {
                String s = ((String) value).trim();
                int i;
                try {
                    // A blank or non-numeric text gives 0; e.g. " 7 " sets 7 and "abc" sets 0.
                    i = s.isEmpty() ? 0 : Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    i = 0;
                }
                f.set(o, i);
            } else if ((t == boolean.class || t == Boolean.class) && value instanceof String) {
                f.set(o, Boolean.parseBoolean((String) value));
            } else if (value != null || !t.isPrimitive()) {
                f.set(o, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(path, e);
        }
    }
}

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
 *   &lt;combo name="path" list="path" label="..." action="!name"/&gt; one of the list
 *   &lt;group object="path" title="..."&gt; ... &lt;/group&gt;     paths below are relative to the object,
 *                                                     which is the action object of its actions
 *   &lt;include object="path"/&gt;    the XML named by the object's getIncludeName() (de.ixnovo.setup.Config)
 *   &lt;button text="..." action="!name|UP|code"/&gt;
 * &lt;/dialog&gt;
 * </pre>
 * Every element may have visible="expr" and enabled="expr": a boolean path, or the controller
 * method expr(context); a leading '!' negates. A missing visible/enabled counts as true.
 */
public class B2XmlContext extends B2DialogContext {
    private final String xmlName;
    private final List<Runnable> commits = new ArrayList<>();

    public B2XmlContext(B2DialogController dialogController, String xmlName) {
        super(dialogController);
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }

    /** Builds the panel from the XML with the current values. */
    @Override
    public JComponent createPanel() {
        commits.clear();
        Element root = load(getClass(), xmlName);
        if (root.hasAttribute("caption") && getCaption().isEmpty()) setCaption(root.getAttribute("caption"));
        JPanel form = new JPanel(new GridBagLayout());
        form.setOpaque(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        int[] row = {0};
        build(root, this, form, buttons, row);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(LookAndFeel.getInstance().getDefaultBackground());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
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
            if (in == null) throw new IllegalStateException("Maskendatei " + name + " nicht gefunden (" + c.getPackageName() + ")");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Maskendatei " + name + ": " + e.getMessage(), e);
        }
    }

    private void build(Element parent, Object bean, JPanel form, JPanel buttons, int[] row) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.hasAttribute("visible") && !test(bean, e.getAttribute("visible"))) continue;
            boolean enabled = !e.hasAttribute("enabled") || test(bean, e.getAttribute("enabled"));
            String name = e.getAttribute("name");
            String label = e.getAttribute("label");
            Object actionObject = bean == this ? null : bean;
            switch (e.getTagName()) {
                case "text": {
                    JLabel l = new JLabel(e.getAttribute("value"));
                    l.setFont(LookAndFeel.getInstance().getDefaultFont());
                    add(form, row, null, l);
                    break;
                }
                case "field": {
                    Object value = get(bean, name);
                    String pw = e.getAttribute("password");
                    JTextField t = "true".equals(pw) || !pw.isEmpty() && !"false".equals(pw) && test(bean, pw) ? new JPasswordField() : new JTextField();
                    t.setColumns(e.hasAttribute("size") ? Integer.parseInt(e.getAttribute("size")) : 30);
                    t.setText(value == null ? "" : value.toString());
                    t.setName(name);
                    boolean output = "true".equals(e.getAttribute("output"));
                    t.setEditable(enabled && !output);
                    t.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(t);
                    if (getErrorComponentNames().contains(name) || getErrorComponentNames().contains(last(name)))
                        t.setBackground(LookAndFeel.getInstance().getDefaultErrorBackground());
                    if (enabled && !output) commits.add(() -> set(bean, name, t.getText()));
                    if (e.hasAttribute("action")) t.addActionListener(a -> fire(e.getAttribute("action"), actionObject, t));
                    add(form, row, label, t);
                    break;
                }
                case "check": {
                    JCheckBox c = new JCheckBox(label, Boolean.TRUE.equals(get(bean, name)));
                    c.setName(name);
                    c.setOpaque(false);
                    c.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(c);
                    if (enabled) commits.add(() -> set(bean, name, c.isSelected()));
                    if (e.hasAttribute("action")) c.addActionListener(a -> fire(e.getAttribute("action"), actionObject, c));
                    add(form, row, null, c);
                    break;
                }
                case "combo": {
                    Object list = get(bean, e.getAttribute("list"));
                    JComboBox<Object> c = new JComboBox<>(list instanceof Collection ? ((Collection<?>) list).toArray() : new Object[0]);
                    c.setRenderer(new DefaultListCellRenderer() {
                        private static final long serialVersionUID = 1L;
                        @Override
                        public java.awt.Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f) {
                            return super.getListCellRendererComponent(l, display(v), i, s, f);
                        }
                    });
                    c.setSelectedItem(get(bean, name));
                    c.setName(name);
                    c.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(c);
                    Consumer<Object> setter = v -> set(bean, name, v);
                    if (enabled) commits.add(() -> setter.accept(c.getSelectedItem()));
                    if (e.hasAttribute("action")) c.addActionListener(a -> fire(e.getAttribute("action"), actionObject, c));
                    add(form, row, label, c);
                    break;
                }
                case "group": {
                    Object object = e.hasAttribute("object") ? get(bean, e.getAttribute("object")) : bean;
                    if (object == null) break;
                    JPanel g = new JPanel(new GridBagLayout());
                    g.setOpaque(false);
                    g.setBorder(BorderFactory.createTitledBorder(e.getAttribute("title")));
                    build(e, object, g, buttons, new int[]{0});
                    add(form, row, null, g);
                    break;
                }
                case "include": {
                    Object object = get(bean, e.getAttribute("object"));
                    if (object == null) break;
                    String include = (String) call(object, "getIncludeName");
                    if (include == null || include.isEmpty()) break;
                    JPanel g = new JPanel(new GridBagLayout());
                    g.setOpaque(false);
                    Object title = e.hasAttribute("title") ? e.getAttribute("title") : call(object, "getBezeichnung");
                    g.setBorder(BorderFactory.createTitledBorder(title == null ? "" : title.toString()));
                    build(load(object.getClass(), include), object, g, buttons, new int[]{0});
                    add(form, row, null, g);
                    break;
                }
                case "button": {
                    JButton b = new JButton(e.getAttribute("text"));
                    b.setName(e.getAttribute("action"));
                    b.setEnabled(enabled);
                    LookAndFeel.getInstance().standard(b);
                    b.addActionListener(a -> fire(e.getAttribute("action"), actionObject, b));
                    if (bean == this || "true".equals(e.getAttribute("bottom"))) buttons.add(b);
                    else add(form, row, null, b);
                    break;
                }
                default:
                    throw new IllegalStateException("Unbekanntes Element <" + e.getTagName() + "> in " + xmlName);
            }
        }
    }

    private void fire(String code, Object actionObject, Object sender) {
        B2ActionQueue.getInstance().addAndExecute(new B2Action(this, code, actionObject, sender));
    }

    private static void add(JPanel form, int[] row, String label, JComponent c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = row[0]++;
        g.insets = new Insets(2, 4, 2, 4);
        g.anchor = GridBagConstraints.WEST;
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
        g.fill = c instanceof JPanel ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        form.add(c, g);
    }

    /** Shown text of a list entry: its getBezeichnung() if it has one. */
    private static Object display(Object v) {
        if (v == null) return "";
        Object b = call(v, "getBezeichnung");
        return b != null ? b : v;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private boolean test(Object bean, String expr) {
        boolean not = expr.startsWith("!");
        String name = not ? expr.substring(1) : expr;
        Object v;
        Method m = null;
        B2SubCtrl ctrl = B2SubCtrl.get(getClass());
        if (ctrl != null && name.indexOf('.') < 0 && findField(bean.getClass(), name) == null && findField(getClass(), name) == null)
            m = B2DialogController.findMethod(ctrl.getClass(), name, getClass());
        if (m != null) {
            try {
                v = m.getParameterCount() == 0 ? m.invoke(ctrl) : m.invoke(ctrl, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e.getCause() == null ? e : e.getCause());
            }
        } else {
            v = findField(bean.getClass(), name.split("\\.")[0]) != null ? get(bean, name) : get(this, name);
        }
        return not != Boolean.TRUE.equals(v);
    }

    private static Field findField(Class<?> c, String name) {
        try {
            return c.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object call(Object o, String method) {
        try {
            return o.getClass().getMethod(method).invoke(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The value of the dotted path of public fields below the object. */
    public static Object get(Object bean, String path) {
        Object o = bean;
        for (String p : path.split("\\.")) {
            if (o == null) return null;
            Field f = findField(o.getClass(), p);
            if (f == null) throw new IllegalStateException("Feld " + p + " fehlt in " + o.getClass().getName());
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
        Object o = dot < 0 ? bean : get(bean, path.substring(0, dot));
        if (o == null) return;
        Field f = findField(o.getClass(), path.substring(dot + 1));
        if (f == null) throw new IllegalStateException("Feld " + path + " fehlt in " + o.getClass().getName());
        Class<?> t = f.getType();
        try {
            if ((t == Integer.class || t == int.class) && value instanceof String) {
                String s = ((String) value).trim();
                int i;
                try {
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

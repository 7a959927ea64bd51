/*
 * Drives the dialog engine on the Swing event thread. A TestController's init creates mainWindow,
 * and contexts are pushed onto that window. Components are found by name and edited, then actions
 * run through B2ActionQueue and wait for completion. The B2SubCtrl subclasses log their callbacks,
 * so a test can compare the order of events. Every test that opens a window disposes it in a
 * finally block.
 */
package de.ixnovo.ScreenItems2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustMainPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The dialog engine as the setup tool drives it: an XML screen bound to the context's fields,
 * "!name" actions calling the controller, validation errors in the status line, and a child
 * context whose close is reported to the parent's controller. Needs a display (Xvfb in CI).
 */
class DialogEngineTest {

    /**
     * Passes "mode=B" as a client property; the XML test expects getClientProperties to return "B"
     * for mode.
     */
    public static class TestController extends B2DialogController {
        public TestController() {
            super(new String[]{"mode=B"}, "Test", null);
        }
    }

    /**
     * A nested object whose fields the XML screen binds as "count" and "on".
     */
    public static class Item {
        public Integer count = 1;
        public boolean on;
    }

    /**
     * Its public fields are bound to the components of engineTest.xml by name. level starts as
     * null, so the test can check that a required combo takes its first entry.
     */
    public static class Main extends B2XmlContext {
        public String title = "t";
        public Integer port = 8080;
        public Item item = new Item();
        public List<String> modes = List.of("A", "B");
        public String mode = "A";
        public String level;
        public String result;

        Main(B2DialogController dc) {
            super(dc, "engineTest.xml");
        }
    }

    public static class Child extends B2XmlInternalFrameContext {
        public String value = "x";

        Child(B2DialogController dc) {
            super(dc, "engineChild.xml");
        }
    }

    /**
     * Names Main and Child as its contexts; the test shows it gets init calls for both.
     */
    public static class Ctrl extends B2SubCtrl {
        final List<String> log = new ArrayList<>();

        Ctrl() {
            super(Main.class, Child.class);
        }

        @Override
        public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
            log.add("init " + newContext.getClass().getSimpleName());
        }

        @Override
        public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
            // The cast holds here because only the closing Child reaches this method; it logs the
            // value typed into the child.
            log.add("update " + opecod + " " + ((Child) oldContext).value);
        }

        /**
         * The test shows the "!save" button disabled until this returns true, after item.on is
         * set.
         */
        public boolean isSaveAllowed(Main c) {
            return c.item.on;
        }

        public void save(Main c) throws ServiceValidationException {
            // The test types "abc" into the port field and expects this message and the field name
            // "port".
            if (c.port == 0) throw new ServiceValidationException("Port erforderlich.", "port");
            // With title "Neu", port 8080, count 7 and mode "A" this gives "Neu80807A".
            c.result = c.title + c.port + c.item.count + c.mode;
        }

        public void openChild(Main c) {
            // Opens Child on the same window, so Main becomes the previous context.
            c.getWindow().pushContext(new Child(c.getDialogController()));
        }

        public void take(Child c) {
            // Popping returns to Main and reports the close through onUpdateContext, with "!take"
            // as opecod and the Child as old context.
            c.getWindow().popContext();
        }
    }

    /** A Java-defined screen: an input bound to a data item, a button, and a list of two lines. */
    public static class Screen extends B2DialogContext {
        /**
         * Bound to the edtName input field, so typed text lands in its content.
         */
        public B2DataElementStringItem name = new B2DataElementStringItem(10);
        public List<B2DataElementStringItem> lines = List.of(item("eins"), item("zwei"));
        public B2CustScrollPanel list;

        Screen(B2DialogController dc) {
            super(dc, ScreenPanel.class);
        }

        static B2DataElementStringItem item(String text) {
            B2DataElementStringItem item = new B2DataElementStringItem(10);
            item.setContent(text);
            return item;
        }
    }

    public static class ScreenPanel extends B2CustMainPanel {
        public ScreenPanel(Screen context) {
            super(new int[]{6, 6, 30}, new int[]{20, 20}, context);
            registerItem("edtName", new B2CustInputField(0, 0, 1, 1, context.name, 1, 4, context));
            // A click sends the opecod "OKAY" to handleContext.
            registerItem("btnOk", new B2CustButton(1, 0, 1, 1, "OK", 3, 4, context)).defineAction("OKAY");
            context.list = registerItem("lst", new B2CustScrollPanel(0, 2, 2, 1, new int[]{1}, new int[]{1}, 5, 1, context));
            int y = 0;
            for (B2DataElementStringItem item : context.lines) {
                B2CustScrollZeilePanel line = context.list.registerItem("z" + y, new B2CustScrollZeilePanel(0, y++, 1, 1, new int[]{6}, new int[]{1}, false, item, context));
                line.registerItem("t", new B2CustPlainText2(0, 0, 1, 1, item.getContent(), 1, context));
                line.defineAction("GO");
            }
            // The marks are kept in the context's hash under "lstMarks"; the test expects a Set
            // with one entry there after one click.
            context.list.setContextID("lstMarks");
        }
    }

    /** A context a controller pushes onto the stack itself. */
    public static class Note extends B2XmlContext {
        public String value = "n";

        Note(B2DialogController dc) {
            super(dc, "engineChild.xml");
        }
    }

    public static class ScreenCtrl extends B2SubCtrl {
        final List<String> log = new ArrayList<>();

        ScreenCtrl() {
            super(Screen.class, Note.class);
        }

        @Override
        public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
            // Logs only Note inits, with the opecod of the action that pushed it.
            if (newContext instanceof Note) log.add("init Note after " + opecod);
        }

        @Override
        public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) {
            // "NOTE" pushes a Note straight onto the stack; the test expects the engine to show it
            // in the same window and to call onInitContext with "NOTE".
            if (opecod.equals("NOTE")) {
                contextStack.push(new Note(contextStack.peek().getDialogController()));
                return true;
            }
            Screen s = (Screen) contextStack.peek();
            // Every other opecod logs the trimmed name plus the clicked line's item text if there
            // is one, e.g. "GO Kai zwei".
            log.add(opecod + " " + s.name.getContent().trim() + (currentDataItem == null ? "" : " " + currentDataItem.toString().trim()));
            return true;
        }
    }

    @Test
    void javaScreenCommitsItemsAndPassesLineItems() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        ScreenCtrl ctrl = new ScreenCtrl();
        TestController dc = new TestController();
        // init must run on the event thread; it creates mainWindow.
        EventQueue.invokeAndWait(dc::init);
        B2DialogWindow w = dc.mainWindow;
        try {
            Screen screen = new Screen(dc);
            EventQueue.invokeAndWait(() -> w.pushContext(screen));
            EventQueue.invokeAndWait(() -> {
                find(w, JTextField.class, "edtName").setText("Kai");
                find(w, AbstractButton.class, "btnOk").doClick();
            });
            // An empty task: once it has run, the events queued before it, such as those from the
            // click, have been handled before the log is checked.
            EventQueue.invokeAndWait(() -> { });
            assertEquals(List.of("OKAY Kai"), ctrl.log);
            EventQueue.invokeAndWait(() -> {
                Component line = find(w, Component.class, "z1");
                // A single MOUSE_CLICKED on the second line, "z1", should mark it and fire its
                // "GO" action.
                line.dispatchEvent(new java.awt.event.MouseEvent(line, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            });
            EventQueue.invokeAndWait(() -> { });
            assertEquals("GO Kai zwei", ctrl.log.get(1));
            assertEquals(1, screen.list.countMarked());
            assertEquals(1, ((java.util.Set<?>) screen.hash.get("lstMarks")).size());
            run(new B2Action(screen, "NOTE", null));
            assertSame(w, w.peekContext().getWindow());
            assertEquals("init Note after NOTE", ctrl.log.get(2));
        } finally {
            EventQueue.invokeAndWait(w::dispose);
        }
    }

    /**
     * Searches the component tree depth first and returns the first component of the given type
     * and name, or null if none matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && name.equals(c.getName())) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, name);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void run(B2Action a) throws Exception {
        // Blocks until the action has been handled.
        B2ActionQueue.getInstance().executeAndWait(a);
    }

    @Test
    void tableColumnShowsTheControllersRowGetter() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        new de.ixnovo.Kai.client.journal.CtrlJournal();
        de.ixnovo.Kai.client.journal.ContextJournal journal = new de.ixnovo.Kai.client.journal.ContextJournal();
        de.ixnovo.Kai.data.DtaJournal row = new de.ixnovo.Kai.data.DtaJournal();
        // A timestamp in milliseconds; the expected cell is the same instant formatted "dd.MM.yyyy
        // HH:mm" in the default time zone.
        row.pKey.zeitstempel.fromExternalString("1797647629394");
        journal.model = new de.ixnovo.jGoodies.table.model.XmlTableModel<>(List.of(row));
        journal.createPanel();
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(new java.util.Date(1797647629394L)), journal.model.getValueAt(0, 0));
    }

    @Test
    void xmlScreenBindsFieldsRunsActionsAndReportsChildClose() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Ctrl ctrl = new Ctrl();
        TestController dc = new TestController();
        // The client property is available before init.
        assertEquals("B", dc.getClientProperties().getProperty("mode"));
        EventQueue.invokeAndWait(dc::init);
        B2DialogWindow w = dc.mainWindow;
        try {
            Main main = new Main(dc);
            EventQueue.invokeAndWait(() -> w.pushContext(main));
            assertEquals(List.of("init Main"), ctrl.log);
            assertEquals("A", main.level); // a required combo without a value takes the first entry
            // save is not yet allowed because item.on is still false.
            assertFalse(find(w, AbstractButton.class, "!save").isEnabled());

            EventQueue.invokeAndWait(() -> {
                find(w, JTextField.class, "title").setText("Neu");
                find(w, JTextField.class, "count").setText("7");
                find(w, AbstractButton.class, "on").setSelected(true);
            });
            // REFR is expected to copy the edited fields into main and enable the save button
            // anew.
            run(new B2Action(main, "REFR", null));
            assertTrue(main.item.on);
            assertTrue(find(w, AbstractButton.class, "!save").isEnabled());
            // Only title, count and the checkbox changed, so the result is "Neu80807A".
            run(new B2Action(main, "!save", null));
            assertEquals("Neu80807A", main.result);

            // Non-numeric port text should make save fail, leaving the message in the status line
            // and "port" among the error components.
            EventQueue.invokeAndWait(() -> find(w, JTextField.class, "port").setText("abc"));
            run(new B2Action(main, "!save", null));
            assertEquals("Port erforderlich.", w.getStatusText());
            assertEquals(List.of("port"), main.getErrorComponentNames());

            run(new B2Action(main, "!openChild", null));
            Child child = (Child) w.peekContext();
            assertSame(main, w.getPreviousContext());
            // The child is an internal frame, so its field is found under the desktop pane.
            EventQueue.invokeAndWait(() -> find(w.getDesktopPane(), JTextField.class, "value").setText("neu"));
            run(new B2Action(child, "!take", null));
            assertSame(main, w.peekContext());
            // The log shows one init for each context and a single update when the child closes.
            assertEquals(List.of("init Main", "init Child", "update !take neu"), ctrl.log);
        } finally {
            EventQueue.invokeAndWait(w::dispose);
        }
    }

    /** The tab last chosen on a tabbed panel is chosen again when its screen is built anew, though it is not the first. */
    @Test
    void theChosenTabIsChosenAgainWhenTheScreenIsBuiltAnew() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Screen screen = new Screen(new TestController());
        // The hash holds the tab's title "Zwei" under the panel's context ID "tabs"; after the
        // tabs are added, the tab named "zwei" is expected to be selected, not the first one.
        screen.hash.put("tabs", "Zwei");
        de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel tabs = new de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel(0, 0, 1, 1, screen).setContextID("tabs");
        EventQueue.invokeAndWait(() -> {
            tabs.addTab("eins", "Eins", new de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel(0, 0, 1, 1, new int[]{1}, new int[]{1}, screen));
            tabs.addTab("zwei", "Zwei", new de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel(0, 0, 1, 1, new int[]{1}, new int[]{1}, screen));
        });
        assertEquals("zwei", tabs.getSelectedTabName());
    }
}

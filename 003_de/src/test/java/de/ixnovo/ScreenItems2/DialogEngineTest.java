package de.ixnovo.ScreenItems2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The dialog engine as the setup tool drives it: an XML screen bound to the context's fields,
 * "!name" actions calling the controller, validation errors in the status line, and a child
 * context whose close is reported to the parent's controller. Needs a display (Xvfb in CI).
 */
class DialogEngineTest {

    public static class TestController extends B2DialogController {
        public TestController() {
            super(new String[]{"mode=B"}, "Test", null);
        }
    }

    public static class Item {
        public Integer count = 1;
        public boolean on;
    }

    public static class Main extends B2XmlContext {
        public String title = "t";
        public Integer port = 8080;
        public Item item = new Item();
        public List<String> modes = List.of("A", "B");
        public String mode = "A";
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
            log.add("update " + opecod + " " + ((Child) oldContext).value);
        }

        public boolean isSaveAllowed(Main c) {
            return c.item.on;
        }

        public void save(Main c) throws ServiceValidationException {
            if (c.port == 0) throw new ServiceValidationException("Port erforderlich.", "port");
            c.result = c.title + c.port + c.item.count + c.mode;
        }

        public void openChild(Main c) {
            c.getWindow().pushContext(new Child(c.getDialogController()));
        }

        public void take(Child c) {
            c.getWindow().popContext();
        }
    }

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
        B2ActionQueue.getInstance().executeAndWait(a);
    }

    @Test
    void xmlScreenBindsFieldsRunsActionsAndReportsChildClose() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Ctrl ctrl = new Ctrl();
        TestController dc = new TestController();
        assertEquals("B", dc.getClientProperties().getProperty("mode"));
        EventQueue.invokeAndWait(dc::init);
        B2DialogWindow w = dc.mainWindow;
        try {
            Main main = new Main(dc);
            EventQueue.invokeAndWait(() -> w.pushContext(main));
            assertEquals(List.of("init Main"), ctrl.log);
            assertFalse(find(w, AbstractButton.class, "!save").isEnabled());

            EventQueue.invokeAndWait(() -> {
                find(w, JTextField.class, "title").setText("Neu");
                find(w, JTextField.class, "count").setText("7");
                find(w, AbstractButton.class, "on").setSelected(true);
            });
            run(new B2Action(main, "REFR", null));
            assertTrue(main.item.on);
            assertTrue(find(w, AbstractButton.class, "!save").isEnabled());
            run(new B2Action(main, "!save", null));
            assertEquals("Neu80807A", main.result);

            EventQueue.invokeAndWait(() -> find(w, JTextField.class, "port").setText("abc"));
            run(new B2Action(main, "!save", null));
            assertEquals("Port erforderlich.", w.getStatusText());
            assertEquals(List.of("port"), main.getErrorComponentNames());

            run(new B2Action(main, "!openChild", null));
            Child child = (Child) w.peekContext();
            assertSame(main, w.getPreviousContext());
            EventQueue.invokeAndWait(() -> find(w.getDesktopPane(), JTextField.class, "value").setText("neu"));
            run(new B2Action(child, "!take", null));
            assertSame(main, w.peekContext());
            assertEquals(List.of("init Main", "init Child", "update !take neu"), ctrl.log);
        } finally {
            EventQueue.invokeAndWait(w::dispose);
        }
    }
}

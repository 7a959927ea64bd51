package de.ixnovo.ScreenItems2;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.jGoodies.look.LookAndFeel;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The dialog engine of an application: its parameters (clientProperties: the program parameters
 * of B2Parameter together with the arguments given here, where a first argument without '='
 * names a properties file and the others are key=value; the arguments are also set in
 * B2Parameter), its windows, and the execution of the actions raised
 * in the contexts. Each application has one instance of its subclass (getInstance). It is the
 * key dispatcher of its windows and, as a component, stands for its current window (getParent),
 * e.g. as the parent of message boxes.
 */
public abstract class B2DialogController extends javax.swing.JComponent implements java.awt.KeyEventDispatcher {
    private static final long serialVersionUID = 1L;
    private static final Map<Class<?>, B2DialogController> INSTANCES = new HashMap<>();
    private static B2DialogController current;

    public Properties clientProperties = new Properties();
    public Properties serverProperties = new Properties();
    protected B2DialogWindow mainWindow;
    protected volatile boolean startupComplete;
    private final List<B2DialogWindow> windows = new ArrayList<>();
    private final String windowTitle;
    private final String iconPath;

    protected B2DialogController(String[] args, String windowTitle, String iconPath) {
        this.windowTitle = windowTitle;
        this.iconPath = iconPath;
        synchronized (INSTANCES) {
            INSTANCES.put(getClass(), this);
            current = this;
        }
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            if (eq < 0 && i == 0) {
                try (InputStream in = new FileInputStream(arg)) {
                    clientProperties.load(in);
                } catch (IOException e) {
                    B2Protocol.getInstance().error("Parameterdatei " + arg + " nicht lesbar: " + e.getMessage());
                }
            } else if (eq > 0) {
                clientProperties.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        for (String key : clientProperties.stringPropertyNames())
            B2Parameter.getInstance().setProperty(key, clientProperties.getProperty(key));
        // the program's parameters set before (e.g. by the main method) belong to them as well
        Properties all = B2Parameter.getInstance().getProperties();
        for (String key : all.stringPropertyNames()) clientProperties.setProperty(key, all.getProperty(key));
    }

    /** The instance of the application class, created with its public no-argument constructor if there is none yet. */
    public static B2DialogController getInstance(Class<? extends B2DialogController> c) {
        synchronized (INSTANCES) {
            B2DialogController dc = INSTANCES.get(c);
            if (dc != null) return dc;
        }
        try {
            return c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName(), e);
        }
    }

    static B2DialogController getCurrent() {
        return current;
    }

    /** Sets the look and feel (parameter BtfLookAndFeel) and opens the main window. */
    public void init() {
        String laf = B2Parameter.getInstance().get("BtfLookAndFeel", null);
        if (laf != null && !LookAndFeel.getInstance().getClass().getName().equals(laf)) {
            try {
                LookAndFeel.setInstance((LookAndFeel) Class.forName(laf).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                B2Protocol.getInstance().error(e);
            }
        }
        mainWindow = createWindow(windowTitle);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    private B2DialogWindow createWindow(String title) {
        B2DialogWindow window = new B2DialogWindow(this, title, iconPath);
        windows.add(window);
        window.setVisible(true);
        return window;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        Window w = SwingUtilities.getWindowAncestor(e.getComponent() == null ? null : e.getComponent());
        if (!(e.getComponent() instanceof Window) && w == null) return false;
        B2DialogWindow window = (B2DialogWindow) (e.getComponent() instanceof B2DialogWindow ? e.getComponent() : w instanceof B2DialogWindow ? w : null);
        if (window == null || window.peekContext() == null) return false;
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1) {
            window.peekContext().setAction(new B2Action(window.peekContext(), "F1", e));
            showHelp();
            e.consume();
            return true;
        }
        B2SubCtrl ctrl = B2SubCtrl.get(window.peekContext().getClass());
        return ctrl != null && ctrl.onKeyEvent(window.getContextStack(), e);
    }

    /**
     * Executes the action in its context: the user's input is taken into the context, then "UP"
     * removes the context, "!name" calls name(context) of the context's controller, and any other
     * code goes to the controller's handleContext ("CC"/"CCA" not handled there clear the caches).
     * Contexts a controller pushed onto or popped from the stack itself are then initialised or
     * reported to the context below. Afterwards the window shows its top context anew.
     */
    public void execute(B2Action action) throws Throwable {
        B2DialogContext context = action.getContext();
        B2DialogWindow window = context.getWindow() == null ? mainWindow : context.getWindow();
        context.commit();
        context.setAction(action);
        context.clearErrorComponent();
        window.setStatusText("");
        B2SubCtrl ctrl = B2SubCtrl.get(context.getClass());
        String code = action.getActionCode();
        List<B2DialogContext> before = new ArrayList<>(window.getContextStack());
        int pops = window.popCount;
        try {
            if (code.equals("UP")) {
                window.popContext();
            } else if (code.startsWith("!")) {
                if (ctrl == null) throw new IllegalStateException("Kein Controller für " + context.getClass().getName());
                invoke(ctrl, code.substring(1), context);
            } else if (ctrl == null || !ctrl.handleContext(code, action.getActionObject() instanceof B2DataItem ? (B2DataItem) action.getActionObject() : null, window.getContextStack())) {
                if (code.equals("CC")) clearCaches(false);
                else if (code.equals("CCA")) clearCaches(true);
            }
            window.adoptDirectChanges(before, pops, action);
            if (ctrl != null) ctrl.afterExecute(action, context);
        } finally {
            if (windows.contains(window)) window.display();
        }
    }

    /** Calls the public method name(context) (or name()) of the controller. */
    static Object invoke(Object ctrl, String name, B2DialogContext context) throws Throwable {
        Method m = findMethod(ctrl.getClass(), name, context.getClass());
        if (m == null) throw new NoSuchMethodException(ctrl.getClass().getName() + "." + name + "(" + context.getClass().getSimpleName() + ")");
        try {
            return m.getParameterCount() == 0 ? m.invoke(ctrl) : m.invoke(ctrl, context);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The public method name(contextClass) or name() of the class, null if there is none. */
    public static Method findMethod(Class<?> c, String name, Class<?> contextClass) {
        Method noArg = null;
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name)) continue;
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(contextClass)) return m;
            if (m.getParameterCount() == 0) noArg = m;
        }
        return noArg;
    }

    /**
     * Shows the error of an action: a validation or service error in the status line (the fields
     * at fault are marked), any other error in a message box.
     */
    public void handleError(B2Action action, Throwable t) {
        while ((t instanceof InvocationTargetException || t instanceof IllegalStateException && t.getCause() instanceof ServiceException) && t.getCause() != null)
            t = t.getCause();
        B2DialogContext context = action.getContext();
        B2DialogWindow window = context == null || context.getWindow() == null ? mainWindow : context.getWindow();
        if (t instanceof ServiceValidationException) {
            if (context != null) for (String f : ((ServiceValidationException) t).getFieldNames()) context.markError(f);
            window.setStatusText(t.getMessage());
            window.display();
        } else if (t instanceof ServiceException) {
            window.setStatusText(t.getMessage());
        } else {
            B2Protocol.getInstance().error(t);
            JOptionPane.showMessageDialog(window, t.getMessage() == null ? t.toString() : t.getMessage(), window.getWindowTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Window close requested by the user. */
    void closeWindow(B2DialogWindow window) {
        if (beforeCloseApplication(window)) destroyWindow(window);
    }

    /** Asked before the application is closed from a window; false keeps it open. */
    protected boolean beforeCloseApplication(B2DialogWindow window) {
        return true;
    }

    /** Closes the window; the last one ends the application. */
    public void destroyWindow(B2DialogWindow window) {
        if (window == null) return;
        windows.remove(window);
        window.dispose();
        if (windows.isEmpty()) {
            destroy();
            System.exit(0);
        }
    }

    /** Releases what the application holds when it ends. */
    public void destroy() {
    }

    public void setWindowTitle(String title) {
        if (mainWindow != null) mainWindow.setWindowTitle(title);
    }

    public String getWindowTitle() {
        return mainWindow == null ? windowTitle : mainWindow.getWindowTitle();
    }

    /** Shows the error text in the status line of the current window. */
    public void setFehlermeldung(String text) {
        getWindow().setStatusText(text);
    }

    public javax.swing.JDesktopPane getDesktopPane() {
        return getWindow() == null ? null : getWindow().getDesktopPane();
    }

    public B2DialogWindow getMainWindow() {
        return mainWindow;
    }

    /** The open windows by their title. */
    public Map<String, B2DialogWindow> getWindowList() {
        Map<String, B2DialogWindow> m = new java.util.LinkedHashMap<>();
        for (B2DialogWindow w : windows) m.put(w.getWindowTitle() + "#" + m.size(), w);
        return m;
    }

    /** The window of the current action, else the main window. */
    public B2DialogWindow getWindow() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return w instanceof B2DialogWindow && windows.contains(w) ? (B2DialogWindow) w : mainWindow;
    }

    /** The window that has the focus, null if none of the application's windows has it. */
    public B2DialogWindow getFocusedWindow() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        while (w != null && !(w instanceof B2DialogWindow)) w = w.getOwner();
        return w != null && windows.contains(w) ? (B2DialogWindow) w : null;
    }

    /** The window showing the context. */
    public B2DialogWindow getWindow(B2DialogContext context) {
        return context.getWindow() == null ? getWindow() : context.getWindow();
    }

    @Override
    public JRootPane getRootPane() {
        return getWindow() == null ? null : getWindow().getRootPane();
    }

    /** The current window (the controller is no part of a window itself). */
    @Override
    public java.awt.Container getParent() {
        return getWindow();
    }

    public Properties getClientProperties() {
        return clientProperties;
    }

    public Properties getServerProperties() {
        return serverProperties;
    }

    public boolean isStartupComplete() {
        return startupComplete;
    }

    /** F1: help for the shown context. */
    protected void showHelp() {
    }

    /** Information about the program. */
    protected void showInfo() {
        JOptionPane.showMessageDialog(getWindow(), getWindowTitle(), "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Opens another window on the same application. */
    protected void duplicateWindow() {
    }

    protected void checkCaches() throws Exception {
    }

    protected void clearCaches(boolean extended) throws Exception {
    }
}

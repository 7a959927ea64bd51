package de.ixnovo.ScreenItems2;

import de.ixnovo.Basics.B2Protocol;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * One screen of a dialog window: the data the screen shows (public fields of the subclasses),
 * its mode (show, insert, update, delete), the action being executed and the panel that draws it.
 * Java-defined screens name their main panel class; it is built with the context as argument.
 */
public class B2DialogContext {
    public static final int MODE_SHOW = 0;
    public static final int MODE_INSERT = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_DELETE = 3;
    /** Name of the signed-in user (shown by the screens; set at login). */
    public static String userName;

    /** The dialog controller of the application. */
    public final B2DialogController controller;
    private final Class<?> mainPanelClass;
    /** Refines the help page of the context (see HelpDialog). */
    public String helpParameter;
    /** State of the screen's panels by their context ID (selected tab, marked lines). */
    public final java.util.Map<String, Object> hash = new java.util.HashMap<>();
    private B2DialogWindow window;
    private JComponent panel;
    private boolean initialized;
    private B2Action action;
    private int mode = MODE_SHOW;
    private String caption = "";
    private String focusCandidateName;
    private boolean focusInitialized;
    private final List<String> errorComponentNames = new ArrayList<>();

    public B2DialogContext(B2DialogController dialogController, Class<?> mainPanelClass) {
        this.controller = dialogController;
        this.mainPanelClass = mainPanelClass;
    }

    public B2DialogContext(B2DialogController dialogController) {
        this(dialogController, null);
    }

    /**
     * The component that draws this context: the main panel class built with this context
     * (a constructor taking the context), or a label with the caption.
     */
    public JComponent createPanel() {
        panel = null;
        if (mainPanelClass != null) {
            for (Constructor<?> c : mainPanelClass.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 1 && p[0].isInstance(this)) {
                    try {
                        c.setAccessible(true);
                        Object instance = c.newInstance(this);
                        panel = instance instanceof B2ScreenItem ? ((B2ScreenItem) instance).getComponent() : (JComponent) instance;
                        return panel;
                    } catch (ReflectiveOperationException e) {
                        B2Protocol.getInstance().error(e.getCause() == null ? e : e.getCause());
                        throw new IllegalStateException("Maske " + mainPanelClass.getSimpleName() + " kann nicht aufgebaut werden.", e.getCause() == null ? e : e.getCause());
                    }
                }
            }
        }
        return new JLabel(caption);
    }

    /** Takes the user's input into the data items (called before an action runs). */
    public void commit() {
        if (panel != null) commit(panel);
    }

    private static void commit(java.awt.Container c) {
        if (B2ScreenItem.of(c) != null) B2ScreenItem.of(c).commitValue();
        for (java.awt.Component child : c.getComponents())
            if (child instanceof java.awt.Container) commit((java.awt.Container) child);
    }

    /** Redraws the values of the fields (called after an action ran). */
    public void refresh() {
    }

    /** Marks the input component of that name as being in error. */
    public void markError(String componentName) {
        if (!errorComponentNames.contains(componentName)) errorComponentNames.add(componentName);
    }

    public B2DialogController getDialogController() {
        return controller;
    }

    public B2DialogController getController() {
        return controller;
    }

    public B2DialogWindow getWindow() {
        return window;
    }

    public void setWindow(B2DialogWindow window) {
        this.window = window;
    }

    public B2DialogWindow getDialog() {
        return window;
    }

    /** False: the controller's onInitContext runs again when the context is shown again. */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Keeps the scroll position of the named list (restored when the screen is built anew). */
    public void setViewPortViewPosition(String componentName, java.awt.Point position) {
        hash.put("VIEWPORT_" + componentName, position);
    }

    public java.awt.Point getViewPortViewPosition(String componentName) {
        return (java.awt.Point) hash.get("VIEWPORT_" + componentName);
    }

    public B2Action getAction() {
        return action;
    }

    public void setAction(B2Action action) {
        this.action = action;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption == null ? "" : caption;
        if (window != null && window.peekContext() == this) window.showCaption(this.caption);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isModeShow() { return mode == MODE_SHOW; }
    public boolean isModeInsert() { return mode == MODE_INSERT; }
    public boolean isModeUpdate() { return mode == MODE_UPDATE; }
    public boolean isModeDelete() { return mode == MODE_DELETE; }
    public void setModeShow() { mode = MODE_SHOW; }
    public void setModeInsert() { mode = MODE_INSERT; }
    public void setModeUpdate() { mode = MODE_UPDATE; }
    public void setModeDelete() { mode = MODE_DELETE; }

    public String getFocusCandidateName() {
        return focusCandidateName;
    }

    public void setFocusCandidateName(String focusCandidateName) {
        this.focusCandidateName = focusCandidateName;
    }

    public boolean isFocusInitialized() {
        return focusInitialized;
    }

    public void setFocusInitialized(boolean focusInitialized) {
        this.focusInitialized = focusInitialized;
    }

    public List<String> getErrorComponentNames() {
        return errorComponentNames;
    }

    public void clearErrorComponent() {
        errorComponentNames.clear();
    }
}

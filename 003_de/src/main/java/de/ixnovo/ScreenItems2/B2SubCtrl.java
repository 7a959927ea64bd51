package de.ixnovo.ScreenItems2;

import de.ixnovo.DataItems.B2DataItem;

import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Base of the screen controllers. A controller registers the context classes it serves; the
 * dialog controller hands it the life cycle of those contexts (init, update after a child context
 * closed, remove) and the actions raised in them. An action "!name" calls the public method
 * name(context) of the controller; other action codes go to handleContext.
 */
public abstract class B2SubCtrl {
    /** The controller of each context class (by class name). */
    protected static final Map<String, B2SubCtrl> ctrlList = new LinkedHashMap<>();

    @SafeVarargs
    protected B2SubCtrl(Class<? extends B2DialogContext>... contextClasses) {
        for (Class<? extends B2DialogContext> c : contextClasses) ctrlList.put(c.getName(), this);
    }

    /** The controller registered for the context class, null if none. */
    public static B2SubCtrl get(Class<?> contextClass) {
        return ctrlList.get(contextClass.getName());
    }

    /** The names of the context classes the controller serves. */
    public static java.util.List<String> getContextClassNames(B2SubCtrl ctrl) {
        java.util.List<String> names = new java.util.ArrayList<>();
        ctrlList.forEach((name, c) -> {
            if (c == ctrl) names.add(name);
        });
        return names;
    }

    /**
     * A context of this controller is about to be shown for the first time; action is the action
     * of the context shown before (its context), or an empty one. Calls the older form below.
     */
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        onInitContext(action.getActionCode(), action.getContext(), newContext);
    }

    /**
     * The context newContext is shown again after the context of the action was removed by it.
     * Calls the older form below.
     */
    public void onUpdateContext(B2Action action, B2DialogContext newContext) throws Throwable {
        onUpdateContext(action.getActionCode(), action.getContext(), newContext);
    }

    /** A context of this controller is about to be shown for the first time. */
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Throwable {
    }

    /** The context newContext is shown again after oldContext was removed by action opecod. */
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Throwable {
    }

    /** Asked before the context leaves the stack; false keeps it. */
    public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {
        return beforeRemoveContext(context.getAction() == null ? "UP" : context.getAction().getActionCode(), null, context.getWindow() == null ? null : context.getWindow().getContextStack());
    }

    /** Older form of {@link #beforeRemoveContext(B2DialogContext)}. */
    public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Throwable {
        return true;
    }

    public void afterRemoveContext(B2DialogContext oldContext, B2DialogContext newContext) throws Throwable {
    }

    /** Handles an action code of the top context; true if it was handled. */
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        return false;
    }

    /** Called after each action of one of this controller's contexts. */
    public void afterExecute(B2Action action, B2DialogContext context) {
    }

    /** A key was pressed in a window whose top context belongs to this controller; true if handled. */
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        return false;
    }
}

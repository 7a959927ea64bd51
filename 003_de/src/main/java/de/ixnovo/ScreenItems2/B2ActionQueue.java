package de.ixnovo.ScreenItems2;

import de.ixnovo.Basics.B2Protocol;

import java.awt.EventQueue;

/**
 * Runs the actions one after the other on the Swing event thread through the dialog controller
 * of the action's context; an action raised while another runs (e.g. by a controller) runs after it.
 */
public class B2ActionQueue {
    private static final B2ActionQueue INSTANCE = new B2ActionQueue();

    public static B2ActionQueue getInstance() {
        return INSTANCE;
    }

    /** Queues the action: it runs on the event thread after the actions and events before it. */
    public void addAndExecute(B2Action action) {
        EventQueue.invokeLater(() -> run(action));
    }

    private void run(B2Action action) {
        B2DialogController dc = action.getContext() == null ? B2DialogController.getCurrent() : action.getContext().getDialogController();
        try {
            dc.execute(action);
        } catch (Throwable t) {
            dc.handleError(action, t);
        }
    }

    /** Runs the action on the calling thread and waits for it. */
    public void executeAndWait(B2Action action) throws Exception {
        if (EventQueue.isDispatchThread()) run(action);
        else EventQueue.invokeAndWait(() -> run(action));
    }

    static void log(String text) {
        B2Protocol.getInstance().info(text);
    }
}

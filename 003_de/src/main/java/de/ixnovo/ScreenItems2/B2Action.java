package de.ixnovo.ScreenItems2;

/**
 * One user request to the dialog engine: the context it was raised in, its action code
 * ("UP" leaves the context, "REFR" redraws it, "!name" calls the controller method name(context),
 * any other code goes to the controller's handleContext) and an optional object (for example the
 * settings group a button belongs to).
 */
public class B2Action {
    private final B2DialogContext context;
    private final String actionCode;
    private final Object actionObject;
    private Object sender;

    public B2Action(B2DialogContext context, String actionCode, Object actionObject) {
        this.context = context;
        this.actionCode = actionCode;
        this.actionObject = actionObject;
    }

    /** An action raised by the sender (a screen item or component). */
    public B2Action(B2DialogContext context, Object sender, String actionCode, Object actionObject) {
        this(context, actionCode, actionObject);
        this.sender = sender;
    }

    public B2DialogContext getContext() {
        return context;
    }

    public String getActionCode() {
        return actionCode;
    }

    public Object getActionObject() {
        return actionObject;
    }

    public Object getSender() {
        return sender;
    }

    @Override
    public String toString() {
        return actionCode + (actionObject == null ? "" : "(" + actionObject + ")");
    }
}

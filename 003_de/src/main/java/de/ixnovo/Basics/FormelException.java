package de.ixnovo.Basics;

/** An error in a formula, naming the variable it concerns (with its prefix, e.g. "#FELD"), if any. */
public class FormelException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String variable;

    public FormelException(String message, String variable) {
        super(message);
        this.variable = variable;
    }

    public String getVariable() {
        return variable;
    }
}

package de.ixnovo.Exceptions;

/**
 * A service call refused because of invalid input; the names of the fields at fault are its
 * error entries.
 */
public class ServiceValidationException extends ServiceException {

    private static final long serialVersionUID = 1L;

    private final String[] fieldNames;

    public ServiceValidationException(String message, String... fieldNames) {
        super(message);
        this.fieldNames = fieldNames == null ? new String[0] : fieldNames;
        for (String f : this.fieldNames) addMessage(message, f);
    }

    public ServiceValidationException(String message, Throwable cause, String... fieldNames) {
        this(message, fieldNames);
        initCause(cause);
    }

    public ServiceValidationException(Throwable cause) {
        this(cause == null ? null : cause.getMessage());
        initCause(cause);
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}

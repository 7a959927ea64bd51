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

    public String[] getFieldNames() {
        return fieldNames;
    }
}

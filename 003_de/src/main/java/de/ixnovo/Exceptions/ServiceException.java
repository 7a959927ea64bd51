package de.ixnovo.Exceptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Error of a service call. Besides its message it may carry single error entries
 * ({@link ExceptionData}: a message and the thing it is about, e.g. a field name or a row).
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<ExceptionData> exceptionData = new ArrayList<>();

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /** An error with one entry per map entry: the key is what it is about, the value the message. */
    public ServiceException(String message, Map<?, ?> errors) {
        super(message);
        if (errors != null) errors.forEach((k, v) -> addMessage(v instanceof Throwable t ? t.getMessage() : String.valueOf(v), k));
    }

    /** An error with one entry per message. */
    public ServiceException(String message, Collection<?> errors) {
        super(message);
        if (errors != null) errors.forEach(v -> addMessage(String.valueOf(v), null));
    }

    /** An error of the named fields (each gets the message as its error entry). */
    public ServiceException(String message, String... fieldNames) {
        super(message);
        if (fieldNames != null) for (String f : fieldNames) addMessage(message, f);
    }

    /** The cause's error, for the named fields. */
    public ServiceException(Throwable cause, String... fieldNames) {
        this(cause);
        if (fieldNames != null) for (String f : fieldNames) addMessage(getMessage(), f);
    }

    public boolean isEmpty() {
        return exceptionData.isEmpty();
    }

    public ServiceException addMessage(String message, Object source) {
        exceptionData.add(new ExceptionData(message, source));
        return this;
    }

    public Collection<ExceptionData> getExceptionData() {
        return exceptionData;
    }

    /** One entry of a service error. */
    public static class ExceptionData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String message;
        private Object source;

        public ExceptionData() {
        }

        public ExceptionData(String message, Object source) {
            this.message = message;
            this.source = source;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getSource() {
            return source;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        @Override
        public String toString() {
            return (source == null ? "" : source + ": ") + message;
        }
    }
}

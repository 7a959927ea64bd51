package de.ixnovo.Exceptions;

import java.sql.SQLException;

/** An SQLException passed through code that cannot throw checked exceptions (e.g. lambdas). */
public class SQLRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SQLRuntimeException(Exception cause) {
        super(cause.getMessage(), cause);
    }

    public SQLRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SQLException getSQLException() {
        return getCause() instanceof SQLException s ? s : null;
    }
}

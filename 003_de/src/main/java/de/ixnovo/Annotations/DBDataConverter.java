package de.ixnovo.Annotations;

/**
 * Converts a pojo field value (J) to the column value (D) and back. This base class, the default
 * of {@link DB#converter()}, passes values through unchanged.
 */
public class DBDataConverter<J, D> {

    @SuppressWarnings("unchecked")
    public J convert2Java(D dbvalue) {
        return (J) dbvalue;
    }

    @SuppressWarnings("unchecked")
    public D convert2Jdbc(J javavalue) {
        return (D) javavalue;
    }
}

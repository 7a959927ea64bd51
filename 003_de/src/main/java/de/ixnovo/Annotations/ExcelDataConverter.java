package de.ixnovo.Annotations;

/**
 * Converts a pojo field value to the cell value and back. This base class, the default of
 * {@link Excel#converter()}, passes values through unchanged.
 */
public class ExcelDataConverter {

    public Object convert2Java(Object value) {
        return value;
    }

    public Object convert2Excel(Object value) {
        return value;
    }

    /** Class of the field value; null: the field's own class. */
    public Class<?> getJavaClass() {
        return null;
    }

    /** Class of the cell value; null: as the field. */
    public Class<?> getExcelClass() {
        return null;
    }
}

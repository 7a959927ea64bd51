/*
 * Gathers the DB, PKey and SKey annotations of one pojo field once and moves its value between the
 * pojo and JDBC. The constructor makes the field accessible and creates the converter named in DB.
 * getJdbcValue then reads the field, converts it and turns enums and chars into strings.
 * setJavaValue converts the column value back and coerces it to the field's type. The metadata
 * getters that read DB need a field annotated with it.
 */
package de.ixnovo.spring.server;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.DBDataConverter;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the annotations of one pojo field say: its column, type, length, whether it is the
 * technical key (and generated), which search keys it belongs to, and its converter.
 */
public class DBFieldInfo {

    private final Field field;
    private final DB db;
    private final PKey pKey;
    private final SKey sKey;
    /**
     * Null when DB names no converter; DBDataConverter.class itself stands for none.
     */
    private DBDataConverter<Object, Object> converter;

    @SuppressWarnings("unchecked")
    public DBFieldInfo(Field field) {
        this.field = field;
        this.db = field.getAnnotation(DB.class);
        this.pKey = field.getAnnotation(PKey.class);
        this.sKey = field.getAnnotation(SKey.class);
        // Lets the later get and set calls reach private fields.
        field.setAccessible(true);
        if (db != null && db.converter() != DBDataConverter.class) {
            try {
                // The converter class needs a no-argument constructor; each field info gets its
                // own instance.
                converter = db.converter().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Konverter " + db.converter().getName(), e);
            }
        }
    }

    public Field getField() {
        return field;
    }

    public String getPojoFieldName() {
        return field.getName();
    }

    /** The column name: DB.name or the field name, in lower case. */
    public String getDbFieldName() {
        // A blank name falls back to the field name, so a field orderId with no name maps to
        // column orderid.
        return (db.name().isBlank() ? field.getName() : db.name()).toLowerCase();
    }

    public int getJdbcType() {
        return db.jdbcType();
    }

    public int getLen() {
        return db.len();
    }

    public boolean isReadOnly() {
        return db.readOnly();
    }

    public boolean isPKey() {
        return pKey != null;
    }

    public boolean isIdentity() {
        return pKey != null && pKey.identity();
    }

    public boolean isSKey() {
        return sKey != null;
    }

    public boolean isSKey(String name) {
        // The name must match one of namen exactly, including case.
        return sKey != null && getSKeyNames().contains(name);
    }

    public List<String> getSKeyNames() {
        return sKey == null ? Collections.emptyList() : Arrays.asList(sKey.namen());
    }

    public DBDataConverter<Object, Object> getConverter() {
        return converter;
    }

    /** The field value as it goes to the column. */
    public Object getJdbcValue(Object pojo) {
        try {
            Object v = field.get(pojo);
            v = converter != null ? converter.convert2Jdbc(v) : v;
            // After conversion, an enum goes to the column as its name() and a char as a
            // one-character string, so 'A' becomes "A".
            return v instanceof Enum<?> e ? e.name() : v instanceof Character c ? c.toString() : v;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field from the column value. */
    public void setJavaValue(Object pojo, Object dbValue) {
        try {
            Object v = converter != null ? converter.convert2Java(dbValue) : dbValue;
            // The converter runs first, and coerce then adapts its result to the field's declared
            // type.
            field.set(pojo, coerce(v, field.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object coerce(Object v, Class<?> type) {
        // Null into a primitive gives its zero value. byte needs its own case because the Number
        // branch below has no byte target.
        if (v == null) return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE : type == char.class ? (Object) '\0' : type == byte.class ? (Object) (byte) 0 : coerce(0, type)) : null;
        if (type.isInstance(v)) return v;
        if (v instanceof Number n) {
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Short.class || type == short.class) return n.shortValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            // Going through toString keeps the decimal text, so the Double 0.1 becomes 0.1 and not
            // its binary expansion.
            if (type == java.math.BigDecimal.class) return new java.math.BigDecimal(n.toString());
            if (type == Boolean.class || type == boolean.class) return n.intValue() != 0;
            if (type == String.class) return n.toString();
            if (type == java.sql.Timestamp.class) return new java.sql.Timestamp(n.longValue()); // SQLite keeps a timestamp as milliseconds
        }
        if (v instanceof String s) {
            // Trimmed "1", "X" or "true" (case aside for the last two) give true; anything else,
            // blank included, gives false.
            if (type == Boolean.class || type == boolean.class) return s.trim().equals("1") || s.trim().equalsIgnoreCase("X") || s.trim().equalsIgnoreCase("true");
            // Blank text becomes null for Long and 0 for long, through the null case above.
            if (type == Long.class || type == long.class) return s.isBlank() ? coerce(null, type) : Long.valueOf(s.trim());
            if (type == Integer.class || type == int.class) return s.isBlank() ? coerce(null, type) : Integer.valueOf(s.trim());
            if (type == java.math.BigDecimal.class) return s.isBlank() ? null : new java.math.BigDecimal(s.trim());
            if (type == Character.class || type == char.class) return s.isEmpty() ? coerce(null, type) : s.charAt(0);
            if (type.isEnum()) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                Object e = s.isBlank() ? null : Enum.valueOf((Class) type, s.trim());
                return e;
            }
        }
        if (v instanceof Boolean b && (type == Integer.class || type == int.class)) return b ? 1 : 0;
        if (v instanceof java.sql.Clob c && type == String.class) {
            try {
                // Clob and Blob positions start at 1, and the length is cut to an int.
                return c.getSubString(1, (int) c.length());
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        if (v instanceof java.sql.Blob b && type == byte[].class) {
            try {
                return b.getBytes(1, (int) b.length());
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        // Other pairs pass through unchanged, and Field.set throws IllegalArgumentException if the
        // value does not fit the field.
        return v;
    }
}

/*
 * Static helpers around one shared Jackson mapper. They make deep copies, by Java serialization or
 * a JSON round trip, and convert pojos to and from JSON. There are two JSON variants:
 * pojo2json/json2pojo throw the checked JsonProcessingException, while
 * serializeObject2JSON/deserializeJSON2Object wrap it in IllegalArgumentException. Comparison
 * reads fields by reflection through the class hierarchy. It recurses into nested pojos, arrays,
 * lists and maps, and getDiffs and deepEquals call each other for that.
 */
package de.ixnovo.spring;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Copies, compares and converts pojos (JSON through Jackson).
 */
public class PojoHelper {

    /**
     * Configured once and shared by every method. JSON properties the target class lacks are
     * skipped instead of failing, and modules found on the classpath are registered.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .findAndRegisterModules();

    /**
     * Static use only.
     */
    private PojoHelper() {
    }

    /** A deep copy through Java serialization. */
    @SuppressWarnings("unchecked")
    public static <T> T createPojoCloneBySerialization(T pojo) {
        if (pojo == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the stream flushes its buffer, so the bytes must be complete before
            // toByteArray is read below.
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(pojo);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                // A nested field that is not serializable fails here or in writeObject and
                // surfaces as the IllegalStateException below.
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Kopie von " + pojo.getClass().getName() + " fehlgeschlagen", e);
        }
    }

    /** A deep copy: by serialization where the pojo allows it, else through JSON. */
    @SuppressWarnings("unchecked")
    public static <T> T createPojoClone(T pojo) {
        if (pojo == null) return null;
        // Only the top-level object is checked, so a Serializable pojo with a non-serializable
        // field fails rather than falling back to JSON.
        if (pojo instanceof Serializable) return createPojoCloneBySerialization(pojo);
        try {
            // The round trip uses the runtime class, and only properties Jackson reads and writes
            // are copied.
            return (T) json2pojo(pojo.getClass(), pojo2json(pojo));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String pojo2json(Object pojo) throws JsonProcessingException {
        return MAPPER.writeValueAsString(pojo);
    }

    public static <T> T json2pojo(Class<T> clazz, String json) throws JsonProcessingException {
        return json == null ? null : MAPPER.readValue(json, clazz);
    }

    /** As {@link #json2pojo(Class, String)}, the text first passed through the converter (e.g. an older stored form to JSON). */
    public static <T> T json2pojo(Class<T> clazz, String text, java.util.function.Function<String, String> converter) throws JsonProcessingException {
        // The converter is skipped for null text, so null still gives null.
        return json2pojo(clazz, converter == null || text == null ? text : converter.apply(text));
    }

    /** Whether both have equal field values (null equals null). */
    public static boolean equals(Object a, Object b) {
        if (a == b) return true;
        // Different runtime classes are never equal, even with equal fields, for example a
        // subclass instance against its parent.
        if (a == null || b == null || a.getClass() != b.getClass()) return false;
        return getDiffs(a, b).isEmpty();
    }

    /**
     * The fields whose values differ, by field name: old value at index 0, new value at index 1.
     * Fields of pojos are compared down to their own fields.
     */
    public static Map<String, Object[]> getDiffs(Object oldValue, Object newValue) {
        Map<String, Object[]> diffs = new LinkedHashMap<>();
        // The class comes from whichever side is non-null. With one side null, every field of the
        // other that is not null is reported. For example, an int field 0 against null counts as a
        // difference.
        Class<?> c = oldValue != null ? oldValue.getClass() : newValue != null ? newValue.getClass() : null;
        if (c == null) return diffs;
        // Superclasses are walked up to Object, so inherited fields are compared too.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    // Fields that cannot be opened, such as inside module-protected classes, are
                    // skipped and so never count as differences.
                    f.setAccessible(true);
                } catch (RuntimeException e) {
                    continue;
                }
                try {
                    Object o = oldValue == null ? null : f.get(oldValue);
                    Object n = newValue == null ? null : f.get(newValue);
                    if (!deepEquals(o, n)) diffs.put(f.getName(), new Object[]{o, n});
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return diffs;
    }

    private static boolean deepEquals(Object o, Object n) {
        if (o == n) return true;
        if (o == null || n == null) return false;
        // BigDecimal uses compareTo, so 1.0 and 1.00 are equal although equals would reject them
        // for their scale.
        if (o instanceof java.math.BigDecimal a && n instanceof java.math.BigDecimal b) return a.compareTo(b) == 0;
        // These types try Objects.deepEquals first. Only if that fails are arrays, lists and maps
        // compared element by element, so nested pojos without their own equals are still compared
        // by fields.
        if (o.getClass().isArray() || o instanceof Iterable || o instanceof Map || o.getClass().getName().startsWith("java.")
                || o.getClass().isEnum()) {
            if (Objects.deepEquals(o, n)) return true;
            if (o instanceof Object[] a && n instanceof Object[] b) {
                return elementsEqual(java.util.Arrays.asList(a).iterator(), java.util.Arrays.asList(b).iterator());
            }
            // Lists are compared in order; other Iterables such as sets reach the final false once
            // deepEquals has failed.
            if (o instanceof java.util.List<?> a && n instanceof java.util.List<?> b) {
                return elementsEqual(a.iterator(), b.iterator());
            }
            if (o instanceof Map<?, ?> a && n instanceof Map<?, ?> b) {
                // Keys must match by equals; only the values are compared deeply.
                if (!a.keySet().equals(b.keySet())) return false;
                for (Map.Entry<?, ?> e : a.entrySet()) {
                    if (!deepEquals(e.getValue(), b.get(e.getKey()))) return false;
                }
                return true;
            }
            return false;
        }
        // Any other object counts as equal when it has the same class and no field differences.
        return o.getClass() == n.getClass() && getDiffs(o, n).isEmpty();
    }

    private static boolean elementsEqual(java.util.Iterator<?> a, java.util.Iterator<?> b) {
        while (a.hasNext() && b.hasNext()) {
            if (!deepEquals(a.next(), b.next())) return false;
        }
        // True only if both run out together, so lists of different length are unequal even when
        // their common elements match.
        return !a.hasNext() && !b.hasNext();
    }

    /** The object as JSON (Jackson). */
    public static String serializeObject2JSON(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The object of the JSON text (null for null or empty text). */
    public static <T> T deserializeJSON2Object(Class<T> clazz, String json) {
        try {
            // Text of spaces only also gives null.
            return json == null || json.isBlank() ? null : MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** As {@link #deserializeJSON2Object(Class, String)}, the text first passed through the converter (e.g. an older stored form to JSON). */
    public static <T> T deserializeJSON2Object(Class<T> clazz, String text, java.util.function.Function<String, String> converter) {
        // Unlike json2pojo, the converter is applied to null text as well, and its result then
        // goes through the blank check.
        return deserializeJSON2Object(clazz, converter == null ? text : converter.apply(text));
    }
}

/*
 * Singleton registry that maps classes to IStringConverter instances and hands key, text, tree
 * text and tooltip requests to the matching one. The constructor registers the hand-written
 * converters first, then scans the pojo package for @Table classes and adds a reflective
 * PojoStringConverter for each class not yet covered. Lookup walks from the value's runtime class
 * up through its superclasses, so a subclass without its own entry reuses its parent's converter.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.Annotations.Table;
import de.ixnovo.spring.AnnotationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultStringConverter {
    private static DefaultStringConverter instance;

    /**
     * Keyed by the class each converter reports from getClassFor; filled only in the constructor.
     */
    private Map<Class<?>,IStringConverter<?>> converters = new HashMap<>();

    /**
     * The hand-written converters must be added before the scan, because the containsKey check
     * there is what keeps them from being replaced by generic ones.
     */
    private DefaultStringConverter() {
        add(new FreifeldDefStringConverter());
        add(new LizenzVersionStringConverter());
        add(new LizenzFeatureStringConverter());
        add(new LizenzMandantStringConverter());
        add(new PermissionStringConverter());
        add(new RubrikStringConverter());
        add(new Standort1StringConverter());
        add(new Standort2StringConverter());
        add(new Standort3StringConverter());
        add(new HauptTypStringConverter());
        add(new UnterTypStringConverter());
        add(new OrgEinheitStringConverter());
        add(new BereichStringConverter());
        add(new UserStringConverter());
        try {
            List<Class<?>> dbPojoClassList = AnnotationHelper.getClassesWithAnnotation("de.ixnovo.Kai.pojo", Table.class);
            for (Class<?> clazz : dbPojoClassList) {
                // Skip classes that already have a specific converter, since add() puts into the
                // map and would overwrite the existing entry.
                if (!converters.containsKey(clazz)) {
                    add(new PojoStringConverter<>(clazz));
                }
            }
        } catch (Exception e) {
            // Any scan or reflection failure becomes an unchecked exception, so getInstance fails,
            // instance stays null and the next call tries construction again.
            throw new RuntimeException("Fehler im DefaultStringConverter:"+e.getMessage(), e);
        }
    }

    private void add(IStringConverter<?> converter) {
        converters.put(converter.getClassFor(), converter);
    }

    /**
     * Checks the exact class first, then each superclass in turn up to Object; interfaces are not
     * checked. A null value fails with NullPointerException at getClass.
     */
    private <T> IStringConverter<T> getConverter(T value) {
        IStringConverter<T> result = null;
        Class<?> clazz = value.getClass();
        while (clazz != null) {
            if ((result = (IStringConverter<T>) converters.get(clazz)) != null) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
        if (result == null) {
            // No converter anywhere in the chain: fails with the simple class name instead of
            // returning null.
            throw new RuntimeException(value.getClass().getSimpleName()+" wird nicht unterstützt");
        }
        return result;
    }

    public <T> String getTechKey(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.getTechKey(value);
    }

    public <T> String getKey(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.getKey(value);
    }

    public <T> String getText(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.getText(value);
    }

    public <T> String getTreeText(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.getTreeText(value);
    }

    public <T> String getToolTipText(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.getToolTipText(value);
    }

    /**
     * Forwards to the converter's flag, which is false for the reflective pojo converters and true
     * by the interface default.
     */
    public <T> boolean isKeyVisible(T value) {
        IStringConverter<T> converter = getConverter(value);
        return converter.isKeyVisible();
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls build the registry only once.
     */
    public static synchronized DefaultStringConverter getInstance() {
        if (instance == null) {
            instance = new DefaultStringConverter();
        }
        return instance;
    }
}

/*
 * Describes one Excel column of a pojo: its value type, field name, caption, formats, converter,
 * accessors and text rules. createExcelAnnotationValues builds the list for a class from its
 * @Excel fields, up through its superclasses, and sorts it by the annotation's sort key. The
 * getter and setter found by naming convention are what exporters call to read and write the
 * values.
 */
package de.ixnovo.Office.excel;

import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.ExcelDataConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One Excel column of a pojo, from its {@link Excel} annotation (or given directly): value type,
 * field name, caption, output (and input) format, converter, accessors and text rules.
 */
public class ExcelAnnotationValue {

    private final Class<?> type;
    private final String fieldName;
    private final String caption;
    private final String outputFormatString;
    /**
     * Starts equal to the output format and is replaced only by a non-empty inputFormatString of
     * the annotation.
     */
    private String inputFormatString;
    private final ExcelDataConverter converter;
    private Method getterMethod;
    private Method setterMethod;
    /**
     * Compared as a String, so "10" sorts before "2".
     */
    private String sort = "";
    private boolean upperCase;
    private boolean nullIfEmpty;

    /**
     * Sort, text rules and accessors stay at their defaults here; only createExcelAnnotationValues
     * sets them.
     */
    public ExcelAnnotationValue(Class<?> type, String fieldName, String caption, String outputFormatString,
            ExcelDataConverter converter) {
        this.type = type;
        this.fieldName = fieldName;
        this.caption = caption;
        this.outputFormatString = outputFormatString;
        this.inputFormatString = outputFormatString;
        this.converter = converter;
    }

    /** The @Excel columns of the class (super classes too), ordered by their sort key. */
    public static List<ExcelAnnotationValue> createExcelAnnotationValues(Class<?> clazz) throws Exception {
        List<ExcelAnnotationValue> list = new ArrayList<>();
        // Walks from the class itself up to, but excluding, Object, so subclass fields are
        // collected before inherited ones.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Excel x = f.getAnnotation(Excel.class);
                // Fields without @Excel and static fields are skipped.
                if (x == null || Modifier.isStatic(f.getModifiers())) continue;
                // The annotation's default converter value means no converter; otherwise a new
                // converter is created through its no-argument constructor on each call.
                ExcelDataConverter conv = x.converter() == ExcelDataConverter.class ? null : x.converter().getDeclaredConstructor().newInstance();
                // A converter that names an Excel class sets the column type; otherwise the
                // field's own type is used.
                Class<?> t = conv != null && conv.getExcelClass() != null ? conv.getExcelClass() : f.getType();
                // An empty caption falls back to the field name; an empty output format becomes
                // null.
                ExcelAnnotationValue v = new ExcelAnnotationValue(t == null ? f.getType() : t, f.getName(),
                        x.caption().isEmpty() ? f.getName() : x.caption(), x.outputFormatString().isEmpty() ? null : x.outputFormatString(), conv);
                if (!x.inputFormatString().isEmpty()) v.inputFormatString = x.inputFormatString();
                v.sort = x.sort();
                v.upperCase = x.upperCase();
                v.nullIfEmpty = x.nullIfEmpty();
                // Accessors are looked up on the given class, not the declaring one, so public
                // methods inherited by it are found too.
                v.getterMethod = accessor(clazz, f, true);
                v.setterMethod = accessor(clazz, f, false);
                list.add(v);
            }
        }
        // List.sort is stable, so columns with equal sort keys keep their collection order,
        // subclass fields first.
        list.sort(Comparator.comparing(ExcelAnnotationValue::getSort));
        return list;
    }

    /**
     * Capitalises the first letter of the field name; a getter is a no-argument get or is method,
     * a setter a one-argument set method. The first match in getMethods() order is taken, and null
     * when none exists.
     */
    private static Method accessor(Class<?> clazz, Field f, boolean getter) {
        String n = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
        for (Method m : clazz.getMethods()) {
            if (getter && m.getParameterCount() == 0 && (m.getName().equals("get" + n) || m.getName().equals("is" + n))) return m;
            if (!getter && m.getParameterCount() == 1 && m.getName().equals("set" + n)) return m;
        }
        return null;
    }

    public Class<?> getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCaption() {
        return caption;
    }

    public String getOutputFormatString() {
        return outputFormatString;
    }

    public String getInputFormatString() {
        return inputFormatString;
    }

    public ExcelDataConverter getConverter() {
        return converter;
    }

    public Method getGetterMethod() {
        return getterMethod;
    }

    public Method getSetterMethod() {
        return setterMethod;
    }

    public String getSort() {
        return sort;
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    public boolean isNullIfEmpty() {
        return nullIfEmpty;
    }
}

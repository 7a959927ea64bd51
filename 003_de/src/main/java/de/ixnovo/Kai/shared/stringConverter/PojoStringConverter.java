/*
 * Generic reflective converter for database pojo classes. The constructor collects the getters for
 * every primary or secondary key field once; getKey calls them in that order and joins their
 * values. Through the interface defaults, that joined key also serves as the technical key, the
 * text and the tree text.
 */
package de.ixnovo.Kai.shared.stringConverter;

import de.ixnovo.spring.AnnotationHelper;
import de.ixnovo.spring.server.DBFieldInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PojoStringConverter<T> implements IStringConverter<T> {
    private Class<T> clazz;
    /**
     * Getters of the key fields, in the order the DB annotations are returned; read on every
     * getKey call.
     */
    private List<Method> techKeymethodsList = new ArrayList<>();

    public PojoStringConverter(Class<T> clazz) {
        this.clazz = clazz;
        for (DBFieldInfo dbFieldInfo : AnnotationHelper.getDBAnnotations(clazz)) {
            if (dbFieldInfo.isPKey() || dbFieldInfo.isSKey()) {
                String name = dbFieldInfo.getPojoFieldName();
                // Getter name is get plus the field name with a capitalised first letter, e.g.
                // field nummer gives getNummer.
                String methodName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
                try {
                    try {
                        techKeymethodsList.add(clazz.getMethod(methodName));
                    } catch (NoSuchMethodException nsme) {
                        // zweiter Versuch mit "is"
                        methodName = "is" + name.substring(0, 1).toUpperCase() + name.substring(1);
                        // Falls back to the is form used for boolean getters; if that is missing
                        // too, the outer catch fails construction.
                        techKeymethodsList.add(clazz.getMethod(methodName));
                    }
                } catch (Exception e) {
                    throw new RuntimeException("PojoStringConverter(): " + e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public Class<T> getClassFor() {
        return clazz;
    }

    @Override
    public String getKey(T value) {
        // Each value is rendered with toString, or as <null>, and followed by a dash; the last
        // dash is then overwritten with a space, so keys 5 and A give "5-A ". With no key fields
        // the result is the empty string.
        String result = "";
        StringBuffer sb = new StringBuffer();
        for (Method method : techKeymethodsList) {
            Object key = null;
            try {
                // Invocation errors, including an exception thrown inside the getter, stop the
                // whole conversion instead of skipping that field.
                key = method.invoke(value);
            } catch (Exception e) {
                throw new RuntimeException("PojoStringConverter.getTechKey()", e);
            }
            String strKey = "<null>";
            if (key != null) {
                strKey = key.toString();
            }
            sb.append(strKey).append("-");
        }
        if (sb.length() > 0) {
            // letzten Bindestrich ersetzen
            sb.setCharAt(sb.length()-1, ' ');
            result = sb.toString();
        }
        return result;
    }

    @Override
    public String getText(T value) {
        // The technical key is the interface default, which returns getKey, so the text equals the
        // joined key.
        return getTechKey(value);
    }

    @Override
    public boolean isKeyVisible() {
        // Callers asking isKeyVisible get false for every pojo handled by this converter.
        return false;
    }
}

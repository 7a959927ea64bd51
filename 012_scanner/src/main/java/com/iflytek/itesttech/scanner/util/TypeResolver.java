/*
 * Builds a tree of TypeInfo and FieldInfo objects that describes a method's return type or a
 * parameter's type through reflection. The two public entry points start resolveType with an empty
 * visited set and depth 0. resolveType sorts the Type by kind and hands it to
 * resolveParameterizedType, resolveClass or an inline leaf case. The two class resolvers walk the
 * instance fields of a class and its superclasses and recurse through resolveType. A set of class
 * names on the current path stops cycles, and MAX_DEPTH caps the nesting.
 */
package com.iflytek.itesttech.scanner.util;

import com.iflytek.itesttech.scanner.model.FieldInfo;
import com.iflytek.itesttech.scanner.model.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypeResolver {

    private static final Logger logger = LoggerFactory.getLogger(TypeResolver.class);

    /**
     * Class names treated as leaf values: a type whose name is listed here is marked primitive,
     * and its fields are never expanded.
     */
    private static final Set<String> PRIMITIVE_TYPES = new HashSet<>(Arrays.asList(
            "byte", "short", "int", "long", "float", "double", "boolean", "char",
            "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
            "java.lang.Float", "java.lang.Double", "java.lang.Boolean", "java.lang.Character",
            "java.lang.String", "java.util.Date", "java.time.LocalDate", "java.time.LocalDateTime",
            "java.time.LocalTime", "java.math.BigDecimal", "java.math.BigInteger",
            "java.lang.Object", "org.springframework.web.multipart.MultipartFile"
    ));

    /**
     * A parameterized type with one of these raw types is replaced by its first type argument, so
     * ResponseEntity<User> resolves exactly as User.
     */
    private static final Set<String> WRAPPER_TYPES = new HashSet<>(Arrays.asList(
            "org.springframework.http.ResponseEntity"
    ));

    /**
     * resolveType returns a placeholder once depth exceeds this, so levels 0 to 5 are resolved and
     * level 6 is cut off.
     */
    private static final int MAX_DEPTH = 5;

    private final ClassLoader classLoader;

    public TypeResolver(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * Each entry call gets its own visited set, so no state carries over between calls.
     */
    public TypeInfo resolveReturnType(Method method) {
        Type genericType = method.getGenericReturnType();
        return resolveType(genericType, new HashSet<>(), 0);
    }

    public TypeInfo resolveParamType(Parameter param) {
        Type genericType = param.getParameterizedType();
        return resolveType(genericType, new HashSet<>(), 0);
    }

    /**
     * visited holds the names of classes whose fields are being expanded on the current path; the
     * class resolvers add and then remove their own name, and field recursion passes copies.
     */
    public TypeInfo resolveType(Type type, Set<String> visited, int depth) {
        // The placeholder is marked primitive so callers treat it as a leaf and stop expanding.
        if (depth > MAX_DEPTH) {
            TypeInfo info = new TypeInfo();
            info.setTypeName("...(max depth reached)");
            info.setPrimitive(true);
            return info;
        }

        if (type instanceof ParameterizedType) {
            return resolveParameterizedType((ParameterizedType) type, visited, depth);
        }

        if (type instanceof Class) {
            return resolveClass((Class<?>) type, visited, depth);
        }

        // A bare type variable that was not substituted earlier becomes a leaf named after the
        // variable, for example "T".
        if (type instanceof TypeVariable) {
            TypeInfo info = new TypeInfo();
            info.setTypeName(((TypeVariable<?>) type).getName());
            info.setPrimitive(true);
            return info;
        }

        // "? extends Foo" resolves as Foo at the same depth; "?" and "? super X" have Object as
        // upper bound and become an "Object" leaf.
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            if (upper.length > 0 && upper[0] != Object.class) {
                return resolveType(upper[0], visited, depth);
            }
            TypeInfo info = new TypeInfo();
            info.setTypeName("Object");
            info.setPrimitive(true);
            return info;
        }

        // Remaining Type kinds, such as a generic array like T[], become a leaf named by their
        // toString.
        TypeInfo info = new TypeInfo();
        info.setTypeName(type.toString());
        info.setPrimitive(true);
        return info;
    }

    private TypeInfo resolveParameterizedType(ParameterizedType pType, Set<String> visited, int depth) {
        Type rawType = pType.getRawType();
        String rawName = ((Class<?>) rawType).getName();

        // The unwrap keeps the same depth, so the wrapper does not use up a nesting level.
        if (WRAPPER_TYPES.contains(rawName)) {
            Type[] args = pType.getActualTypeArguments();
            if (args.length > 0) {
                return resolveType(args[0], visited, depth);
            }
        }

        // Every Collection, Set included, is named "List<...>", and the element's fields are
        // copied up; Set<User> gives "List<User>" with User's fields.
        if (Collection.class.isAssignableFrom((Class<?>) rawType)) {
            TypeInfo info = new TypeInfo();
            info.setCollection(true);
            Type[] args = pType.getActualTypeArguments();
            if (args.length > 0) {
                TypeInfo elementType = resolveType(args[0], visited, depth + 1);
                info.setTypeName("List<" + elementType.getTypeName() + ">");
                info.setFullClassName(rawName);
                info.setFields(elementType.getFields());
            } else {
                info.setTypeName("List<Object>");
            }
            return info;
        }

        // Key and value each get their own copy of visited, and only the value's fields are kept.
        if (Map.class.isAssignableFrom((Class<?>) rawType)) {
            TypeInfo info = new TypeInfo();
            info.setFullClassName(rawName);
            Type[] args = pType.getActualTypeArguments();
            if (args.length == 2) {
                TypeInfo keyType = resolveType(args[0], new HashSet<>(visited), depth + 1);
                TypeInfo valueType = resolveType(args[1], new HashSet<>(visited), depth + 1);
                info.setTypeName("Map<" + keyType.getTypeName() + ", " + valueType.getTypeName() + ">");
                if (valueType.getFields() != null && !valueType.getFields().isEmpty()) {
                    info.setFields(valueType.getFields());
                }
            } else {
                info.setTypeName("Map");
            }
            info.setPrimitive(info.getFields() == null);
            return info;
        }

        // Any other parameterized class, such as Page<User>, is expanded with its type arguments
        // in hand.
        return resolveGenericClass((Class<?>) rawType, pType.getActualTypeArguments(), visited, depth);
    }

    private TypeInfo resolveClass(Class<?> clazz, Set<String> visited, int depth) {
        TypeInfo info = new TypeInfo();
        info.setTypeName(clazz.getSimpleName());
        info.setFullClassName(clazz.getName());

        if (clazz == void.class || clazz == Void.class) {
            info.setPrimitive(true);
            return info;
        }

        if (PRIMITIVE_TYPES.contains(clazz.getName()) || clazz.isPrimitive() || clazz.isEnum()) {
            info.setPrimitive(true);
            return info;
        }

        // The component type is resolved through resolveClass, so int[] gives "int[]" and User[]
        // gives "User[]" with User's fields, both flagged as collections.
        if (clazz.isArray()) {
            info.setCollection(true);
            TypeInfo elementType = resolveClass(clazz.getComponentType(), visited, depth + 1);
            info.setTypeName(elementType.getTypeName() + "[]");
            info.setFields(elementType.getFields());
            return info;
        }

        // A raw collection or map has no element type to expand, so it stays a leaf.
        if (Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz)) {
            info.setPrimitive(true);
            return info;
        }

        // A class already on the current path gives a marked leaf; a Node with a field of type
        // Node shows that field as "Node(circular ref)".
        if (visited.contains(clazz.getName())) {
            info.setPrimitive(true);
            info.setTypeName(clazz.getSimpleName() + "(circular ref)");
            return info;
        }

        // The name is added before the fields are expanded and removed at the end. Because of
        // this, two sibling fields of the same type, such as two Address fields, are both expanded
        // in full.
        visited.add(clazz.getName());

        List<FieldInfo> fields = new ArrayList<>();
        try {
            List<Field> allFields = getAllFields(clazz);
            for (Field field : allFields) {
                // Static and transient fields are not part of the described structure.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setName(field.getName());
                TypeInfo fieldType = resolveType(field.getGenericType(), new HashSet<>(visited), depth + 1);
                fieldInfo.setType(fieldType);
                fields.add(fieldInfo);
            }
        } catch (Exception e) {
            logger.debug("Failed to resolve fields for {}: {}", clazz.getName(), e.getMessage());
        }

        // A class with no usable instance fields gets null fields and is marked primitive, so it
        // reads as a leaf.
        info.setFields(fields.isEmpty() ? null : fields);
        info.setPrimitive(fields.isEmpty());

        visited.remove(clazz.getName());
        return info;
    }

    /**
     * Works like resolveClass but substitutes the actual type arguments for fields whose declared
     * type is a bare type variable.
     */
    private TypeInfo resolveGenericClass(Class<?> clazz, Type[] actualTypeArgs, Set<String> visited, int depth) {
        TypeInfo info = new TypeInfo();
        info.setTypeName(clazz.getSimpleName());
        info.setFullClassName(clazz.getName());

        if (clazz == void.class || clazz == Void.class) {
            info.setPrimitive(true);
            return info;
        }

        if (PRIMITIVE_TYPES.contains(clazz.getName()) || clazz.isPrimitive() || clazz.isEnum()) {
            info.setPrimitive(true);
            return info;
        }

        // Type parameters are paired with arguments by position; for class Page<T> used as
        // Page<User>, T maps to User.
        Map<String, Type> typeArgMap = new HashMap<>();
        TypeVariable<?>[] typeParams = clazz.getTypeParameters();
        for (int i = 0; i < Math.min(typeParams.length, actualTypeArgs.length); i++) {
            typeArgMap.put(typeParams[i].getName(), actualTypeArgs[i]);
        }

        if (visited.contains(clazz.getName())) {
            info.setPrimitive(true);
            info.setTypeName(clazz.getSimpleName() + "(circular ref)");
            return info;
        }

        visited.add(clazz.getName());

        List<FieldInfo> fields = new ArrayList<>();
        try {
            List<Field> allFields = getAllFields(clazz);
            for (Field field : allFields) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setName(field.getName());

                Type fieldType = field.getGenericType();
                // Only a field declared directly as a variable, such as T data, is substituted. A
                // field declared as List<T> goes through resolveType and keeps "T" as its element
                // name.
                if (fieldType instanceof TypeVariable) {
                    String varName = ((TypeVariable<?>) fieldType).getName();
                    Type actualType = typeArgMap.get(varName);
                    if (actualType != null) {
                        // A field whose variable is bound to Void is dropped, so Result<Void>
                        // lists no field of type T.
                        if (actualType == Void.class || actualType == void.class) {
                            continue;
                        }
                        TypeInfo resolved = resolveType(actualType, new HashSet<>(visited), depth + 1);
                        fieldInfo.setType(resolved);
                    } else {
                        TypeInfo fieldTypeInfo = resolveType(fieldType, new HashSet<>(visited), depth + 1);
                        fieldInfo.setType(fieldTypeInfo);
                    }
                } else {
                    TypeInfo fieldTypeInfo = resolveType(fieldType, new HashSet<>(visited), depth + 1);
                    fieldInfo.setType(fieldTypeInfo);
                }
                fields.add(fieldInfo);
            }
        } catch (Exception e) {
            logger.debug("Failed to resolve fields for {}: {}", clazz.getName(), e.getMessage());
        }

        info.setFields(fields.isEmpty() ? null : fields);
        info.setPrimitive(fields.isEmpty());

        visited.remove(clazz.getName());
        return info;
    }

    /**
     * Collects fields from the subclass first and then each superclass, stopping before Object;
     * interfaces are not walked, and a shadowed field appears once per declaring class.
     */
    private List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            fields.addAll(Arrays.asList(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        return fields;
    }
}

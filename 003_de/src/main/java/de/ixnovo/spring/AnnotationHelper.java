/*
 * Collects the @DB-annotated instance fields of a class and its superclasses as DBFieldInfo
 * entries, and caches that list per class. It also finds the classes of a package that carry a
 * given annotation, using Spring's classpath scanning.
 */
package de.ixnovo.spring;

import de.ixnovo.Annotations.DB;
import de.ixnovo.spring.server.DBFieldInfo;

import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the database annotations of pojos and finds annotated classes.
 */
public class AnnotationHelper {

    /**
     * Holds one list per class, computed on the first request; later calls return that same list
     * instance.
     */
    private static final Map<Class<?>, List<DBFieldInfo>> CACHE = new ConcurrentHashMap<>();

    private AnnotationHelper() {
    }

    /** The @DB fields of the class (super classes first), in declaration order. */
    public static List<DBFieldInfo> getDBAnnotations(Class<?> clazz) {
        return CACHE.computeIfAbsent(clazz, c -> {
            List<Class<?>> chain = new ArrayList<>();
            // Prepends each class so the root superclass comes first: for B extends A, chain is
            // [A, B]. Object and interfaces are never visited.
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) chain.add(0, k);
            List<DBFieldInfo> list = new ArrayList<>();
            for (Class<?> k : chain) {
                for (Field f : k.getDeclaredFields()) {
                    // Static fields are skipped even when they carry @DB.
                    if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(DB.class)) list.add(new DBFieldInfo(f));
                }
            }
            return list;
        });
    }

    /** The classes of the package (and below) carrying the annotation. */
    public static List<Class<?>> getClassesWithAnnotation(String packageName, Class<? extends Annotation> annotation)
            throws ClassNotFoundException {
        // Passing false turns off Spring's default component filters, so only the annotation
        // filter added next selects candidates.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(annotation));
        List<Class<?>> result = new ArrayList<>();
        // Class.forName loads and initializes each found class, and a ClassNotFoundException goes
        // straight to the caller.
        for (var bd : scanner.findCandidateComponents(packageName)) result.add(Class.forName(bd.getBeanClassName()));
        return result;
    }
}

package com.iflytek.itesttech.scanner.util;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.iflytek.itesttech.scanner.model.FieldInfo;
import com.iflytek.itesttech.scanner.model.TypeInfo;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves Java types from source code (JavaParser).
 * <p>
 * Builds an index of all source files under the given root, then resolves
 * types referenced by name and inspects their fields recursively.
 */
public class SourceTypeResolver {

    private static final Logger logger = LoggerFactory.getLogger(SourceTypeResolver.class);

    /**
     * Primitive / common type names that should NOT be resolved from source.
     */
    private static final Set<String> PRIMITIVE_TYPE_NAMES = new HashSet<>(Arrays.asList(
            "byte", "short", "int", "long", "float", "double", "boolean", "char",
            "Byte", "Short", "Integer", "Long", "Float", "Double", "Boolean", "Character",
            "String", "Date", "LocalDate", "LocalDateTime", "LocalTime",
            "BigDecimal", "BigInteger", "Object", "MultipartFile", "Void", "void"
    ));

    /**
     * Collection type names.
     */
    private static final Set<String> COLLECTION_TYPE_NAMES = new HashSet<>(Arrays.asList(
            "List", "Set", "Collection", "ArrayList", "LinkedList", "HashSet", "TreeSet"
    ));

    /**
     * Wrapper / generic container type names.
     */
    private static final Set<String> WRAPPER_TYPE_NAMES = new HashSet<>(Arrays.asList(
            "ResponseEntity"
    ));

    /**
     * Maximum recursion depth to prevent infinite loops on circular references.
     */
    private static final int MAX_DEPTH = 5;

    /** class simple-name / fully-qualified-name to TypeDeclaration mapping */
    private final Map<String, TypeDeclaration<?>> classIndex = new HashMap<>();

    /** class simple-name / fully-qualified-name to CompilationUnit mapping */
    private final Map<String, CompilationUnit> cuIndex = new HashMap<>();

    public SourceTypeResolver(String sourceRoot) {
        buildClassIndex(sourceRoot);
    }

    /**
     * Walk the source tree and index every .java file.
     */
    private void buildClassIndex(String sourceRoot) {
        try {
            // Any per-file parse failure is logged and skipped, so the index holds only files that
            // parsed.
            Files.walkFileTree(Paths.get(sourceRoot), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (file.toString().endsWith(".java")) {
                        try {
                            CompilationUnit cu = StaticJavaParser.parse(file);
                            String pkg = cu.getPackageDeclaration()
                                    .map(pd -> pd.getNameAsString())
                                    .orElse("");
                            // Only top-level types are indexed; nested types are not reachable by
                            // name.
                            for (TypeDeclaration<?> td : cu.getTypes()) {
                                String fullName = pkg.isEmpty()
                                        ? td.getNameAsString()
                                        : pkg + "." + td.getNameAsString();
                                // register by both simple name and fq name
                                classIndex.put(td.getNameAsString(), td);
                                classIndex.put(fullName, td);
                                cuIndex.put(td.getNameAsString(), cu);
                                cuIndex.put(fullName, cu);
                            }
                        } catch (Exception e) {
                            logger.debug("Failed to index source file {}: {}", file, e.getMessage());
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            logger.warn("Failed to walk source directory: {}", e.getMessage());
        }
        logger.info("Source type index built with {} types", classIndex.size());
    }

    /**
     * Resolve a data type by its (potentially qualified) type name.
     * Returns null if the type name is null or empty.
     */
    public TypeInfo resolveTypeName(String typeName) {
        if (typeName == null || typeName.isEmpty()) {
            return null;
        }
        return resolveTypeString(typeName, new HashSet<>(), 0);
    }

    /**
     * Resolve a data type from a JavaParser AST Type node.
     */
    public TypeInfo resolveTypeFromAst(Type astType) {
        if (astType == null) {
            return null;
        }
        String typeString = astType.asString();
        return resolveTypeString(typeString, new HashSet<>(), 0);
    }

    /**
     * Resolve a type string (e.g., "LeaderPageVO", "List<UserDTO>", "ResponseEntity<String>") into TypeInfo.
     */
    private TypeInfo resolveTypeString(String typeName, Set<String> visited, int depth) {
        // Exceeding depth yields a placeholder marked primitive, so callers stop descending.
        if (depth > MAX_DEPTH) {
            TypeInfo info = new TypeInfo();
            info.setTypeName("...(max depth reached)");
            info.setPrimitive(true);
            return info;
        }

        if (typeName == null || typeName.equals("void") || typeName.equals("Void")) {
            TypeInfo info = new TypeInfo();
            info.setTypeName(typeName == null ? "void" : typeName);
            info.setPrimitive(true);
            return info;
        }

        // Handle wrapper types like ResponseEntity<...>
        for (String wrapper : WRAPPER_TYPE_NAMES) {
            // Wrapper unwrapping keeps the same depth, as it adds no nesting level to the output.
            if (typeName.startsWith(wrapper + "<") && typeName.endsWith(">")) {
                String inner = extractGenericArg(typeName);
                return resolveTypeString(inner, visited, depth);
            }
        }

        // Handle collection types
        for (String collName : COLLECTION_TYPE_NAMES) {
            // Any listed collection is reported as "List<...>", e.g. Set<UserDTO> becomes
            // List<UserDTO>; the element's fields are lifted onto the collection.
            if ((typeName.startsWith(collName + "<") && typeName.endsWith(">"))) {
                String elementTypeName = extractGenericArg(typeName);
                TypeInfo info = new TypeInfo();
                info.setCollection(true);
                TypeInfo elementType = resolveTypeString(elementTypeName, visited, depth + 1);
                info.setTypeName("List<" + elementType.getTypeName() + ">");
                info.setFields(elementType.getFields());
                return info;
            }
        }

        // Array types
        if (typeName.endsWith("[]")) {
            String elementTypeName = typeName.substring(0, typeName.length() - 2);
            TypeInfo info = new TypeInfo();
            info.setCollection(true);
            TypeInfo elementType = resolveTypeString(elementTypeName, visited, depth + 1);
            info.setTypeName(elementType.getTypeName() + "[]");
            info.setFields(elementType.getFields());
            return info;
        }

        // Map types: skip deep resolution for Map
        if (typeName.startsWith("Map<") || typeName.startsWith("HashMap<")) {
            TypeInfo info = new TypeInfo();
            info.setTypeName(typeName);
            info.setPrimitive(true);
            return info;
        }

        // Extract the simple class name (last segment after '.' or the whole string)
        String simpleName = typeName.contains(".") ? typeName.substring(typeName.lastIndexOf('.') + 1) : typeName;

        // Check if it's a known primitive
        if (PRIMITIVE_TYPE_NAMES.contains(simpleName)) {
            TypeInfo info = new TypeInfo();
            info.setTypeName(simpleName);
            info.setPrimitive(true);
            return info;
        }

        // Remove generic type arguments for class lookup (e.g., "List<String>" → "List")
        String lookupName = simpleName.contains("<") ? simpleName.substring(0, simpleName.indexOf('<')) : simpleName;

        // Look up in class index
        TypeDeclaration<?> td = classIndex.get(lookupName);
        if (td == null) {
            // Also try the full type name as key
            td = classIndex.get(typeName);
        }
        // Unknown types, such as library classes, become leaf nodes named by their simple name.
        if (td == null) {
            // Not found in source, treat as primitive
            TypeInfo info = new TypeInfo();
            info.setTypeName(simpleName);
            info.setPrimitive(true);
            return info;
        }

        // Circular reference check
        if (visited.contains(lookupName)) {
            TypeInfo info = new TypeInfo();
            info.setTypeName(lookupName + "(circular ref)");
            info.setPrimitive(true);
            return info;
        }
        visited.add(lookupName);

        // Resolve fields
        TypeInfo info = new TypeInfo();
        info.setTypeName(lookupName);

        // Looking up by simple name may pick a compilation unit from another package when simple
        // names collide.
        CompilationUnit cu = cuIndex.get(lookupName);
        if (cu != null) {
            String pkg = cu.getPackageDeclaration()
                    .map(pd -> pd.getNameAsString())
                    .orElse("");
            info.setFullClassName(pkg.isEmpty() ? lookupName : pkg + "." + lookupName);
        }

        List<FieldInfo> fields = resolveFields(td, visited, depth);
        info.setFields(fields.isEmpty() ? null : fields);
        // A class with no instance fields is reported as primitive, with fields set to null rather
        // than an empty list.
        info.setPrimitive(fields.isEmpty());

        visited.remove(lookupName);
        return info;
    }

    /**
     * Resolve all fields of a type declaration, including inherited fields.
     */
    private List<FieldInfo> resolveFields(TypeDeclaration<?> td, Set<String> visited, int depth) {
        List<FieldInfo> fields = new ArrayList<>();

        // Resolve fields from parent class (extends)
        if (td instanceof ClassOrInterfaceDeclaration) {
            ClassOrInterfaceDeclaration cid = (ClassOrInterfaceDeclaration) td;
            for (ClassOrInterfaceType ext : cid.getExtendedTypes()) {
                String parentName = ext.getNameAsString();
                TypeDeclaration<?> parentTd = classIndex.get(parentName);
                // Parents are looked up by simple name only, and their fields come before the
                // subclass's own; interfaces listed under extends are handled the same way.
                if (parentTd != null && !visited.contains(parentName)) {
                    fields.addAll(resolveFields(parentTd, visited, depth));
                }
            }
        }

        // Resolve own fields
        for (FieldDeclaration fd : td.getFields()) {
            if (fd.isStatic() || fd.isTransient()) {
                continue;
            }
            for (VariableDeclarator var : fd.getVariables()) {
                FieldInfo fi = new FieldInfo();
                fi.setName(var.getNameAsString());
                Type fieldType = var.getType();
                // Each field gets a copy of visited, so sibling branches do not see each other's
                // types as circular.
                TypeInfo fieldTypeInfo = resolveTypeString(fieldType.asString(), new HashSet<>(visited), depth + 1);
                fi.setType(fieldTypeInfo);
                fields.add(fi);
            }
        }

        return fields;
    }

    /**
     * Extract the generic argument from strings like "List<String>" or "ResponseEntity<Foo>".
     * Returns the inner type argument (first-level only).
     */
    private String extractGenericArg(String typeName) {
        int start = typeName.indexOf('<');
        // Uses the outermost brackets, so "Map<K, V>" returns "K, V" and "List<Map<A,B>>" returns
        // "Map<A,B>".
        int end = typeName.lastIndexOf('>');
        if (start >= 0 && end > start) {
            return typeName.substring(start + 1, end).trim();
        }
        return typeName;
    }
}

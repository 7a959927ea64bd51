/*
 * Walks a source directory, parses each .java file with JavaParser, and turns Spring MVC handler
 * methods into ApiDefinition records without compiling or loading any class. scan() drives the
 * flow: findControllers collects annotated types, scanController expands each handler method into
 * one definition per HTTP method and path, and the optional controller-name and path filters then
 * narrow the result. Annotations are matched by name and their values are read from the source
 * text, so paths, parameter names and required flags come from what is written. Request, form and
 * response types are passed to SourceTypeResolver. Filters set through the setters apply only to
 * scans started after they are set.
 */
package com.iflytek.itesttech.scanner.scanner;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MarkerAnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;
import com.iflytek.itesttech.scanner.model.ApiDefinition;
import com.iflytek.itesttech.scanner.model.ParamInfo;
import com.iflytek.itesttech.scanner.model.TypeInfo;
import com.iflytek.itesttech.scanner.util.SourceTypeResolver;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 源码扫描器 — 扫描 Controller 接口定义（按注解简单名匹配）
 *
 * 扫描 Spring MVC 所有注解：
 * - 类级注解: @RestController, @Controller, @RequestMapping
 * - 5种快捷方法注解: @GetMapping/@PostMapping/@PutMapping/@DeleteMapping/@PatchMapping
 * - 支持 value/path 双属性及 method 属性，数组path展开
 * - 参数注解: @PathVariable, @RequestParam, @RequestBody, @ModelAttribute,
 *             @RequestHeader, @RequestPart
 * - API描述: @ApiOperation(value) / @Operation(summary/description)
 */
public class SourceCodeScanner {

    private static final Logger logger = LoggerFactory.getLogger(SourceCodeScanner.class);

    /**
     * Root directory walked recursively for controllers; the same root is given to
     * SourceTypeResolver, so type lookups read the same tree.
     */
    private final String sourceRoot;
    private final SourceTypeResolver typeResolver;
    /**
     * A null or empty list turns that filter off; scan() reads both lists on every run.
     */
    private List<String> controllerFilters;
    private List<String> pathFilters;

    public SourceCodeScanner(String sourceRoot) {
        this.sourceRoot = sourceRoot;
        this.typeResolver = new SourceTypeResolver(sourceRoot);
    }

    public void setControllerFilters(List<String> controllerFilters) {
        this.controllerFilters = controllerFilters;
    }

    public void setPathFilters(List<String> pathFilters) {
        this.pathFilters = pathFilters;
    }

    /**
     * Controllers are handled in file-walk order. The controller filter drops a class before its
     * methods are read, while the path filter runs per controller after duplicate signatures are
     * removed, so a controller with no matching path adds nothing.
     */
    public List<ApiDefinition> scan() {
        List<ApiDefinition> apis = new ArrayList<>();

        List<ControllerInfo> controllers = findControllers();
        logger.info("Found {} controller classes from source", controllers.size());

        for (ControllerInfo ci : controllers) {
            if (controllerFilters != null && !controllerFilters.isEmpty()) {
                if (!matchesControllerFilter(ci)) continue;
            }

            List<ApiDefinition> controllerApis = scanController(ci);

            if (pathFilters != null && !pathFilters.isEmpty()) {
                controllerApis = filterByPath(controllerApis);
            }

            apis.addAll(controllerApis);
        }

        return apis;
    }

    // ========== Controller 查找 ==========

    private List<ControllerInfo> findControllers() {
        // Collects every type annotated @RestController or @Controller under sourceRoot, keeping
        // its parsed declaration for later scanning.
        List<ControllerInfo> controllers = new ArrayList<>();

        try {
            Files.walkFileTree(Paths.get(sourceRoot), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // Non-.java files are skipped; directories are descended into by
                    // SimpleFileVisitor's default behaviour.
                    if (!file.toString().endsWith(".java")) return FileVisitResult.CONTINUE;

                    try {
                        // A file that fails to parse lands in the catch below, is logged at debug
                        // level and skipped, and the walk goes on.
                        CompilationUnit cu = StaticJavaParser.parse(file);
                        String pkg = cu.getPackageDeclaration()
                                .map(pd -> pd.getNameAsString())
                                .orElse("");

                        // findAll also returns nested types, and fullName joins the package with
                        // the simple name only, so a nested Outer.Inner is recorded as pkg.Inner.
                        for (ClassOrInterfaceDeclaration cid : cu.findAll(ClassOrInterfaceDeclaration.class)) {
                            if (hasAnnotation(cid, "RestController")
                                    || hasAnnotation(cid, "Controller")) {
                                String fullName = pkg.isEmpty() ? cid.getNameAsString()
                                        : pkg + "." + cid.getNameAsString();
                                controllers.add(new ControllerInfo(cid, fullName));
                            }
                        }
                    } catch (Exception e) {
                        logger.debug("Failed to parse source file {}: {}", file, e.getMessage());
                    }

                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // If the walk itself fails, the controllers found before the failure are still
            // returned.
            logger.error("Failed to walk source directory: {}", e.getMessage());
        }

        return controllers;
    }

    // ========== Controller 扫描 ==========

    private List<ApiDefinition> scanController(ControllerInfo ci) {
        List<ApiDefinition> apis = new ArrayList<>();
        // Only the first path of a class-level @RequestMapping is used, normalized; with no such
        // annotation the class path is "".
        String classPath = extractClassPath(ci.declaration);
        Set<String> seenSignatures = new HashSet<>();

        for (MethodDeclaration method : ci.declaration.getMethods()) {
            List<ApiDefinition> methodApis = scanMethodMappings(ci, method, classPath);
            for (ApiDefinition api : methodApis) {
                // Key is HTTP method plus full path, e.g. "GET:/api/users/{id}". The first method
                // in declaration order keeps the key and later duplicates are dropped; "ANY" and
                // "GET" on the same path count as different.
                String sig = api.getMethod() + ":" + api.getPath();
                if (seenSignatures.add(sig)) {
                    apis.add(api);
                }
            }
        }

        return apis;
    }

    private String extractClassPath(ClassOrInterfaceDeclaration cid) {
        return getAnnotationPath(cid, "RequestMapping");
    }

    /**
     * 扫描方法的所有HTTP注解，支持：
     * 1. 5种快捷注解 (@GetMapping等)
     * 2. @RequestMapping + method属性
     * 3. value/path双属性
     */
    private List<ApiDefinition> scanMethodMappings(ControllerInfo ci,
                                                   MethodDeclaration method, String classPath) {
        List<MethodMapping> mappings = extractMethodMappings(method);
        if (mappings.isEmpty()) return Collections.emptyList();

        // 从第一个mapping路径提取路径变量名（用于@PathVariable无参数名的情况）
        String firstFullPath = combinePath(classPath, mappings.get(0).path);
        // Names come only from the first mapping's path; when one method maps several paths with
        // different placeholders, these names still apply to every definition built below.
        List<String> pathVarNames = extractPathVariableNames(firstFullPath);

        // 收集方法参数
        List<ParamInfo> pathParams = new ArrayList<>();
        List<ParamInfo> queryParams = new ArrayList<>();
        List<ParamInfo> headerParams = new ArrayList<>();
        List<ParamInfo> multipartParams = new ArrayList<>();
        TypeInfo requestBody = null;
        TypeInfo formBody = null;

        // 路径变量索引（按顺序对应pathVarNames）
        int pathVarIndex = 0;
        // Annotations are checked in this order, so a parameter carrying several lands in the
        // first matching group; parameters with none of them are not recorded.
        for (Parameter param : method.getParameters()) {
            if (hasAnnotation(param, "PathVariable")) {
                // A parameter whose name matches a URL placeholder uses that placeholder; otherwise
                // it is paired with placeholders by position, counting only @PathVariable
                // parameters. If there are more such parameters than placeholders, the name falls
                // back to the annotation or parameter name.
                String pathVarName = pathVarNames.contains(param.getNameAsString())
                        ? param.getNameAsString()
                        : pathVarIndex < pathVarNames.size() ? pathVarNames.get(pathVarIndex) : null;
                pathParams.add(extractPathVariable(param, pathVarName));
                pathVarIndex++;
            } else if (hasAnnotation(param, "RequestParam")) {
                queryParams.add(extractRequestParam(param));
            } else if (hasAnnotation(param, "RequestHeader")) {
                headerParams.add(extractRequestHeader(param));
            } else if (hasAnnotation(param, "RequestBody")) {
                // With more than one @RequestBody parameter the last one wins; the same holds for
                // @ModelAttribute below.
                requestBody = typeResolver.resolveTypeFromAst(param.getType());
            } else if (hasAnnotation(param, "ModelAttribute")) {
                formBody = typeResolver.resolveTypeFromAst(param.getType());
            } else if (hasAnnotation(param, "RequestPart")) {
                multipartParams.add(extractRequestPart(param));
            }
        }

        // 提取描述（@ApiOperation 或 @Operation）
        String description = extractDescription(method);

        // 响应类型
        TypeInfo responseBody = typeResolver.resolveTypeName(method.getType().asString());

        // 为每个mapping（HTTP方法+路径）创建ApiDefinition
        List<ApiDefinition> apis = new ArrayList<>();
        // One definition per mapping; each gets its own combined path but the same description,
        // parameter lists, bodies and response type.
        for (MethodMapping mapping : mappings) {
            String fullPath = combinePath(classPath, mapping.path);
            ApiDefinition api = new ApiDefinition();
            api.setMethod(mapping.method);
            api.setPath(fullPath);
            api.setName(method.getNameAsString());
            api.setControllerName(ci.fullName);
            api.setDescription(description);
            // Empty lists are stored as null, so readers of ApiDefinition see null instead of an
            // empty list.
            api.setPathParams(pathParams.isEmpty() ? null : pathParams);
            api.setQueryParams(queryParams.isEmpty() ? null : queryParams);
            api.setHeaderParams(headerParams.isEmpty() ? null : headerParams);
            api.setRequestBody(requestBody);
            api.setFormBody(formBody);
            api.setMultipartParams(multipartParams.isEmpty() ? null : multipartParams);
            api.setResponseBody(responseBody);
            apis.add(api);
        }

        return apis;
    }

    /**
     * 提取方法的所有HTTP映射，支持5种快捷注解和@RequestMapping
     */
    private List<MethodMapping> extractMethodMappings(MethodDeclaration method) {
        List<MethodMapping> mappings = new ArrayList<>();

        // 快捷注解
        String[][] shortcutMappings = {
                {"GetMapping", "GET"},
                {"PostMapping", "POST"},
                {"PutMapping", "PUT"},
                {"DeleteMapping", "DELETE"},
                {"PatchMapping", "PATCH"},
        };

        // The table is checked in order and the first hit returns, so a method with both
        // @GetMapping and @PostMapping yields only GET mappings, and any @RequestMapping on it is
        // ignored.
        for (String[] sm : shortcutMappings) {
            if (hasAnnotation(method, sm[0])) {
                // A bare @GetMapping gives the single path "", which combinePath turns into the
                // class path itself.
                for (String path : getAnnotationPaths(method, sm[0])) {
                    mappings.add(new MethodMapping(sm[1], path));
                }
                return mappings;
            }
        }

        // @RequestMapping
        if (hasAnnotation(method, "RequestMapping")) {
            String[] paths = getAnnotationPaths(method, "RequestMapping");
            List<String> methods = getAnnotationMethods(method);
            // An absent method attribute, or a marker or single-member @RequestMapping, gives an
            // empty list here.
            if (methods.isEmpty()) {
                // @RequestMapping无method → 处理所有HTTP方法
                for (String path : paths) {
                    mappings.add(new MethodMapping("ANY", path));
                }
            } else {
                // Cross product in method-major order: method={GET, POST} with value={"/a","/b"}
                // gives GET /a, GET /b, POST /a, POST /b.
                for (String m : methods) {
                    for (String path : paths) {
                        mappings.add(new MethodMapping(m, path));
                    }
                }
            }
        }

        // Empty when the method carries no mapping annotation; scanMethodMappings then returns no
        // definitions.
        return mappings;
    }

    /**
     * 提取API描述：@ApiOperation(value) 或 @Operation(summary/description)
     */
    private String extractDescription(MethodDeclaration method) {
        // Swagger 2.x: @ApiOperation(value="...")
        AnnotationExpr ann = findAnnotation(method, "ApiOperation");
        // @ApiOperation's value is tried first; if it is missing or empty, @Operation's summary
        // and then description follow. The result is null when none gives a non-empty text.
        if (ann != null) {
            String value = getAnnotationAttribute(ann, "value");
            if (value != null && !value.isEmpty()) return value;
        }

        // SpringDoc: @Operation(summary="...", description="...")
        ann = findAnnotation(method, "Operation");
        if (ann != null) {
            String summary = getAnnotationAttribute(ann, "summary");
            if (summary != null && !summary.isEmpty()) return summary;
            String desc = getAnnotationAttribute(ann, "description");
            if (desc != null && !desc.isEmpty()) return desc;
        }

        return null;
    }

    // ========== 参数提取 ==========

    private ParamInfo extractPathVariable(Parameter param, String pathVarNameFromUrl) {
        ParamInfo info = new ParamInfo();

        // 优先用注解的 value/name 值，其次用 URL 中的路径变量名（如 {id} → "id"），最后用参数名
        AnnotationExpr ann = findAnnotation(param, "PathVariable");
        String name = ann != null ? getAnnotationValue(ann) : null;
        if (name == null || name.isEmpty()) {
            name = ann != null ? getAnnotationAttribute(ann, "name") : null;
        }
        if (name == null || name.isEmpty()) {
            name = pathVarNameFromUrl;
        }
        if (name == null || name.isEmpty()) {
            name = param.getNameAsString();
        }

        info.setName(name);
        info.setType(param.getType().asString());
        // Always marked required, whatever the annotation's required attribute says.
        info.setRequired(true);
        return info;
    }

    private ParamInfo extractRequestParam(Parameter param) {
        ParamInfo info = new ParamInfo();

        AnnotationExpr ann = findAnnotation(param, "RequestParam");
        // @RequestParam("q") gives the name here; @RequestParam(name = "q") is found by the second
        // lookup; otherwise the Java parameter name is used.
        String name = ann != null ? getAnnotationValue(ann) : null;
        if (name == null || name.isEmpty()) {
            name = ann != null ? getAnnotationAttribute(ann, "name") : null;
        }
        if (name == null || name.isEmpty()) {
            name = param.getNameAsString();
        }

        info.setName(name);
        info.setType(param.getType().asString());

        // Any defaultValue, even "", makes the parameter optional: @RequestParam(defaultValue =
        // "10") int size gives required false with default "10". A single-member annotation has no
        // named pairs, so this is null for it.
        String defaultValue = ann != null ? getAnnotationAttribute(ann, "defaultValue") : null;
        // A null ann yields the default true; a default value makes the parameter optional.
        boolean required = getBooleanAttribute(ann, "required", true) && defaultValue == null;
        info.setRequired(required);
        info.setDefaultValue(defaultValue);
        return info;
    }

    private ParamInfo extractRequestHeader(Parameter param) {
        ParamInfo info = new ParamInfo();

        AnnotationExpr ann = findAnnotation(param, "RequestHeader");
        String name = ann != null ? getAnnotationValue(ann) : null;
        if (name == null || name.isEmpty()) {
            name = ann != null ? getAnnotationAttribute(ann, "name") : null;
        }
        if (name == null || name.isEmpty()) {
            name = param.getNameAsString();
        }

        info.setName(name);
        info.setType(param.getType().asString());

        String defaultValue = ann != null ? getAnnotationAttribute(ann, "defaultValue") : null;
        // Same rule as request parameters: @RequestHeader(value = "X-Token", required = false)
        // gives required false and no default.
        boolean required = getBooleanAttribute(ann, "required", true) && defaultValue == null;
        info.setRequired(required);
        info.setDefaultValue(defaultValue);
        return info;
    }

    private ParamInfo extractRequestPart(Parameter param) {
        ParamInfo info = new ParamInfo();

        AnnotationExpr ann = findAnnotation(param, "RequestPart");
        String name = ann != null ? getAnnotationValue(ann) : null;
        if (name == null || name.isEmpty()) {
            name = ann != null ? getAnnotationAttribute(ann, "name") : null;
        }
        if (name == null || name.isEmpty()) {
            name = param.getNameAsString();
        }

        info.setName(name);
        info.setType(param.getType().asString());

        // Request parts record no default value; required comes from the attribute alone, true
        // when it is absent.
        boolean required = getBooleanAttribute(ann, "required", true);
        info.setRequired(required);
        return info;
    }

    // ========== AST 注解辅助方法 ==========

    /**
     * 判断节点是否拥有指定注解（simple name匹配）
     */
    private boolean hasAnnotation(NodeWithAnnotations<?> node, String name) {
        // Used for classes, methods and parameters alike through the shared NodeWithAnnotations
        // interface.
        return node.getAnnotationByName(name).isPresent();
    }

    /**
     * 查找指定名称的注解
     */
    private AnnotationExpr findAnnotation(NodeWithAnnotations<?> node, String name) {
        return node.getAnnotationByName(name).orElse(null);
    }

    /**
     * 获取注解的默认值（@Anno("value") 或 @Anno(value="...")）
     */
    private String getAnnotationValue(AnnotationExpr ann) {
        // A marker annotation, or a named one without a value pair, yields null, so attributes
        // such as path or name are not consulted here.
        if (ann instanceof SingleMemberAnnotationExpr) {
            return extractStringValue(((SingleMemberAnnotationExpr) ann).getMemberValue());
        }
        if (ann instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) ann).getPairs()) {
                if (pair.getNameAsString().equals("value")) {
                    return extractStringValue(pair.getValue());
                }
            }
        }
        return null;
    }

    /**
     * 获取注解指定属性的值（支持 value/name/defaultValue 等）
     */
    private String getAnnotationAttribute(AnnotationExpr ann, String attr) {
        // Only the named form carries pairs; a single-member annotation answers only when attr is
        // "value", through the fallback below.
        if (ann instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) ann).getPairs()) {
                if (pair.getNameAsString().equals(attr)) {
                    return extractStringValue(pair.getValue());
                }
            }
        }
        // 单值注解：attr="value" 时从单值注解提取
        if ("value".equals(attr)) {
            return getAnnotationValue(ann);
        }
        return null;
    }

    /**
     * 获取注解的布尔属性
     */
    private boolean getBooleanAttribute(AnnotationExpr ann, String attr, boolean defaultVal) {
        if (ann instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) ann).getPairs()) {
                if (pair.getNameAsString().equals(attr)) {
                    // The attribute's source text goes to Boolean.parseBoolean, so literal true
                    // gives true and any other text, such as a constant name, gives false. A null
                    // or non-named annotation, or an absent attribute, returns defaultVal.
                    String val = pair.getValue().toString();
                    return Boolean.parseBoolean(val);
                }
            }
        }
        return defaultVal;
    }

    /**
     * 从注解中提取路径字符串（支持 value/path + 数组）
     */
    private String getAnnotationPath(ClassOrInterfaceDeclaration cid, String annName) {
        AnnotationExpr ann = findAnnotation(cid, annName);
        if (ann == null) return "";
        String[] paths = extractPaths(ann);
        // Only the first listed path is used: a class with @RequestMapping({"/a", "/b"}) gets
        // "/a"; an empty array gives "".
        return paths.length > 0 ? normalizePath(paths[0]) : "";
    }

    /**
     * 从方法注解中提取路径数组
     */
    private String[] getAnnotationPaths(MethodDeclaration method, String annName) {
        AnnotationExpr ann = findAnnotation(method, annName);
        if (ann == null) return new String[]{""};
        String[] paths = extractPaths(ann);
        // An empty array such as value = {} gives no paths and is replaced by the single path "",
        // so each mapping yields at least one definition.
        return paths.length > 0 ? paths : new String[]{""};
    }

    /**
     * 提取注解的路径属性（处理单值、命名value/path、数组）
     */
    private String[] extractPaths(AnnotationExpr ann) {
        // In the named form the first value or path pair found wins; a named annotation with
        // neither, such as method = GET alone, falls through to the single path "".
        if (ann instanceof SingleMemberAnnotationExpr) {
            return extractStringArray(((SingleMemberAnnotationExpr) ann).getMemberValue());
        }
        if (ann instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) ann).getPairs()) {
                String name = pair.getNameAsString();
                if ("value".equals(name) || "path".equals(name)) {
                    return extractStringArray(pair.getValue());
                }
            }
        }
        if (ann instanceof MarkerAnnotationExpr) {
            return new String[]{""};
        }
        return new String[]{""};
    }

    /**
     * 从@RequestMapping注解中提取method属性
     */
    private List<String> getAnnotationMethods(MethodDeclaration method) {
        AnnotationExpr ann = findAnnotation(method, "RequestMapping");
        if (ann instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) ann).getPairs()) {
                if ("method".equals(pair.getNameAsString())) {
                    return extractMethodValues(pair.getValue());
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * 从 method 属性表达式提取HTTP方法名列表
     * 支持: { RequestMethod.GET, RequestMethod.POST } 或 RequestMethod.GET
     */
    private List<String> extractMethodValues(Expression expr) {
        List<String> methods = new ArrayList<>();
        if (expr instanceof ArrayInitializerExpr) {
            for (Expression e : ((ArrayInitializerExpr) expr).getValues()) {
                methods.add(extractMethodName(e));
            }
        } else {
            methods.add(extractMethodName(expr));
        }
        return methods;
    }

    /**
     * 从 RequestMethod.XXX 表达式提取方法名
     */
    private String extractMethodName(Expression expr) {
        // Keeps the text after the last dot: "RequestMethod.GET" gives "GET", and a statically
        // imported GET stays "GET".
        String s = expr.toString();
        if (s.contains(".")) {
            s = s.substring(s.lastIndexOf('.') + 1);
        }
        return s; // GET, POST, PUT, DELETE, PATCH
    }

    /**
     * 从表达式中提取字符串或字符串数组
     */
    private String[] extractStringArray(Expression expr) {
        if (expr instanceof ArrayInitializerExpr) {
            ArrayInitializerExpr arr = (ArrayInitializerExpr) expr;
            // Each element goes through extractStringValue; an empty initializer gives a
            // zero-length array, which callers replace or treat as "".
            String[] result = new String[arr.getValues().size()];
            for (int i = 0; i < arr.getValues().size(); i++) {
                result[i] = extractStringValue(arr.getValues().get(i));
            }
            return result;
        }
        String val = extractStringValue(expr);
        return val != null ? new String[]{val} : new String[]{""};
    }

    /**
     * 从表达式中提取字符串值（去除引号）
     */
    private String extractStringValue(Expression expr) {
        // asString gives the literal's text without its surrounding quotes.
        if (expr instanceof StringLiteralExpr) {
            return ((StringLiteralExpr) expr).asString();
        }
        // 处理常量引用等情况
        return expr.toString().replace("\"", "");
    }

    // ========== 过滤 ==========

    private boolean matchesControllerFilter(ControllerInfo ci) {
        // A filter matches by simple name, by substring of it, by full name, or by a dotted suffix
        // of the full name: "User" matches UserController and AdminUserController, and
        // "web.UserController" matches com.x.web.UserController.
        String simpleName = ci.declaration.getNameAsString();
        for (String filter : controllerFilters) {
            if (simpleName.equals(filter) || simpleName.contains(filter)
                    || ci.fullName.equals(filter) || ci.fullName.endsWith("." + filter)) {
                return true;
            }
        }
        return false;
    }

    private List<ApiDefinition> filterByPath(List<ApiDefinition> apis) {
        List<ApiDefinition> filtered = new ArrayList<>();
        for (ApiDefinition api : apis) {
            String apiPath = api.getPath();
            if (apiPath == null) continue;
            for (String filter : pathFilters) {
                // Filters are normalized like API paths, and a prefix match must end on a segment
                // boundary: "/api/user" keeps "/api/user" and "/api/user/{id}" but not
                // "/api/users". An empty filter normalizes to "" and matches every path starting
                // with "/", while "/" matches only "/".
                String normalizedFilter = normalizePath(filter);
                if (apiPath.equals(normalizedFilter) || apiPath.startsWith(normalizedFilter + "/")) {
                    filtered.add(api);
                    break;
                }
            }
        }
        if (filtered.isEmpty()) {
            // Runs once per controller, so this warning can appear for each controller with no
            // matching path.
            logger.warn("No APIs matched path filters: {}", pathFilters);
        }
        return filtered;
    }

    // ========== 路径工具 ==========

    private String combinePath(String classPath, String methodPath) {
        String base = normalizePath(classPath);
        String combined = ("/".equals(base) ? "" : base) + normalizePath(methodPath);
        // Both parts are normalized before joining, e.g. "api/" + "users" gives "/api/users".
        // A root class path "/" adds nothing, so "/" + "ping" gives "/ping". Empty + empty gives "/".
        return combined.isEmpty() ? "/" : combined;
    }

    private String normalizePath(String path) {
        // Null or empty gives "". A missing leading slash is added and one trailing slash removed,
        // but "/" itself is kept: "users/" gives "/users", and "a//" gives "/a/".
        if (path == null || path.isEmpty()) return "";
        if (!path.startsWith("/")) path = "/" + path;
        if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
        return path;
    }

    // ========== 路径变量名提取 ==========

    private static final java.util.regex.Pattern PATH_VAR_PATTERN =
            java.util.regex.Pattern.compile("\\{([^}]+)}");

    /**
     * 从路径中提取所有路径变量名（按出现顺序）
     * 例如 "/findById/{id}/detail/{name}" → ["id", "name"]
     */
    private List<String> extractPathVariableNames(String path) {
        List<String> names = new ArrayList<>();
        // Each match runs from "{" to the first "}", so "{id:\d{3}}" captures "id:\d{3", which the
        // colon split below reduces to "id".
        Matcher matcher = PATH_VAR_PATTERN.matcher(path);
        while (matcher.find()) {
            String varName = matcher.group(1);
            // 处理正则表达式路径变量，如 {id:\d+} → "id"
            int colonIdx = varName.indexOf(':');
            // Only a colon after the first character splits, so a placeholder written as "{:x}"
            // keeps ":x" as its name.
            if (colonIdx > 0) {
                varName = varName.substring(0, colonIdx);
            }
            // Trimming turns "{ id }" into "id", so it can match a parameter named id.
            names.add(varName.trim());
        }
        return names;
    }

    // ========== 内部类 ==========

    static class ControllerInfo {
        /**
         * Keeps the parsed declaration from the walk, so scanController reads annotations without
         * parsing the file again; fullName feeds the controller filter and setControllerName.
         */
        ClassOrInterfaceDeclaration declaration;
        String fullName;

        ControllerInfo(ClassOrInterfaceDeclaration declaration, String fullName) {
            this.declaration = declaration;
            this.fullName = fullName;
        }
    }

    static class MethodMapping {
        /**
         * method holds an HTTP method name or "ANY"; path is the annotation's value as written,
         * normalized only when combinePath joins it to the class path.
         */
        String method;
        String path;

        MethodMapping(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }
}

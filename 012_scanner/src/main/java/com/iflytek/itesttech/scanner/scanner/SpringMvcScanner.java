/*
 * Loads every class name found under the input path through the given class loader and keeps those
 * carrying @RestController or @Controller. Each public mapped method of a kept controller becomes
 * one ApiDefinition per HTTP method and path pair. scan drives the flow: it finds the controllers,
 * applies the optional controller-name filter, scans each controller, and then applies the
 * optional path filter to that controller's results. Parameters, description and return type are
 * resolved once per method and reused for all of its definitions, with TypeResolver handling the
 * type work. Filters are optional fields that should be set before scan; null or empty means no
 * filtering.
 */
package com.iflytek.itesttech.scanner.scanner;

import com.iflytek.itesttech.scanner.model.ApiDefinition;
import com.iflytek.itesttech.scanner.model.ParamInfo;
import com.iflytek.itesttech.scanner.model.TypeInfo;
import com.iflytek.itesttech.scanner.util.TypeResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.ValueConstants;

/**
 * Scanner for Spring MVC controllers.
 */
public class SpringMvcScanner {

    private static final Logger logger = LoggerFactory.getLogger(SpringMvcScanner.class);

    /**
     * Used both to load scanned class names and to build the TypeResolver. Annotation checks
     * compare against the Spring annotation classes visible to this scanner, so a controller is
     * only detected if it sees those same annotation classes through this loader.
     */
    private final ClassLoader classLoader;
    private final TypeResolver typeResolver;
    /**
     * Passed unchanged to ClassScanner.findClassesInPath to list candidate class names.
     */
    private final String inputPath;
    /**
     * Null or empty disables controller filtering; the list is stored as given and read on each
     * scan.
     */
    private List<String> controllerFilters;
    /**
     * Null or empty disables path filtering; entries are normalized on every comparison, so they
     * may omit the leading slash.
     */
    private List<String> pathFilters;

    public SpringMvcScanner(ClassLoader classLoader, String inputPath) {
        this.classLoader = classLoader;
        this.typeResolver = new TypeResolver(classLoader);
        this.inputPath = inputPath;
    }

    /**
     * Set controller filters. Only controllers matching these names (simple or fully qualified) will be scanned.
     */
    public void setControllerFilters(List<String> controllerFilters) {
        this.controllerFilters = controllerFilters;
    }

    /**
     * Set path filters. Only APIs whose path equals one of these filters, or lies below one, will be returned.
     */
    public void setPathFilters(List<String> pathFilters) {
        this.pathFilters = pathFilters;
    }

    /**
     * Scan the input path for controllers and extract API definitions.
     */
    public List<ApiDefinition> scan() {
        List<ApiDefinition> apis = new ArrayList<>();

        List<Class<?>> controllers = findControllers();
        logger.info("Found {} controller classes", controllers.size());

        for (Class<?> controller : controllers) {
            // Apply controller filter - only scan specified controllers
            if (controllerFilters != null && !controllerFilters.isEmpty()) {
                if (!matchesControllerFilter(controller)) {
                    continue;
                }
            }
            
            List<ApiDefinition> controllerApis = scanController(controller);
            
            // Apply path filter - only return APIs matching the path filter
            if (pathFilters != null && !pathFilters.isEmpty()) {
                // filterByPath runs once per controller and warns whenever that controller has no
                // match, so a filter that targets one controller also logs a warning for every
                // other scanned controller.
                controllerApis = filterByPath(controllerApis);
            }
            
            apis.addAll(controllerApis);
        }

        return apis;
    }

    /**
     * Check if controller matches any of the controller filters.
     */
    private boolean matchesControllerFilter(Class<?> controller) {
        // Filter "User" matches both "UserController" and "AdminUserController" through contains.
        // Filter "controller.UserController" matches "com.example.controller.UserController"
        // through the dot-prefixed endsWith.
        String simpleName = controller.getSimpleName();
        String fullName = controller.getName();
        
        // Returns on the first filter that matches; scan only calls this with a non-empty list.
        for (String filter : controllerFilters) {
            // Match by simple name (e.g., "UserController")
            if (simpleName.equals(filter) || simpleName.contains(filter)) {
                return true;
            }
            // Match by full name (e.g., "com.example.controller.UserController")
            if (fullName.equals(filter) || fullName.endsWith("." + filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filter APIs by path - only return APIs whose path equals a filter or is a sub-path of it.
     */
    private List<ApiDefinition> filterByPath(List<ApiDefinition> apis) {
        // Every path built by combinePath starts with "/", which decides edge cases. Filter
        // "api/users" becomes "/api/users" and keeps "/api/users" and "/api/users/{id}", but not
        // "/api/usersX". Filter "/" keeps only the root path, because nothing starts with "//". An
        // empty filter normalizes to "" and keeps every path.
        List<ApiDefinition> filtered = new ArrayList<>();
        
        for (ApiDefinition api : apis) {
            String apiPath = api.getPath();
            if (apiPath == null) {
                continue;
            }
            
            for (String filter : pathFilters) {
                // Normalize filter (ensure it starts with /)
                String normalizedFilter = normalizePath(filter);
                
                // Match if API path equals the filter, or continues with another segment
                if (apiPath.equals(normalizedFilter) || 
                    apiPath.startsWith(normalizedFilter + "/")) {
                    filtered.add(api);
                    // Stops at the first matching filter, so an API matched by several filters is
                    // added only once.
                    break;
                }
            }
        }
        
        if (filtered.isEmpty()) {
            logger.warn("No APIs matched path filters: {}", pathFilters);
        }
        
        return filtered;
    }

    private List<Class<?>> findControllers() {
        List<Class<?>> controllers = new ArrayList<>();
        
        // Scan the input path directory for classes and check each one
        Set<String> classNames = ClassScanner.findClassesInPath(inputPath);
        
        for (String className : classNames) {
            try {
                // ClassLoader.loadClass does not run static initializers, and any Throwable is
                // caught, so one broken class never stops the scan.
                Class<?> clazz = classLoader.loadClass(className);
                // Only these two annotations placed directly on the class are checked.
                // isAnnotationPresent does not follow meta-annotations, so other annotations that
                // carry these are not recognized.
                if (clazz.isAnnotationPresent(RestController.class) || 
                    clazz.isAnnotationPresent(Controller.class)) {
                    controllers.add(clazz);
                }
            } catch (Throwable e) {
                // Skip classes that can't be loaded (including NoClassDefFoundError and LinkageError)
                logger.debug("Failed to load class {}: {}", className, e.getMessage());
            }
        }
        
        return controllers;
    }

    private List<ApiDefinition> scanController(Class<?> controller) {
        // Deduplication is per controller only, so the same method:path pair from two controllers
        // yields two definitions.
        List<ApiDefinition> apis = new ArrayList<>();
        
        String classPath = extractClassPath(controller);
        
        // Track seen method:path signatures to avoid duplicate APIs
        Set<String> seenSignatures = new HashSet<>();

        for (Method method : getAllMethods(controller)) {
            // Process each method once, it will handle multiple mappings internally
            List<ApiDefinition> methodApis = scanMethodMappings(controller, method, classPath);
            for (ApiDefinition api : methodApis) {
                // Signatures look like "GET:/api/users". When two methods produce the same
                // signature, the one met first wins. Class.getMethods returns methods in no
                // particular order, so which one is kept is not fixed.
                String sig = api.getMethod() + ":" + api.getPath();
                if (seenSignatures.add(sig)) {
                    apis.add(api);
                }
            }
        }

        return apis;
    }

    /**
     * getMethods includes public methods inherited from superclasses and interfaces, so their
     * mappings count. Non-public handler methods are never scanned.
     */
    private List<Method> getAllMethods(Class<?> controller) {
        List<Method> methods = new ArrayList<>();
        // Only use public methods, excluding those declared by Object
        for (Method m : controller.getMethods()) {
            if (m.getDeclaringClass() != Object.class) {
                methods.add(m);
            }
        }
        return methods;
    }

    private String extractClassPath(Class<?> controller) {
        // Falls back to the directly implemented interfaces in declaration order, and the first
        // one carrying @RequestMapping wins. Super-interfaces of those interfaces are not
        // examined.
        RequestMapping classMapping = controller.getAnnotation(RequestMapping.class);
        
        // Also check interfaces for class-level RequestMapping (e.g., interface-based controllers)
        if (classMapping == null) {
            for (Class<?> iface : controller.getInterfaces()) {
                classMapping = iface.getAnnotation(RequestMapping.class);
                if (classMapping != null) {
                    break;
                }
            }
        }
        
        if (classMapping != null) {
            // value and path are alternative spellings; value wins when non-empty. Only the first
            // entry is used, so a class mapping of {"/a", "/b"} yields only the "/a" prefix.
            String[] values = classMapping.value().length > 0 ? 
                    classMapping.value() : classMapping.path();
            if (values.length > 0) {
                return normalizePath(values[0]);
            }
        }
        // An empty prefix lets combinePath produce the method path alone.
        return "";
    }

    private List<ApiDefinition> scanMethodMappings(Class<?> controller, Method method, String classPath) {
        // Extract mapping annotations
        List<MethodMapping> mappings = extractMethodMappings(method);
        // Methods without one of the six mapping annotations are not endpoints and contribute
        // nothing.
        if (mappings.isEmpty()) {
            return Collections.emptyList();
        }

        // Extract path variable names from the first mapping path
        String firstFullPath = combinePath(classPath, mappings.get(0).path);
        List<String> pathVarNames = extractPathVariableNames(firstFullPath);

        // Extract parameters (once for all mappings)
        List<ParamInfo> pathParams = new ArrayList<>();
        List<ParamInfo> queryParams = new ArrayList<>();
        List<ParamInfo> headerParams = new ArrayList<>();
        List<ParamInfo> multipartParams = new ArrayList<>();
        TypeInfo requestBody = null;
        TypeInfo formBody = null;

        // Positional fallback for path variables. With path "/users/{userId}/orders/{orderId}" and
        // parameters reported as "arg0" and "arg1" (no parameter names compiled in), the first
        // @PathVariable gets "userId" and the second gets "orderId". The index advances for every
        // @PathVariable, including those matched by name.
        int pathVarIndex = 0;
        // The first branch that matches decides a parameter's role, so order matters: a parameter
        // with both @RequestParam and @RequestBody counts as a query parameter. Parameters
        // matching no branch are ignored.
        for (Parameter param : method.getParameters()) {
            if (param.isAnnotationPresent(PathVariable.class)) {
                String pathVarName = pathVarNames.contains(param.getName()) ? param.getName()
                        : pathVarIndex < pathVarNames.size() ? pathVarNames.get(pathVarIndex) : null;
                pathParams.add(extractPathVariable(param, pathVarName));
                pathVarIndex++;
            } else if (param.isAnnotationPresent(RequestParam.class)) {
                queryParams.add(extractRequestParam(param));
            } else if (param.isAnnotationPresent(RequestHeader.class)) {
                headerParams.add(extractRequestHeader(param));
            } else if (param.isAnnotationPresent(RequestBody.class)) {
                // With several @RequestBody parameters, the last one resolved is kept; the same
                // holds for formBody.
                requestBody = typeResolver.resolveParamType(param);
            } else if (isModelAttribute(param)) {
                formBody = typeResolver.resolveParamType(param);
            } else if (param.isAnnotationPresent(RequestPart.class)) {
                multipartParams.add(extractRequestPart(param));
            }
        }

        // Extract description from Swagger annotation (once for all mappings)
        String description = extractDescription(method);

        // Extract response type (once for all mappings)
        TypeInfo responseBody = typeResolver.resolveReturnType(method);

        // Create an ApiDefinition for each mapping
        List<ApiDefinition> apis = new ArrayList<>();
        // One definition per mapping; all of them share the parameter lists, bodies, description
        // and response type computed above.
        for (MethodMapping mapping : mappings) {
            String fullPath = combinePath(classPath, mapping.path);

            ApiDefinition api = new ApiDefinition();
            api.setMethod(mapping.method);
            api.setPath(fullPath);
            api.setName(method.getName());
            api.setControllerName(controller.getName());
            api.setDescription(description);
            // Empty parameter lists become null, and requestBody and formBody stay null when
            // absent, so consumers see null rather than empty values.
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

    private boolean isModelAttribute(Parameter param) {
        // Check for ModelAttribute annotation or complex object parameter
        if (param.isAnnotationPresent(ModelAttribute.class)) {
            return true;
        }
        // Complex types without annotation are treated as model attributes (form binding)
        Class<?> type = param.getType();
        return !type.isPrimitive() &&
               !type.isEnum() &&
               !type.getName().startsWith("java.") &&
               !type.getName().startsWith("javax.") &&
               !type.getName().startsWith("jakarta.") &&
               !type.getName().startsWith("org.springframework.") &&
               !type.isArray() &&
               !Collection.class.isAssignableFrom(type) &&
               !Map.class.isAssignableFrom(type) &&
               param.getAnnotations().length == 0;
    }

    private List<MethodMapping> extractMethodMappings(Method method) {
        List<MethodMapping> mappings = new ArrayList<>();

        if (method.isAnnotationPresent(GetMapping.class)) {
            GetMapping ann = method.getAnnotation(GetMapping.class);
            for (String path : getPaths(ann.value(), ann.path())) {
                mappings.add(new MethodMapping("GET", path));
            }
            return mappings;
        }

        if (method.isAnnotationPresent(PostMapping.class)) {
            PostMapping ann = method.getAnnotation(PostMapping.class);
            for (String path : getPaths(ann.value(), ann.path())) {
                mappings.add(new MethodMapping("POST", path));
            }
            return mappings;
        }

        if (method.isAnnotationPresent(PutMapping.class)) {
            PutMapping ann = method.getAnnotation(PutMapping.class);
            for (String path : getPaths(ann.value(), ann.path())) {
                mappings.add(new MethodMapping("PUT", path));
            }
            return mappings;
        }

        if (method.isAnnotationPresent(DeleteMapping.class)) {
            DeleteMapping ann = method.getAnnotation(DeleteMapping.class);
            for (String path : getPaths(ann.value(), ann.path())) {
                mappings.add(new MethodMapping("DELETE", path));
            }
            return mappings;
        }

        if (method.isAnnotationPresent(PatchMapping.class)) {
            PatchMapping ann = method.getAnnotation(PatchMapping.class);
            for (String path : getPaths(ann.value(), ann.path())) {
                mappings.add(new MethodMapping("PATCH", path));
            }
            return mappings;
        }

        if (method.isAnnotationPresent(RequestMapping.class)) {
            RequestMapping ann = method.getAnnotation(RequestMapping.class);
            String[] paths = getPaths(ann.value(), ann.path());
            // Yields every method and path combination, methods outer. method={GET, POST} with
            // paths {"/a", "/b"} gives GET /a, GET /b, POST /a, POST /b.
            RequestMethod[] httpMethods = ann.method();
            
            // If no method specified, use ANY
            if (httpMethods.length == 0) {
                for (String path : paths) {
                    // "ANY" is a label for an unrestricted mapping, not an HTTP verb.
                    mappings.add(new MethodMapping("ANY", path));
                }
            } else {
                // Create a MethodMapping for each httpMethod x path combination
                for (RequestMethod rm : httpMethods) {
                    for (String path : paths) {
                        mappings.add(new MethodMapping(rm.name(), path));
                    }
                }
            }
            return mappings;
        }

        return mappings;
    }

    private String[] getPaths(String[] value, String[] path) {
        // value wins over path. When both are empty, a single "" is returned, so the method maps
        // to the class prefix itself: @GetMapping on a class mapped to "/users" gives "/users".
        String[] paths = value.length > 0 ? value : path;
        return paths.length > 0 ? paths : new String[]{""};
    }

    private ParamInfo extractPathVariable(Parameter param, String pathVarNameFromUrl) {
        PathVariable ann = param.getAnnotation(PathVariable.class);
        ParamInfo info = new ParamInfo();
        // Priority: annotation value > path variable name from URL > parameter name
        String name = ann.value().isEmpty() ? ann.name() : ann.value();
        // pathVarNameFromUrl is null once the positional lookup runs past the URL's variables.
        if (name.isEmpty() && pathVarNameFromUrl != null) {
            name = pathVarNameFromUrl;
        }
        if (name.isEmpty()) {
            // Without compiled parameter names, getName returns names such as "arg0".
            name = param.getName();
        }
        info.setName(name);
        // Only the raw simple name is kept: List<String> becomes "List", and String[] becomes
        // "String[]".
        info.setType(param.getType().getSimpleName());
        info.setRequired(ann.required());
        return info;
    }

    private ParamInfo extractRequestParam(Parameter param) {
        RequestParam ann = param.getAnnotation(RequestParam.class);
        ParamInfo info = new ParamInfo();
        info.setName(ann.value().isEmpty() ? ann.name() : ann.value());
        if (info.getName().isEmpty()) {
            info.setName(param.getName());
        }
        info.setType(param.getType().getSimpleName());
        // DEFAULT_NONE is Spring's marker for "no default". Any real default makes the parameter
        // optional: @RequestParam(defaultValue = "10") int size gives required false and default
        // "10", even though required defaults to true.
        String defaultValue = ann.defaultValue().equals(ValueConstants.DEFAULT_NONE) ? null : ann.defaultValue();
        info.setRequired(ann.required() && defaultValue == null);
        info.setDefaultValue(defaultValue);
        return info;
    }

    private ParamInfo extractRequestHeader(Parameter param) {
        RequestHeader ann = param.getAnnotation(RequestHeader.class);
        ParamInfo info = new ParamInfo();
        info.setName(ann.value().isEmpty() ? ann.name() : ann.value());
        if (info.getName().isEmpty()) {
            info.setName(param.getName());
        }
        info.setType(param.getType().getSimpleName());
        String defaultValue = ann.defaultValue().equals(ValueConstants.DEFAULT_NONE) ? null : ann.defaultValue();
        info.setRequired(ann.required() && defaultValue == null);
        info.setDefaultValue(defaultValue);
        return info;
    }

    private ParamInfo extractRequestPart(Parameter param) {
        RequestPart ann = param.getAnnotation(RequestPart.class);
        ParamInfo info = new ParamInfo();
        info.setName(ann.value().isEmpty() ? ann.name() : ann.value());
        if (info.getName().isEmpty()) {
            info.setName(param.getName());
        }
        info.setType(param.getType().getSimpleName());
        // Parts have no default value, so required is taken from the annotation as written.
        info.setRequired(ann.required());
        return info;
    }

    /**
     * ("/api/", "users/") gives "/api" + "/users" = "/api/users". A class path of "/" is dropped
     * so it does not produce "//users". ("", "") and ("/", "") both give "/".
     */
    private String combinePath(String classPath, String methodPath) {
        String base = normalizePath(classPath);
        String combined = ("/".equals(base) ? "" : base) + normalizePath(methodPath);
        return combined.isEmpty() ? "/" : combined;
    }

    /**
     * Adds a leading slash and strips a single trailing slash: "api/" becomes "/api", "//" becomes
     * "/", and "a//" becomes "/a/". Inner double slashes are left alone. Empty input stays ""
     * rather than "/", which combinePath relies on.
     */
    private String normalizePath(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Extract path variable names from a URI path pattern.
     */
    private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{([^}]+)}");
    
    /**
     * "/files/{name:.+}/{ id }" yields ["name", "id"]. For "{id:\d{3}}", the capture stops at the
     * inner brace as "id:\d{3", and the colon cut still leaves "id".
     */
    private List<String> extractPathVariableNames(String path) {
        List<String> names = new ArrayList<>();
        Matcher matcher = PATH_VAR_PATTERN.matcher(path);
        while (matcher.find()) {
            String varName = matcher.group(1);
            // Keep only the part before the first ':'
            int colonIdx = varName.indexOf(':');
            // A name that starts with ':' is kept whole, because the cut applies only when
            // colonIdx is above zero.
            if (colonIdx > 0) {
                varName = varName.substring(0, colonIdx);
            }
            names.add(varName.trim());
        }
        return names;
    }

    /**
     * Extract description from Swagger/OpenAPI annotations.
     * 
     * Swagger 2.x: @ApiOperation(value = "description")
     *   - Import: io.swagger.annotations.ApiOperation
     * 
     * Swagger 3.x: @Operation(summary = "summary", description = "description")
     *   - Import: io.swagger.v3.oas.annotations.Operation
     * 
     * Priority: Swagger 2 value > Swagger 3 summary > Swagger 3 description
     */
    private String extractDescription(Method method) {
        // Iterate through all annotations on the method
        for (Annotation ann : method.getAnnotations()) {
            // Annotations are matched by class name and read through reflection, so the Swagger
            // libraries need not be on this scanner's classpath. Only annotations retained at
            // runtime are visible here.
            Class<? extends Annotation> annType = ann.annotationType();
            String annName = annType.getName();
            
            // Any reflection failure, such as a missing member or a failed cast, is swallowed for
            // that annotation, and the loop moves on to the next one.
            try {
                // Check Swagger 2.x @ApiOperation annotation
                if (annName.equals("io.swagger.annotations.ApiOperation")) {
                    Method valueMethod = annType.getMethod("value");
                    String value = (String) valueMethod.invoke(ann);
                    // Blank values fall through to the remaining annotations instead of ending the
                    // search.
                    if (value != null && !value.isEmpty()) {
                        return value;
                    }
                }
                
                // Check Swagger 3.x @Operation annotation
                if (annName.equals("io.swagger.v3.oas.annotations.Operation")) {
                    // Prefer summary, but try description as fallback
                    Method summaryMethod = annType.getMethod("summary");
                    String summary = (String) summaryMethod.invoke(ann);
                    if (summary != null && !summary.isEmpty()) {
                        return summary;
                    }
                    Method descMethod = annType.getMethod("description");
                    String desc = (String) descMethod.invoke(ann);
                    if (desc != null && !desc.isEmpty()) {
                        return desc;
                    }
                }
            } catch (Exception e) {
                // Ignore reflection errors and continue checking other annotations
            }
        }
        // Null when no Swagger annotation supplies a non-empty text.
        return null;
    }

    /**
     * Helper class to hold method mapping info (HTTP method + path).
     */
    static class MethodMapping {
        /**
         * An HTTP verb name from RequestMethod or the "ANY" label.
         */
        String method;
        /**
         * The raw annotation path, which may be "" or lack a leading slash; it is normalized only
         * in combinePath.
         */
        String path;
        
        MethodMapping(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }
}

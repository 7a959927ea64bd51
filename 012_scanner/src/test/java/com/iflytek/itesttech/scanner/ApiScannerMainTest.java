/*
 * Runs the API scanner's main entry point on sample controllers and checks the JSON it writes:
 * endpoints with method and path, path, query and header parameters, request and response body
 * types, and the service name. The same expectations are checked in source mode (-s, Java sources)
 * and in class mode (-i, compiled classes or a boot jar), so both readers must agree. Several
 * tests write small controllers, compile them with the system Java compiler into temporary
 * directories, and scan both forms. The last test runs main in a separate JVM to check the exit
 * code and message for conflicting options.
 */
package com.iflytek.itesttech.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiScannerMainTest {

    /**
     * Both paths are relative to the working directory: the sample controller sources and the
     * compiled test classes, which hold them under package sample.
     */
    private static final String SOURCE = "src/test/java/sample";
    private static final String CLASSES = "target/test-classes";

    @TempDir
    Path tmp;

    /**
     * Appends -o with a unique file name, calls main in this JVM, and parses the file it wrote.
     * System.nanoTime keeps repeated scans within one test from sharing an output file.
     */
    private JSONObject scan(String... args) throws Exception {
        File out = tmp.resolve("out-" + System.nanoTime() + ".json").toFile();
        List<String> all = new ArrayList<>(List.of(args));
        all.add("-o");
        all.add(out.getPath());
        ApiScannerMain.main(all.toArray(new String[0]));
        return JSON.parseObject(Files.readString(out.toPath()));
    }

    /**
     * Returns the first endpoint matching method and path. Otherwise it fails with the whole
     * result in the message, so a missing endpoint is easy to diagnose.
     */
    private static JSONObject api(JSONObject result, String method, String path) {
        for (Object o : result.getJSONArray("apis")) {
            JSONObject api = (JSONObject) o;
            if (method.equals(api.getString("method")) && path.equals(api.getString("path"))) {
                return api;
            }
        }
        throw new AssertionError("no " + method + " " + path + " in " + result);
    }

    /**
     * Shared by the source, class and jar tests, so every mode must report exactly five endpoints
     * with the same parameters and body types.
     */
    private static void assertOrderEndpoints(JSONObject result) {
        assertEquals(5, result.getIntValue("total"));
        assertEquals("orderId", api(result, "GET", "/orders/{orderId}").getJSONArray("pathParams").getJSONObject(0).getString("name"));

        JSONObject create = api(result, "POST", "/orders");
        JSONObject token = create.getJSONArray("headerParams").getJSONObject(0);
        assertEquals("X-Token", token.getString("name"));
        // A header without a default is expected to have a null defaultValue.
        assertNull(token.getString("defaultValue"));
        JSONObject body = create.getJSONObject("requestBody");
        assertEquals("Order", body.getString("typeName"));
        // Field 1 of Order is items. Its type List<Item> is expected to carry the fields of Item,
        // the first being sku.
        JSONObject items = body.getJSONArray("fields").getJSONObject(1);
        assertEquals("items", items.getString("name"));
        assertEquals("List<Item>", items.getJSONObject("type").getString("typeName"));
        assertEquals("sku", items.getJSONObject("type").getJSONArray("fields").getJSONObject(0).getString("name"));
        assertEquals("Order", create.getJSONObject("responseBody").getString("typeName"));

        JSONObject q = api(result, "GET", "/orders/search").getJSONArray("queryParams").getJSONObject(0);
        assertEquals("q", q.getString("name"));
        // q has the default "all", and having a default makes it not required.
        assertFalse(q.getBooleanValue("required"));
        assertEquals("all", q.getString("defaultValue"));
        assertTrue(api(result, "GET", "/orders/search").getJSONObject("responseBody").getBooleanValue("collection"));
        assertNotNull(api(result, "POST", "/users/list"));
    }

    @Test
    void sourceModeScansControllersAndReadsServiceNameFromYml() throws Exception {
        // Copying the sources under src/main/java puts application.yml in the sibling
        // src/main/resources directory, and the test expects the name set there, order-service.
        Path java = Files.createDirectories(tmp.resolve("svc/src/main/java/sample"));
        try (Stream<Path> files = Files.list(Paths.get(SOURCE))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, java.resolve(f.getFileName()));
            }
        }
        Path resources = Files.createDirectories(tmp.resolve("svc/src/main/resources"));
        Files.writeString(resources.resolve("application.yml"), "spring:\n  application:\n    name: order-service\n");

        JSONObject result = scan("-s", tmp.resolve("svc/src/main/java").toString());
        assertEquals("order-service", result.getString("serviceName"));
        assertOrderEndpoints(result);
    }

    @Test
    void classModeScansCompiledControllers() throws Exception {
        // Class mode reads the compiled sample controllers straight from the test output
        // directory.
        assertOrderEndpoints(scan("-i", CLASSES));
    }

    @Test
    void bootJarIsExtractedAndNamesTheService() throws Exception {
        // The sample classes go under BOOT-INF/classes in the jar. The jar's file name without
        // .jar, demo-svc, is expected as the service name.
        File jar = tmp.resolve("demo-svc.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             Stream<Path> files = Files.list(Paths.get(CLASSES, "sample"))) {
            out.putNextEntry(new JarEntry("BOOT-INF/classes/"));
            for (Path f : (Iterable<Path>) files::iterator) {
                out.putNextEntry(new JarEntry("BOOT-INF/classes/sample/" + f.getFileName()));
                out.write(Files.readAllBytes(f));
            }
        }
        JSONObject result = scan("-i", jar.getPath());
        assertEquals("demo-svc", result.getString("serviceName"));
        assertOrderEndpoints(result);
    }

    @Test
    void controllerAndPathFiltersInBothModes() throws Exception {
        // Each filter check runs once on sources and once on compiled classes.
        for (String[] mode : new String[][] {{"-s", SOURCE}, {"-i", CLASSES}}) {
            JSONArray users = scan(mode[0], mode[1], "-c", "UserController").getJSONArray("apis");
            assertEquals(2, users.size());
            assertEquals("sample.UserController", users.getJSONObject(0).getString("controllerName"));

            // -c takes a comma-separated list mixing a name fragment and a fully qualified name.
            // With -p /orders the expected total is three, so the user endpoints drop out by path.
            assertEquals(3, scan(mode[0], mode[1], "-c", "Order,sample.UserController", "-p", "/orders").getIntValue("total"));
            // Path filters may repeat. orders/search/ still matches /orders/search without its
            // leading slash and with an extra trailing one. /users/li is expected to match
            // nothing, even though it is a prefix of /users/list.
            JSONArray search = scan(mode[0], mode[1], "-p", "orders/search/", "-p", "/users/li").getJSONArray("apis");
            assertEquals(1, search.size());
            assertEquals("/orders/search", search.getJSONObject(0).getString("path"));
        }
    }

    @Test
    void pathVariablesMatchByNameAndDefaultsMakeParametersOptional() throws Exception {
        Path src = Files.createDirectories(tmp.resolve("named/sample"));
        Files.writeString(src.resolve("ShopController.java"), "package sample;\n"
                + "import org.springframework.web.bind.annotation.*;\n"
                + "@RestController public class ShopController {\n"
                + "  @GetMapping(\"/shops/{shopId}/items/{itemId}\")\n"
                + "  public String item(@PathVariable Long itemId, @PathVariable String shopId, @RequestParam(defaultValue = \"1\") int page,\n"
                + "      @RequestHeader(value = \"X-Lang\", defaultValue = \"en\") String lang) { return null; }\n}\n");
        Path classes = Files.createDirectories(tmp.resolve("named-classes"));
        // -parameters keeps parameter names in the class file so class mode can read itemId and
        // shopId. The compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-parameters", "-cp",
                System.getProperty("java.class.path"), "-d", classes.toString(), src.resolve("ShopController.java").toString()));
        for (String[] mode : new String[][] {{"-s", tmp.resolve("named").toString()}, {"-i", classes.toString()}}) {
            // The first path parameter is itemId, declared first in the method but second in the
            // template. Names are therefore matched rather than positions, and the type is
            // reported by simple name, Long.
            JSONObject item = api(scan(mode), "GET", "/shops/{shopId}/items/{itemId}");
            JSONObject itemId = item.getJSONArray("pathParams").getJSONObject(0);
            assertEquals("itemId", itemId.getString("name"));
            assertEquals("Long", itemId.getString("type"));
            // page and X-Lang only set defaultValue, and that alone is expected to make both
            // optional.
            assertFalse(item.getJSONArray("queryParams").getJSONObject(0).getBooleanValue("required"));
            assertFalse(item.getJSONArray("headerParams").getJSONObject(0).getBooleanValue("required"));
        }
    }

    @Test
    void rootClassMappingJoinsMethodPathWithOneSlash() throws Exception {
        // The class mapping "/" joined with the method path "/ping" must give /ping, with one
        // slash.
        Path src = Files.createDirectories(tmp.resolve("root/sample"));
        Files.writeString(src.resolve("RootController.java"), "package sample;\n"
                + "import org.springframework.web.bind.annotation.*;\n"
                + "@RestController @RequestMapping(\"/\") public class RootController {\n"
                + "  @GetMapping(\"/ping\") public String ping() { return null; }\n}\n");
        Path classes = Files.createDirectories(tmp.resolve("root-classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", classes.toString(), src.resolve("RootController.java").toString()));
        for (String[] mode : new String[][] {{"-s", tmp.resolve("root").toString()}, {"-i", classes.toString()}}) {
            JSONArray apis = scan(mode[0], mode[1], "-p", "/ping").getJSONArray("apis");
            assertEquals(1, apis.size());
            assertEquals("/ping", apis.getJSONObject(0).getString("path"));
        }
    }

    @Test
    void enumModelAndServletParametersAreNoFormBody() throws Exception {
        Path src = Files.createDirectories(tmp.resolve("form/sample"));
        // A minimal HttpServletRequest interface is written in its own package and compiled
        // together with the controller.
        Path servlet = Files.createDirectories(tmp.resolve("form/jakarta/servlet/http"));
        Files.writeString(servlet.resolve("HttpServletRequest.java"), "package jakarta.servlet.http; public interface HttpServletRequest {}\n");
        Files.writeString(src.resolve("PageController.java"), "package sample;\n"
                + "import org.springframework.web.bind.annotation.*;\n"
                + "@RestController public class PageController {\n"
                + "  public enum Color { RED, BLUE }\n"
                + "  @GetMapping(\"/page\") public String page(Color color, org.springframework.ui.Model model,\n"
                + "      jakarta.servlet.http.HttpServletRequest request) { return null; }\n}\n");
        Path classes = Files.createDirectories(tmp.resolve("form-classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                "-d", classes.toString(), src.resolve("PageController.java").toString(), servlet.resolve("HttpServletRequest.java").toString()));
        // Only class mode is checked here. An enum, a Model and a servlet request parameter must
        // not produce a formBody.
        assertNull(api(scan("-i", classes.toString()), "GET", "/page").get("formBody"));
    }

    @Test
    void sourceAndInputTogetherAreRejected() throws Exception {
        // main runs in a child JVM on the same class path so that its exit code can be read.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ApiScannerMain.class.getName(),
                "-s", SOURCE, "-i", CLASSES, "-o", tmp.resolve("none.json").toString())
                .redirectErrorStream(true).start();
        // Standard error is merged into this stream, and it is read to the end before waitFor, so
        // the message is found whichever stream it was written to.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertTrue(output.contains("Options --input and --source are mutually exclusive"), output);
        // No output file may be written when the options conflict.
        assertFalse(tmp.resolve("none.json").toFile().exists());
    }
}

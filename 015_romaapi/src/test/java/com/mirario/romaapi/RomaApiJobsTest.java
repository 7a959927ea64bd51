/*
 * Drives the application end to end through MockMvc against its real database and Redis. One
 * sign-in as admin in signIn stores a bearer header that every later JSON call reuses. This works
 * because the per-class lifecycle lets that setup run on the same instance the tests use. Most
 * tests save a record through a JSON POST endpoint, find it again by its code in the matching list
 * endpoint, then read its detail, run it through a service bean or delete it. Codes carry the
 * per-run suffix u, so rows left by earlier runs do not match the ones a test looks for.
 */
package com.mirario.romaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirario.romaapi.service.DbApiService;
import com.mirario.romaapi.service.PageService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/** Runs the jobs against the application with its MariaDB database and Redis (see application.properties). */
@SpringBootTest(properties = "upload.path=${java.io.tmpdir}/romaapi-test-upload")
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RomaApiJobsTest {

    @Autowired MockMvc mvc;
    /**
     * Read directly to get the captcha code stored under each captcha token, and to check the sign
     * key that login writes and logout removes.
     */
    @Autowired StringRedisTemplate redis;
    /**
     * Called directly, not over HTTP, to run saved SQL definitions by code and inspect the map
     * they return.
     */
    @Autowired DbApiService dbApiService;
    @Autowired PageService pageService;

    final ObjectMapper json = new ObjectMapper();
    /**
     * Suffix from the nanosecond clock; each test puts its own letter in front, such as p for
     * pages and m for the menu page, so codes differ between tests and between runs.
     */
    final String u = "t" + System.nanoTime();
    /**
     * Holds "Bearer " plus the admin's login token; it is set once before any test and shared by
     * all of them.
     */
    String bearer;

    @BeforeAll
    void signIn() throws Exception {
        // Passing null as wrongCode makes login use the real captcha code; if the status is not
        // "0", data fails and so does every test of the class.
        bearer = "Bearer " + data(login("admin", "admin123", null)).get("loginToken");
    }

    /**
     * Parses the body as a JSON object whatever the HTTP status, so failures are checked through
     * the status field of the body, not the response code.
     */
    Map<String, Object> send(RequestBuilder request) throws Exception {
        return json.readValue(mvc.perform(request).andReturn().getResponse().getContentAsString(), Map.class);
    }

    Map<String, Object> call(String url, String body) throws Exception {
        // Every call through here sends the admin bearer header; requests that need no token or
        // another token use send directly.
        return send(post(url).contentType(MediaType.APPLICATION_JSON).header("Authorization", bearer).content(body));
    }

    static Map<String, Object> data(Map<String, Object> response) {
        // Status "0" is the only value treated as success; the whole response is the failure
        // message, so a refused call shows its msg.
        assertEquals("0", response.get("status"), response.toString());
        // Unchecked cast; a response without a data field yields null here.
        return (Map<String, Object>) response.get("data");
    }

    /** Gets a captcha, then logs in with its code (or with wrongCode when given). */
    Map<String, Object> login(String name, String password, String wrongCode) throws Exception {
        // A fresh captcha is fetched for every login, and its token is the Redis key under which
        // the expected code is stored.
        String token = (String) data(send(post("/login/verifyCode"))).get("captchaToken");
        String code = wrongCode != null ? wrongCode : redis.opsForValue().get(token);
        // Credentials, code and captcha token go as form parameters rather than JSON, and no
        // bearer header is sent.
        return send(post("/api/login").param("api_name", name).param("api_password", password)
                .param("api_captcha", code).param("captchaToken", token));
    }

    /** Finds the row with the given code on the first page of a managed list. */
    Map<String, Object> row(String listUrl, String key, String code) throws Exception {
        // Posts an empty JSON object so the list uses its default paging; a row beyond the first
        // page is not found, and orElseThrow fails the test.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data(call(listUrl, "{}")).get("rows");
        return rows.stream().filter(r -> code.equals(r.get(key))).findFirst().orElseThrow();
    }

    @Test
    void captchaLoginUserInfoAndLogout() throws Exception {
        Map<String, Object> captcha = data(send(post("/login/verifyCode")));
        assertTrue(captcha.get("captchaImg").toString().startsWith("data:image/png;base64,"));
        String token = (String) data(login("admin", "admin123", null)).get("loginToken");
        // A successful login stores "1" in Redis under JWT_SIGN_ followed by the token.
        assertEquals("1", redis.opsForValue().get("JWT_SIGN_" + token));
        String auth = "Bearer " + token;
        assertEquals("admin", data(send(post("/api/userInfo").header("Authorization", auth))).get("userName"));
        // Logout answers status 50000 rather than "0", so its body is read directly instead of
        // through data.
        assertEquals("50000", send(post("/api/logout").header("Authorization", auth)).get("status"));
        // After logout the sign key is gone, and userInfo with the same token still answers status
        // "0" but with an empty data map.
        assertFalse(redis.hasKey("JWT_SIGN_" + token));
        assertTrue(data(send(post("/api/userInfo").header("Authorization", auth))).isEmpty());
    }

    @Test
    void loginRefusesWrongCaptchaEmptyNameAndWrongPassword() throws Exception {
        // With a wrong code the same message comes back whether the password is right or wrong, so
        // the code is checked before the credentials.
        assertEquals("验证码错误", login("admin", "admin123", "wrong").get("msg"));
        assertEquals("验证码错误", login("admin", "nope", "wrong").get("msg"));
        // An empty name passes the captcha but fails with status 500 and the same message as a
        // wrong password.
        Map<String, Object> empty = login("", "admin123", null);
        assertEquals("500", empty.get("status"));
        assertEquals("账号或密码错误", empty.get("msg"));
        assertEquals("账号或密码错误", login("admin", "nope", null).get("msg"));
    }

    @Test
    void pagesSaveListDetailAndPageJsonByCode() throws Exception {
        // Saving without an id creates the page; page_json is sent as a JSON string, not as a
        // nested object.
        data(call("/api/pageSave", "{\"page_code\":\"p" + u + "\",\"page_name\":\"Page\",\"page_json\":\"{}\"}"));
        Object id = row("/api/pageManageList", "page_code", "p" + u).get("id");
        // This save carries the found id and so updates the row; its escaped page_json decodes to
        // {"type":"page"}, which getPageJsonByCode later returns as is.
        data(call("/api/pageSave", "{\"id\":\"" + id + "\",\"page_code\":\"p" + u + "\",\"page_name\":\"Page\",\"page_json\":\"{\\\"type\\\":\\\"page\\\"}\"}"));
        assertEquals("Page", data(call("/api/pageDetail", "{\"id\":\"" + id + "\"}")).get("page_name"));
        // pageList labels each option as code, slash, name.
        assertTrue(data(call("/api/pageList", "")).get("options").toString().contains("p" + u + " / Page"));
        assertEquals("{\"type\":\"page\"}", pageService.getPageJsonByCode("p" + u).get("page_json"));
        // An unknown code yields a map holding sysErrorCode instead of an exception.
        assertTrue(pageService.getPageJsonByCode("none" + u).containsKey("sysErrorCode"));
    }

    @Test
    void permissionsTreeDetailMenuAndDelete() throws Exception {
        data(call("/api/pageSave", "{\"page_code\":\"m" + u + "\",\"page_name\":\"Menu page\",\"page_json\":\"{}\"}"));
        Object pageId = row("/api/pageManageList", "page_code", "m" + u).get("id");
        // With is_dir 1 the entry is a directory with no page. The is_dir 2 entry below is a child
        // tied to the directory by parent_id and to the page by page_id.
        data(call("/api/addPermissions", "{\"object_type\":\"page\",\"is_dir\":\"1\",\"menu_name\":\"d" + u + "\"}"));
        // The new directory is picked from the top level of the options by its unique menu_name.
        Map<String, Object> dir = ((List<Map<String, Object>>) data(call("/api/permissionList", "")).get("options")).stream()
                .filter(p -> ("d" + u).equals(p.get("menu_name"))).findFirst().orElseThrow();
        data(call("/api/addPermissions", "{\"object_type\":\"page\",\"is_dir\":\"2\",\"permissions_icon\":\"i\",\"is_visible\":\"1\",\"menu_name\":\"c"
                + u + "\",\"parent_id\":\"" + dir.get("id") + "\",\"page_id\":\"" + pageId + "\"}"));
        String tree = data(call("/api/selectPermissionList", "")).toString();
        // The child's permission path is built from the linked page's code, as /page/ followed by
        // that code.
        assertTrue(tree.contains("permission_path=/page/m" + u), tree);
        // Children are nested under their parent in the options; this directory has one child, so
        // the first is taken.
        Map<String, Object> child = ((List<Map<String, Object>>) ((List<Map<String, Object>>) data(call("/api/permissionList", "")).get("options"))
                .stream().filter(p -> p.get("id").equals(dir.get("id"))).findFirst().orElseThrow().get("children")).get(0);
        // is_dir was sent as the string "2" but comes back as the number 2.
        assertEquals(2, data(call("/api/permissionDetailed", "{\"id\":\"" + child.get("id") + "\"}")).get("is_dir"));
        assertTrue(pageService.menu().toString().contains("schemaApi=/page/m" + u));

        // Status 51000 refuses deleting the directory while it has a child, and deleting the page
        // while a permission links it.
        assertEquals("51000", call("/api/deletePermission", "{\"id\":\"" + dir.get("id") + "\"}").get("status"));
        assertEquals("51000", call("/api/deleteBasic", "{\"id\":\"" + pageId + "\",\"action\":\"page\"}").get("status"));
        // Deleting in the order child, directory, page succeeds and removes everything this test
        // created.
        data(call("/api/deletePermission", "{\"id\":\"" + child.get("id") + "\"}"));
        data(call("/api/deletePermission", "{\"id\":\"" + dir.get("id") + "\"}"));
        data(call("/api/deleteBasic", "{\"id\":\"" + pageId + "\",\"action\":\"page\"}"));
    }

    @Test
    void datasourcesSaveListAndDeleteOnlyWhenUnused() throws Exception {
        // The datasource points at the same MariaDB database the application uses.
        data(call("/api/saveDatasource", "{\"datasource_code\":\"ds" + u + "\",\"datasource_url\":\"jdbc:mariadb://127.0.0.1:3306/romaapi\","
                + "\"datasource_username\":\"romaapi\",\"datasource_password\":\"romaapi\"}"));
        Object id = row("/api/datasourceManageList", "datasource_code", "ds" + u).get("id");
        assertTrue(data(call("/api/datasource", "")).toString().contains("ds" + u));
        // is_list 2 makes the query return a single row as a map from column to value, so the
        // alias one maps to 1.
        data(call("/api/sqlSave", "{\"sql_code\":\"q" + u + "\",\"sql_name\":\"n\",\"sql_string\":\"SELECT 1 AS one\",\"sql_type\":\"query\","
                + "\"is_list\":\"2\",\"datasource_code\":\"ds" + u + "\"}"));
        assertEquals(1, dbApiService.transferSql("q" + u, Map.of()).get("one"));
        String del = "{\"id\":\"" + id + "\",\"datasource_code\":\"ds" + u + "\"}";
        // Deletion is refused with this message while a saved SQL names the datasource; once that
        // SQL row is deleted, the same request succeeds.
        assertEquals("此数据被Sql使用中,无法删除", call("/api/deleteDatasource", del).get("msg"));
        data(call("/api/deleteBasic", "{\"id\":\"" + row("/api/sqlManageList", "sql_code", "q" + u).get("id") + "\",\"action\":\"sql\"}"));
        data(call("/api/deleteDatasource", del));
    }

    @Test
    void sqlDefinitionsSaveListDetailAndRunThroughDbApiService() throws Exception {
        data(call("/api/apiSave", "{\"api_code\":\"a" + u + "\",\"api_name\":\"Api\"}"));
        // datasource_code is left empty; the statement reads api_details, where the API saved just
        // before lives, through the named parameter dbp_code.
        data(call("/api/sqlSave", "{\"sql_code\":\"s" + u + "\",\"sql_name\":\"List\",\"sql_type\":\"query\",\"is_list\":\"1\",\"datasource_code\":\"\","
                + "\"sql_string\":\"SELECT api_code FROM api_details WHERE api_code = :dbp_code\"}"));
        data(call("/api/sqlSave", "{\"sql_code\":\"u" + u + "\",\"sql_name\":\"Upd\",\"sql_type\":\"update\",\"datasource_code\":\"\","
                + "\"sql_string\":\"UPDATE api_details SET api_description = :dbp_desc WHERE api_code = :dbp_code\"}"));
        Map<String, Object> saved = row("/api/sqlManageList", "sql_code", "s" + u);
        // created_user is filled from the signed-in account, admin here.
        assertEquals("admin", saved.get("created_user"));
        assertEquals("List", data(call("/api/sqlDetailed", "{\"id\":\"" + saved.get("id") + "\"}")).get("sql_name"));
        assertTrue(data(call("/api/sqlList", "")).toString().contains("s" + u + " / List"));

        // With is_list 1 the result is a map carrying a count; page 1 and perPage 0 both still
        // give count 1 for the one matching API.
        Map<String, Object> found = dbApiService.transferSql("s" + u, Map.of("dbp_code", "a" + u, "page", "1"));
        assertEquals(1, found.get("count"));
        assertEquals(1, dbApiService.transferSql("s" + u, Map.of("dbp_code", "a" + u, "perPage", "0")).get("count"));
        // A successful update returns an empty map; the change is confirmed through the API list.
        assertTrue(dbApiService.transferSql("u" + u, Map.of("dbp_code", "a" + u, "dbp_desc", "changed")).isEmpty());
        assertEquals("changed", row("/api/apiManageList", "api_code", "a" + u).get("api_description"));
        // An update that matches no row, and an unknown SQL code, both yield a map with
        // sysErrorCode.
        assertTrue(dbApiService.transferSql("u" + u, Map.of("dbp_code", "none", "dbp_desc", "x")).containsKey("sysErrorCode"));
        assertTrue(dbApiService.transferSql("none" + u, Map.of()).containsKey("sysErrorCode"));
    }

    @Test
    void apisAndItemsSaveListDetailAndDeleteBasic() throws Exception {
        // APIs and items share the endpoint pattern of kind plus Save, ManageList, Detailed and
        // List. The same code k plus u serves both because each kind is saved and looked up
        // separately.
        for (String kind : new String[] {"api", "item"}) {
            data(call("/api/" + kind + "Save", "{\"" + kind + "_code\":\"k" + u + "\",\"" + kind + "_name\":\"Name\"}"));
            Object id = row("/api/" + kind + "ManageList", kind + "_code", "k" + u).get("id");
            assertEquals("Name", data(call("/api/" + kind + "Detailed", "{\"id\":\"" + id + "\"}")).get(kind + "_name"));
            assertTrue(data(call("/api/" + kind + "List", "")).toString().contains("k" + u + " / Name"));
            data(call("/api/deleteBasic", "{\"id\":\"" + id + "\",\"action\":\"" + kind + "\"}"));
            // After deleteBasic, the detail call for the removed id answers status 500.
            assertEquals("500", call("/api/" + kind + "Detailed", "{\"id\":\"" + id + "\"}").get("status"));
        }
    }

    @Test
    void jsonWithCharsetIsReadAndListWithPerPageZeroAnswers() throws Exception {
        // Sent without call so the content type can carry a charset parameter; the body must still
        // be read as JSON.
        data(send(post("/api/apiSave").contentType("application/json;charset=UTF-8").header("Authorization", bearer)
                .content("{\"api_code\":\"c" + u + "\",\"api_name\":\"Charset\"}")));
        assertEquals("Charset", row("/api/apiManageList", "api_code", "c" + u).get("api_name"));
        // perPage 0 still returns rows rather than an empty page.
        assertTrue(((List<?>) data(call("/api/apiManageList", "{\"perPage\":\"0\"}")).get("rows")).size() > 0);
    }

    @Test
    void rolesSaveWithPermissionsListAndDetail() throws Exception {
        // Duplicate ids are dropped on save, keeping first-seen order: 7,8,7 is stored as 7,8.
        data(call("/api/roleSave", "{\"role_name\":\"r" + u + "\",\"is_enable\":\"1\",\"permission_info\":\"7,8,7\"}"));
        // The new role is searched for among the first 50 rows of roleList.
        Object id = ((List<Map<String, Object>>) data(call("/api/roleList", "{\"perPage\":\"50\"}")).get("rows")).stream()
                .filter(r -> ("r" + u).equals(r.get("role_name"))).findFirst().orElseThrow().get("id");
        assertEquals("7,8", data(call("/api/roleDetailed", "{\"id\":\"" + id + "\"}")).get("permission_info"));
        // Saving again with the id replaces the whole permission list with 9.
        data(call("/api/roleSave", "{\"id\":\"" + id + "\",\"role_name\":\"r" + u + "\",\"is_enable\":\"1\",\"permission_info\":\"9\"}"));
        assertEquals("9", data(call("/api/roleDetailed", "{\"id\":\"" + id + "\"}")).get("permission_info"));
        assertTrue(data(call("/api/optionRoleList", "")).toString().contains("r" + u));
        // A non-numeric id in permission_info makes the save fail with status 500.
        assertEquals("500", call("/api/roleSave", "{\"role_name\":\"x" + u + "\",\"is_enable\":\"1\",\"permission_info\":\"1,x\"}").get("status"));
    }

    @Test
    void usersSaveListDetailAndNewUserLogsIn() throws Exception {
        // user_role is deduplicated the same way: 3,4,3 becomes 3,4.
        data(call("/api/userSave", "{\"admin_name\":\"n" + u + "\",\"admin_password\":\"pw\",\"is_enable\":\"1\",\"user_role\":\"3,4,3\"}"));
        Object id = row("/api/userManageList", "admin_name", "n" + u).get("id");
        assertEquals("3,4", data(call("/api/userDetailById", "{\"id\":\"" + id + "\"}")).get("user_role"));
        assertTrue(data(login("n" + u, "pw", null)).containsKey("loginToken"));
        // This save sends the id with is_enable 0 and no password or roles. Afterwards user_role
        // reads as an empty string and the same login is refused.
        data(call("/api/userSave", "{\"id\":\"" + id + "\",\"admin_name\":\"n" + u + "\",\"is_enable\":\"0\"}"));
        assertEquals("", data(call("/api/userDetailById", "{\"id\":\"" + id + "\"}")).get("user_role"));
        assertEquals("账号或密码错误", login("n" + u, "pw", null).get("msg"));
    }

    @Test
    void uploadStoresTheFile() throws Exception {
        // Uploaded without the bearer header; value holds a file path whose content is the
        // uploaded bytes.
        Map<String, Object> ok = data(send(multipart("/api/uploadSave").file(new MockMultipartFile("file", "a.txt", "text/plain", "hi".getBytes()))));
        assertEquals("hi", Files.readString(Path.of(ok.get("value").toString())));
        // An empty file yields status "0" with an empty data map.
        assertTrue(data(send(multipart("/api/uploadSave").file(new MockMultipartFile("file", "e.txt", "text/plain", new byte[0])))).isEmpty());
    }
}

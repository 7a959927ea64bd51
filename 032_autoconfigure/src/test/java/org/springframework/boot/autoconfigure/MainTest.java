/*
 * Tests a code generator that takes an output root, JDBC driver, URL, user, password, package path
 * and table name. It writes a Maven skeleton plus entity, DAO, form and REST controllers and a JSP
 * for the table. `createTable` recreates `codegen_item` once for the class in the database named
 * by the `codegen.*` system properties. Generated files land in a JUnit temporary directory and
 * are checked as text for expected snippets.
 */
package org.springframework.boot.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs the MySQL/MariaDB database named by the codegen.* properties (see the pom). */
class MainTest {

    static final String DRIVER = "com.mysql.cj.jdbc.Driver";
    /**
     * A `-Dcodegen.url` system property points the tests at another database; otherwise this local
     * default is used.
     */
    static final String URL = System.getProperty("codegen.url", "jdbc:mysql://127.0.0.1:3306/codegen");
    static final String USER = System.getProperty("codegen.user", "codegen");
    static final String PASSWORD = System.getProperty("codegen.password", "codegen");

    /**
     * A non-static field, so each test gets its own empty directory and `run()` starts from
     * nothing.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void createTable() throws Exception {
        try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = con.createStatement()) {
            st.execute("DROP TABLE IF EXISTS codegen_item");
            // The columns cover INT, VARCHAR and DATE and two snake_case names, which the
            // generated entity turns into `Integer`, `String`, `java.util.Date` and camel case
            // (`codegen_item` to `CodegenItem`, `item_name` to `itemName`).
            st.execute("CREATE TABLE codegen_item (id INT PRIMARY KEY, item_name VARCHAR(40), created_on DATE)");
        }
    }

    String run(String table) {
        // Ends in `/` because callers append relative file paths to it directly.
        String path = dir.resolve("shop") + "/";
        // `sales` becomes a package segment, as in `com/model/sales`.
        Main.main(new String[] {path, DRIVER, URL, USER, PASSWORD, "sales", table});
        return path;
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    @Test
    void writesSkeletonThenEntityDaoControllersAndJspForATable() throws IOException {
        String root = run("codegen_item");
        assertTrue(read(root + "pom.xml").contains("<artifactId>shop</artifactId>"));
        // The generated `HibernateUtil` embeds the JDBC URL it was run with.
        assertTrue(read(root + "src/main/java/model/HibernateUtil.java").contains(URL));
        String entity = read(root + "src/main/java/com/model/sales/CodegenItem.java");
        assertTrue(entity.contains("@Table(name = \"codegen_item\")"));
        assertTrue(entity.contains("private Integer id;"));
        assertTrue(entity.contains("private String itemName;"));
        assertTrue(entity.contains("@Temporal(TemporalType.DATE)\nprivate java.util.Date createdOn;"));
        assertTrue(read(root + "src/main/java/com/dao/sales/DaoImpCodegenItem.java").contains("implements DaoCodegenItem"));
        assertTrue(read(root + "src/main/java/com/controller/form/sales/CodegenItemController.java").contains("\"sales/CodegenItem\""));
        assertTrue(read(root + "src/main/java/com/controller/rest/sales/CodegenItemRestController.java")
                .contains("@RequestMapping(\"api/sales/CodegenItem\")"));
        assertTrue(read(root + "src/main/webapp/WEB-INF/jsp/sales/CodegenItem.jsp").contains("name='itemName'"));

        // a second run keeps what is already there
        Files.write(Paths.get(root + "src/main/java/com/model/sales/CodegenItem.java"), "edited".getBytes());
        run("codegen_item");
        assertEquals("edited", read(root + "src/main/java/com/model/sales/CodegenItem.java"));
    }

    @Test
    void nestedPackageGetsNestedControllerFolders() throws IOException {
        String root = dir.resolve("nest") + "/";
        // A package path with a slash, `sales/east`, gives nested folders and the dotted package
        // `sales.east`.
        Main.main(new String[] {root, DRIVER, URL, USER, PASSWORD, "sales/east", "codegen_item"});
        assertTrue(read(root + "src/main/java/com/controller/form/sales/east/CodegenItemController.java")
                .contains("package com.controller.form.sales.east;"));
        assertTrue(read(root + "src/main/java/com/controller/rest/sales/east/CodegenItemRestController.java")
                .contains("import com.model.sales.east.CodegenItem;"));
    }

    @Test
    void unknownTableShowsTheDatabaseErrorInADialogAndWritesNoEntity() {
        // The generator reports the database error in a dialog, which cannot open in a headless
        // test JVM; the `HeadlessException` shows that path was taken.
        assertThrows(HeadlessException.class, () -> run("codegen_no_such_table"));
        // Nothing is written for the missing table's entity.
        assertFalse(Files.exists(dir.resolve("shop/src/main/java/com/model/sales/CodegenNoSuchTable.java")));
    }
}

/*
 * Generates a JPA entity class for one table from the result-set metadata of SELECT * FROM it.
 * Each column becomes a field named by getVarName, typed by getVarType and annotated with @Column
 * using the raw column name. The first column also gets @Id, the class is named by
 * CreateJspFile.getClassName, and a toString that prints the fields as JSON-like text is appended.
 * Database errors appear in a Swing dialog, and an existing source file is not overwritten.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;

import javax.swing.JOptionPane;

class CreateModel {

    static String[] th;
    static String[] td;

    public CreateModel(String path, String packName, String tabName, String dbName, String uid, String pass, String jdbcdriver) {
        packName = packName.toLowerCase();
        String fileName = CreateJspFile.getClassName(tabName);
        String filePath = path + "src/main/java/com/model/" + packName;
        File file = new File(filePath);

        int cols = 0;
        // If the query fails before any column is read, cols stays 0, and these empty arrays make
        // the loops below do nothing.
        String[] colName = new String[cols], colType = new String[cols], varName = new String[cols];
        long colSize[];
        colSize = new long[cols];
        if (!file.exists()) {
            // mkdir creates only the last level; the mkdirs call further down creates the full
            // path.
            file.mkdir();
        }
        DB db = new DB(dbName, uid, pass, jdbcdriver);
        try {

            String sql = "SELECT * FROM " + tabName;
            db.getCon(sql);
            db.rs = db.ps.executeQuery();
            ResultSetMetaData md = db.rs.getMetaData();
            cols = md.getColumnCount();
            colName = new String[cols];
            colType = new String[cols];
            varName = new String[cols];
            colSize = new long[cols];
            for (int i = 1; i <= cols; i++) {
                colName[i - 1] = md.getColumnName(i);
                varName[i - 1] = getVarName(colName[i - 1]);
                colType[i - 1] = getVarType(md.getColumnTypeName(i));
                colSize[i - 1] = md.getColumnDisplaySize(i);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
        db.close();
        String modelDate = "package com.model." + packName.replace("/", ".") + ";\n"
                + "import javax.persistence.Column;\n"
                + "import javax.persistence.Entity;\n"
                + "import javax.persistence.Id;\n"
                + "import javax.persistence.Table;\n"
                + "\n"
                + "@Entity\n"
                + "@Table(name = \"" + tabName.toLowerCase() + "\")\n"
                + "public class " + fileName + " implements java.io.Serializable{\n"
                + "  @Id \n";

        // @Id was emitted once before this loop, so it attaches to the first column's field. For
        // example, column USER_ID of type INT becomes @Column(name = "USER_ID") private Integer
        // userId;.
        for (int i = 1; i <= cols; i++) {
            modelDate = modelDate + "  @Column(name = \"" + colName[i - 1] + "\")\n"
                    + "  " + colType[i - 1] + varName[i - 1] + ";\n";
        }
        modelDate = modelDate + "\n"
                + "  @Override\n"
                + "    public String toString() {\n"
                + "return \"\\n{";
        for (int k = 0; k < varName.length; k++) {
            modelDate = modelDate + "\\\"" + varName[k] + "\\\": \\\"\"+" + varName[k] + "+\"\\\",";
        }
        // Removes the comma after the last field; with no columns it removes the opening brace
        // instead.
        modelDate = modelDate.substring(0, modelDate.length() - 1);
        modelDate = modelDate + "}\";\n"
                + "}\n"
                + "}";

        try {
            // Every dot in the whole path is removed, including any in path itself. Then
            // backslashes become slashes and each "//" becomes "/".
            String location = filePath.replace(".", "");
            location = location.replace("\\", "/");
            location = location.replace("//", "/");
            file = new File(location);
            try {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception ex) {
            }

            location = location + "/" + fileName + ".java";
            file = new File(location);
            // An existing entity source is kept, though the database has already been read by this
            // point.
            if (file.exists()) {
                return;
            }
            System.out.println(location);
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(location), StandardCharsets.UTF_8);
            try {
                System.out.println(modelDate);
                for (int i = 0; i < modelDate.length(); i++) {
                    out.write(modelDate.charAt(i));
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, e.getMessage());
            }
            out.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static String getVarType(String temp) {
        if (temp.equalsIgnoreCase("BIGINT")) {
            return "private Long ";
        } else if (temp.equalsIgnoreCase("INT")) {
            return "private Integer ";
        } else if (temp.equalsIgnoreCase("VARCHAR")) {
            return "private String ";
        } else if (temp.equalsIgnoreCase("DATETIME")) {
            return "@Temporal(TemporalType.TIMESTAMP)\nprivate java.util.Date ";
        } else if (temp.equalsIgnoreCase("DATE")) {
            return "@Temporal(TemporalType.DATE)\nprivate java.util.Date ";
        } else if (temp.equalsIgnoreCase("DOUBLE")) {
            return "private Double ";
        } else if (temp.equalsIgnoreCase("FLOAT")) {
            return "private Float ";
        }
        return "private String ";
    }

    /**
     * Builds the camel-case field name: an underscore followed by a character is dropped and that
     * character upper-cased, and everything else is lower-cased, so "ORDER_DATE" gives
     * "orderDate". Unlike getClassName, a leading underscore is handled too, so "_id" gives "Id".
     */
    public static String getVarName(String temp) {
        String colName = "";
        String lable = "";
        for (int j = 0; j < temp.length(); j++) {
            char c = temp.charAt(j);
            if (c == '_' && j + 1 < temp.length()) {
                j++;
                c = temp.charAt(j);
                colName = colName + String.valueOf(c).toUpperCase();
                lable = lable + " " + String.valueOf(c).toUpperCase();
            } else {
                colName = colName + String.valueOf(c).toLowerCase();
                if (j == 0) {
                    lable = lable + String.valueOf(c).toUpperCase();
                } else {
                    lable = lable + String.valueOf(c).toLowerCase();
                }
            }
        }
        return colName;
    }
}

/*
 * Generates the source of a Spring MVC controller for one table. The class name comes from
 * getClassName, and its single GET handler maps the URL packName/ClassName and returns that same
 * string as the view name. The file goes under src/main/java/com/controller/form/ plus the
 * lower-cased packName, and an existing file is left untouched.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;

class CreateController {

    public CreateController(String path, String packName, String tabName) {
        String controllerName = CreateJspFile.getClassName(tabName);
        // For packName "shop" and table "user_info" this is "shop/UserInfo", which serves both as
        // the request path and as the returned view name.
        String url = packName + "/" + controllerName;
        tabName = CreateJspFile.getClassName(tabName);

        String write = "\n"
                + "package com.controller.form." + packName.replace("/", ".").toLowerCase() + ";\n"
                + "\n"
                + "import org.springframework.context.annotation.ComponentScan;\n"
                + "import org.springframework.stereotype.Controller;\n"
                + "import org.springframework.web.bind.annotation.RequestMapping;\n"
                + "import org.springframework.web.bind.annotation.RequestMethod;"
                + "@Controller\n"
                + "@ComponentScan\n"
                + "public class " + controllerName + "Controller {\n"
                + "\n"
                + "    @RequestMapping(value = \"" + url + "\", method = RequestMethod.GET)\n"
                + "    public String doGet() {\n"
                + "        return \"" + url + "\";\n"
                + "    } \n"
                + "\n"
                + "}";

        File file = new File(path + "src/main/java/com/controller/form/" + packName.toLowerCase());
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path + "src/main/java/com/controller/form/" + packName.toLowerCase() + "/" + controllerName + "Controller.java");
            // Returning here keeps an already generated controller from being overwritten.
            if (file.exists()) {
                return;
            }
            ConfigureFiles.writeUtf8(file, write);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}

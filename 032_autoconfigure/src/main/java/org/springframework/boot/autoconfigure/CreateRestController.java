/*
 * Generates a Spring REST controller for one table, mapped at api/<packName>/<ClassName>, the URL
 * the generated JSP page calls to list, save, update and delete records. Each handler reads the
 * Authorization header and delegates to an autowired <ClassName>Service from com.service.<pack>,
 * passing the header on to save, update and delete. The file goes under
 * src/main/java/com/controller/rest/ plus the lower-cased packName and is skipped when it already
 * exists. Any exception during writing is swallowed.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;

class CreateRestController {

    CreateRestController(String path, String packName, String tabName) {
        String className = CreateJspFile.getClassName(tabName);
        // The package and imports use the lower-cased, dotted packName, while @RequestMapping
        // keeps packName exactly as passed, so the URLs match the JSP's when both get the same
        // value. The update handler binds the id path variable as long and the delete handler as
        // String, so Spring rejects a non-numeric id only for PUT.
        String write
                = "package com.controller.rest." + packName.replace("/", ".").toLowerCase() + ";\n"
                + "\n"
                + "\n"
                + "import com.model." + packName.replace("/", ".").toLowerCase() + "." + className + ";\n"
                + "import com.service." + packName.replace("/", ".").toLowerCase() + "." + className + "Service;\n"
                + "import java.io.IOException;\n"
                + "import org.springframework.beans.factory.annotation.Autowired;\n"
                + "import org.springframework.web.bind.annotation.CrossOrigin;\n"
                + "import org.springframework.web.bind.annotation.RequestBody;\n"
                + "import org.springframework.web.bind.annotation.RequestMapping;\n"
                + "import org.springframework.web.bind.annotation.GetMapping;\n"
                + "import org.springframework.web.bind.annotation.PostMapping;\n"
                + "import org.springframework.web.bind.annotation.PutMapping;\n"
                + "import org.springframework.web.bind.annotation.DeleteMapping;\n"
                + "import org.springframework.web.bind.annotation.RestController;\n"
                + "import org.springframework.web.bind.annotation.PathVariable;\n"
                + "import org.springframework.web.bind.annotation.RequestHeader;\n"
                + "\n"
                + "@RestController\n"
                + "@RequestMapping(\"api/" + packName + "/" + className + "\")\n"
                + "@CrossOrigin\n"
                + "public class " + className + "RestController {\n"
                + "\n"
                + "    @Autowired\n"
                + "    " + className + "Service service;\n"
                + "\n"
                + "    @GetMapping\n"
                + "    public Object index(@RequestHeader(value = \"Authorization\") String Authorization) {\n"
                + "\n"
                + "        return service.getAll();\n"
                + "    }\n"
                + "\n"
                + "    @PostMapping\n"
                + "    public Object doSave(@RequestBody " + className + " obj, @RequestHeader(value = \"Authorization\") String Authorization) throws IOException {\n"
                + "        return service.save(obj, Authorization);\n"
                + "    }\n"
                + "\n"
                + "    @PutMapping(\"/{id}\")\n"
                + "    public Object doUpdate(@RequestBody " + className + " obj, @PathVariable long id, @RequestHeader(value = \"Authorization\") String Authorization) throws IOException {\n"
                + "        return service.update(obj,id,Authorization);\n"
                + "    }\n"
                + "\n"
                + "    @DeleteMapping(\"/{id}\")\n"
                + "    public Object doDelete(@PathVariable String id,@RequestHeader(value = \"Authorization\") String Authorization) {\n"
                + "        return service.delete(id,Authorization);\n"
                + "    }\n"
                + "}\n";

        // path is reassigned to the target directory, so later lines no longer see the project
        // root.
        path = path + "src/main/java/com/controller/rest/" + packName.toLowerCase();
        File file = new File(path);
        try {
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                }
            }
            // The leading slash joins this name to the directory path built above.
            String fileName = "/" + className + "RestController.java";
            file = new File(path + fileName);
            // An existing controller is left untouched, so hand edits survive a rerun.
            if (file.exists()) {
                return;
            }
            ConfigureFiles.writeUtf8(file, write);
        } catch (Exception e) {
        }

    }
}

package org.springframework.boot.autoconfigure;

import java.io.File;

/**
 * Command-line start: writes the project skeleton into the output folder, then for each table its
 * entity, DAO, form controller, REST controller and JSP page. The project is named after the output
 * folder.
 */
public class Main {

    public static void main(String[] args) {
        if (args.length < 7) {
            System.err.println("usage: Main <output folder/> <jdbc driver> <jdbc url> <user> <password> <package> <table>...");
            System.exit(2);
        }
        String path = args[0], driver = args[1], url = args[2], user = args[3], password = args[4], pack = args[5];
        new ConfigureFiles(path, user, password, url, new File(path).getName(), driver);
        for (int i = 6; i < args.length; i++) {
            new CreateModel(path, pack, args[i], url, user, password, driver);
            new CreateDao(path, pack, args[i], url, user, password);
            new CreateController(path, pack, args[i]);
            new CreateRestController(path, pack, args[i]);
            new CreateJspFile(path, pack, args[i], url, user, password, driver);
        }
    }
}

/*
 * Holds package-private JDBC connection constants: the MySQL driver class name, the database URL,
 * the user and the password.
 */
package ecole.server.config;

public class ConfigJdbc {
	static final String DRIVER_CLASSNAME = "com.mysql.jdbc.Driver";
	static final String URL_AFFABLEBEAN = "jdbc:mysql://localhost:3306/dbnotes2";
	static final String USER_AFFABLEBEAN = "root";
	static final String PASSWD_AFFABLEBEAN = "";
}

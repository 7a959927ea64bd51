/*
 * Finds JDBC drivers and opens connections from three sources: drivers on the application class
 * path, isolated drivers loaded through their own class loaders from entries of the
 * jdbc.drivers.isolated system property, and rollback drivers from entries of that property ending
 * in "-rollback". The static initializer fills the shared static lists once, when the class is
 * first used. getConnection tries rollback drivers when asked, then DriverManager drivers, then
 * isolated drivers. loadDriver does a DriverManager-then-isolated lookup and maps failures to
 * SQLState codes.
 */
package com.elverel.jdbc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JDBCDriverManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(JDBCDriverManager.class);
    /**
     * Drivers created by isolated class loaders are stored here and searched directly by
     * getDriverFromIsolatedDrivers, not through DriverManager.
     */
    private static List<Driver> s_isolatedDrivers = new ArrayList<>();

    /**
     * Filled only from "-rollback" directories and read only when getConnection is called with
     * rollback set to true.
     */
    private static List<Driver> s_rollBackDrivers = new ArrayList<>();

    /**
     * Parent of every class loader that getDrivers creates; loadIsolatedDrivers sets it before
     * reading the property, so it exists even when no isolated drivers are configured.
     */
    private static ParentClassLoader s_parentClassLoader = null;

    /**
     * Login timeout in seconds, passed to DriverManager at the start of every getConnection call.
     */
    private static int s_maxLoginWaitingTime = 80;

    private JDBCDriverManager() {}

    static {
        // Class-path drivers load first; loadIsolatedDrivers must still run even with an empty
        // property, because it creates s_parentClassLoader.
        loadInitialDrivers();

        loadIsolatedDrivers();
    }

    private static void loadInitialDrivers() {
        // Uses a ServiceLoader to find and instantiate available JDBC drivers.
        LOGGER.info("Loading drivers from classpath.");
        // The point here is to instantiate the drivers, and the list loadDriversImpl returns is
        // discarded; by the JDBC convention, a driver registers itself with DriverManager when its
        // class loads.
        ServiceLoader<Driver> loadedDrivers = ServiceLoader.load(Driver.class);
        Iterator<Driver> driversIterator = loadedDrivers.iterator();
        loadDriversImpl(driversIterator);
    }

    // Set up the parent class loader and load the drivers listed in the jdbc.drivers.isolated property
    private static void loadIsolatedDrivers() {
        // Optional list of class names separated by ";", handed to ParentClassLoader together with
        // the platform loader and this class's loader; it is null when the variable is unset.
        String classLoadFromSystemClassLoader = System.getenv("tableau.jdbcserver.classLoadFromSystemClassLoader");

        String[] classesList = null;
        if(classLoadFromSystemClassLoader != null) {
            LOGGER.info("classLoadFromSystemClassLoader:  " + classLoadFromSystemClassLoader);
            classesList = classLoadFromSystemClassLoader.split(";");
        }
        s_parentClassLoader = new ParentClassLoader(ClassLoader.getPlatformClassLoader(), JDBCDriverManager.class.getClassLoader(), classesList);

        String jdbcDriverClassPath = System.getProperty("jdbc.drivers.isolated");

        if (jdbcDriverClassPath == null || jdbcDriverClassPath.isEmpty()) {
            return;
        }

        LOGGER.info("Loading isolated drivers from " + jdbcDriverClassPath);
        List<URL> singleJarfileList = new ArrayList<>();

        // Entries are split on the OS path separator. For example, on Linux
        // "/opt/jdbc:/opt/jdbc-rollback:/opt/x.jar" gives two directories and one jar, and only
        // the second directory goes to the rollback list because its name ends in "-rollback".
        // Empty entries, as from "::", are skipped.
        for (String driverStr : jdbcDriverClassPath.split(getClassPathSeparator())) {
            if (!driverStr.isEmpty()) {
                Path driverPath = Paths.get(driverStr);
                // Each directory gets its own class loader from getDrivers, so drivers in
                // different folders load their classes separately.
                if (driverPath.toFile().isDirectory()) {
                    List<URL> fileList = new ArrayList<>();
                    listJars(driverStr, fileList);
                    if (driverStr.endsWith("-rollback")) {
                        loadRollbackDriversFromSubfolder(fileList);
                    } else {
                        loadIsolatedDriversFromSubfolder(fileList);
                    }
                } else {
                    // Any entry that is not an existing directory, including a missing path, is
                    // collected here and loaded after the loop into one shared class loader.
                    try {
                        singleJarfileList.add(driverPath.toUri().toURL());
                    } catch (MalformedURLException e) {
                        LOGGER.error("Add jar fail for: " + driverStr, e);
                    }
                }
            }
        }
        loadIsolatedDriversFromJarList(singleJarfileList);
    }

    /**
     * Returns the drivers the iterator creates. A Throwable from hasNext or next, such as a driver
     * class that fails to load, is logged and counted, and the outer loop resumes iterating. Once
     * 100 failures are counted, the inner loop stops and the drivers collected so far are
     * returned.
     */
    private static List<Driver> loadDriversImpl(Iterator<Driver> driversIterator) {
        final List<Driver> drivers = new ArrayList<Driver>();
        // iterating through the iterator is what causes
        // the driver instances to be created.
        int failure = 0;
        // keep iterating after a failing driver, giving up after 100 failures
        while (true) {
            try {
                while (failure < 100 && driversIterator.hasNext()) {
                    Driver d = driversIterator.next();
                    LOGGER.info("Loaded {} from {}", d.getClass().getName(), getDriverLocation(d));
                    drivers.add(d);
                }
                return drivers;
            } catch (Throwable th) {
                LOGGER.error("Exception while loading drivers.", th);
                failure++;
            }
        }
    }

    /**
     * Gives the URL of the jar or folder the driver class was loaded from, or empty text when
     * there is no code source or when the lookup throws.
     */
    public static String getDriverLocation(Driver d) {
        String location = "";
        try {
            CodeSource cs = d.getClass().getProtectionDomain().getCodeSource();
            if (cs != null) 
            {
                location = cs.getLocation().toString(); 
            }
        } catch (Exception e) {
            //swallow
        }
        return location;
    }

    private static String getClassPathSeparator() {
        // seperator of a JVM is OS dependent
        String pathSeparator = ":";
        // Any os.name whose lower-case form contains "win" selects ";", the Windows path
        // separator; every other system uses ":".
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            pathSeparator = ";";
        }
        return pathSeparator;
    }

    /**
     * Handles the loose jars from the property; they all share one class loader, and drivers whose
     * class name is already in s_isolatedDrivers are dropped.
     */
    static void loadIsolatedDriversFromJarList(List<URL> fileList) {
        if (fileList.isEmpty()) {
            return;
        }
        List<Driver> drivers = getDrivers(fileList);

        // Discard any duplicate drivers enforced internally
        Set<String> loadedDriverNames =
                s_isolatedDrivers.stream().map(driver -> driver.getClass().getName()).collect(Collectors.toSet());
        // The new drivers are compared only with those already stored, so a class name loaded
        // first from an earlier folder wins over a later copy.
        drivers =
                drivers.stream()
                        .filter(driver -> !loadedDriverNames.contains(driver.getClass().getName()))
                        .collect(Collectors.toList());

        s_isolatedDrivers.addAll(drivers);
    }

    static void loadRollbackDriversFromSubfolder(List<URL> fileList) {
        if (fileList.isEmpty()) {
            return;
        }
        List<Driver> drivers = getDrivers(fileList);
        // Discard any duplicate drivers enforced internally
        Set<String> loadedDriverNames =
                s_rollBackDrivers.stream()
                        .map(driver -> driver.getClass().getName())
                        .collect(Collectors.toSet());
        // Same rule as for isolated drivers, but checked against s_rollBackDrivers only, so a
        // class may be present in both lists.
        drivers =
                drivers.stream()
                        .filter(driver -> !loadedDriverNames.contains(driver.getClass().getName()))
                        .collect(Collectors.toList());

        s_rollBackDrivers.addAll(drivers);
    }

    static void loadIsolatedDriversFromSubfolder(List<URL> fileList) {
        if (fileList.isEmpty()) {
            return;
        }
        List<Driver> drivers = getDrivers(fileList);
        // Discard any duplicate drivers enforced internally
        Set<String> loadedDriverNames =
                s_isolatedDrivers.stream()
                        .map(driver -> driver.getClass().getName())
                        .collect(Collectors.toSet());
        drivers =
                drivers.stream()
                        .filter(driver -> !loadedDriverNames.contains(driver.getClass().getName()))
                        .collect(Collectors.toList());

        s_isolatedDrivers.addAll(drivers);
    }

    /**
     * Creates a new URLClassLoader over all the given URLs with s_parentClassLoader as its parent,
     * then lets ServiceLoader find the Driver implementations declared in those jars.
     */
    private static List<Driver> getDrivers(List<URL> fileList) {
        URLClassLoader driverLoader =
                URLClassLoader.newInstance(fileList.toArray(new URL[0]), s_parentClassLoader);
        List<String> jars =
                fileList.stream()
                        .map(URL::toString)
                        .collect(Collectors.toList());
        LOGGER.info("Created classloader for " + String.join(getClassPathSeparator(), jars));
        ServiceLoader<Driver> loadedDrivers = ServiceLoader.load(Driver.class, driverLoader);
        return loadDriversImpl(loadedDrivers.iterator());
    }

    /**
     * Collects every file under a directory, at any depth, whose name ends in ".jar" in any letter
     * case; a path that is not a directory is added as is. Walk and URL errors are logged, and the
     * jars found so far are kept.
     */
    private static void listJars(String driver, List<URL> fileList) {
        Path driverPath = Paths.get(driver);
        if (driverPath.toFile().isDirectory()) {
            try (Stream<Path> walk = Files.walk(driverPath)) {
                walk
                        .filter(
                                t -> {
                                    String fileName = t.toString().toLowerCase();
                                    return fileName.endsWith(".jar");
                                })
                        .forEach(
                                path -> {
                                    try {
                                        fileList.add(path.toUri().toURL());
                                    } catch (MalformedURLException e) {
                                        LOGGER.error("listJars fail:", e);
                                    }
                                });
            } catch (IOException e) {
                LOGGER.error("listJars fail:", e);
            }
        } else {
            try {
                fileList.add(driverPath.toUri().toURL());
            } catch (MalformedURLException e) {
                LOGGER.error("listJars fail:", e);
            }
        }
    }

    // Roll back drivers are only loaded from the system property jdbc.drivers.isolated
    private static Driver getDriverFromRollbackDrivers(String connectString) {
        // Returns the first rollback driver in load order whose acceptsURL is true, logging and
        // skipping any driver that throws; it returns null when none matches.
        for (Driver driver : s_rollBackDrivers) {
            try {
                if (!driver.acceptsURL(connectString)) {
                    continue;
                }
                return driver;
            } catch (SQLException e) {
                LOGGER.error("RollBack driver acceptsURL fail:", e);
            }
        }
        return null;
    }

    /**
     * Returns the first isolated driver that accepts the URL, silently skipping drivers that
     * throw, and it never returns null. While scanning, it remembers the last checked driver whose
     * class name contains "trino". That driver is returned for a "jdbc:presto" URL that nothing
     * accepted; otherwise the method throws SQLState 08001.
     */
    private static Driver getDriverFromIsolatedDrivers(String connectString) throws SQLException {
        Driver trinoDriver = null;
        for (Driver driver : s_isolatedDrivers) {
            try {
                if (driver.getClass().getName().contains("trino")) { trinoDriver = driver; }
                if (!driver.acceptsURL(connectString)) {
                    continue;
                }
                return driver;
            } catch (SQLException e) {
            }
        }
        if (connectString.startsWith("jdbc:presto") && trinoDriver != null)
            return trinoDriver;
        else
            throw new SQLException("No suitable driver", "08001");
    }

    /**
     * @param url a database url of the form {@link Connection}
     * @param info a list of arbitrary tag/value connection
     *            arguments; normally at least a "user" and "password" property should be included
     * @param rollback If true, try to find the requested driver stored in "jdbc.drivers.isolated/*-rollback" folder to establish connection,
     * otherwise, use the current driver loaded.
     * @return a Connection to the URL
     * @exception SQLException if a database access error occurs or the url is {@code null}
     */
    public static Connection getConnection(String url,
            Properties info, boolean rollback) throws SQLException {


        // Sets DriverManager's process-wide login timeout on every call, so a value from
        // setMaxLoginWaitingTime takes effect at the next connection.
        DriverManager.setLoginTimeout(s_maxLoginWaitingTime);

        String driverName;
        String driverVersion;

        // A failed or null rollback connection does not end the call; control falls through to the
        // normal driver search.
        if (rollback){
            Driver rollbackDriver = getDriverFromRollbackDrivers(url);

            if (rollbackDriver != null) {
                String rollbackDriverVersion = Integer.toString(rollbackDriver.getMajorVersion()) + "."+ Integer.toString(rollbackDriver.getMinorVersion());
                LOGGER.info("Trying rollback driver "+ String.valueOf(rollbackDriver.getClass()) + ", driver version: " + rollbackDriverVersion);

                try {
                    Connection c = rollbackDriver.connect(url, info);
                    if (c != null) {
                        LOGGER.info("Connected using driver {" + rollbackDriver.getClass().getName() + "} from rollbackDriver.");
                        return c;
                    }
                } catch (SQLException ex) {
                    LOGGER.error("GetConnection with rollback driver failed: "+ex);
                }
            } else {
                LOGGER.error("Fail to load rollback driver for " + url);
            }
        }

        Enumeration<Driver> drivers = DriverManager.getDrivers();
        SQLException reason = null;

        final String TRINO_PREFIX = "jdbc:trino:";
        final String PRESTO_PREFIX = "jdbc:presto:";

        driverName = "";
        driverVersion = "";
        // Tries each driver that accepts the URL until one returns a connection; driverName and
        // driverVersion end up describing the last accepting driver tried, while reason keeps only
        // the first SQLException.
        while(drivers.hasMoreElements()) {
            Driver d = drivers.nextElement();

            try {

                if(d.acceptsURL(url)) {
                    driverName = d.getClass().getName();
                    driverVersion = Integer.toString(d.getMajorVersion()) + "."+ Integer.toString(d.getMinorVersion());
                    LOGGER.debug("Trying " + String.valueOf(d.getClass()) + " driver from: " + getDriverLocation(d)
                            + ", driver version: " + driverVersion);

                    Connection c = d.connect(url, info);
                    if (c != null) {
                        LOGGER.info("Connected using driver {" + d.getClass().getName() + "} from DriverManager.");
                        return c;
                    }
                }
            } catch (SQLException ex) {
                if (reason == null) {
                    reason = ex;
                }
            }
        }

        // Any SQLException from a DriverManager driver ends the search here, so isolated drivers
        // are tried only when no DriverManager driver threw.
        if (reason != null)
        {
            LOGGER.error("GetConnection failed: "+reason);
           throw new SQLExceptionWithDriverInfo(reason, driverName, driverVersion);
        }

        // No driver recognised URL from DriverManager.
        // Try and find a driver from isolatedDrivers
        Driver isolatedDriver = getDriverFromIsolatedDrivers(url);

        // When no isolated driver matches, the lookup above throws SQLState 08001 and
        // getConnection exits with that exception.
        if (isolatedDriver != null) {
            String isolatedDriverName = isolatedDriver.getClass().getName();
            String isolatedDriverVersion = Integer.toString(isolatedDriver.getMajorVersion()) + "."+ Integer.toString(isolatedDriver.getMinorVersion());
            LOGGER.info("Trying isolated driver"+ String.valueOf(isolatedDriver.getClass()) + ", driver version: " + isolatedDriverVersion);

            try {
                // For trino-jdbc.jar, use "jdbc:trino:" URL instead of "jdbc:presto:" URL
                if (isolatedDriverName.contains("trino") && url.startsWith(PRESTO_PREFIX))
                    url = url.replaceFirst(PRESTO_PREFIX, TRINO_PREFIX);

                Connection c = isolatedDriver.connect(url, info);
                // A null connection from the isolated driver falls through to the final "No
                // suitable driver found" exception.
                if (c != null) {
                    LOGGER.info("Connected using driver {" + isolatedDriver.getClass().getName() + "} from isolatedDriver.");
                    return c;
                }
            } catch (SQLException ex) {
                LOGGER.error("GetConnection with isolated driver failed: "+ex);

                // The isolated driver's failure is rethrown with its name and version attached,
                // and no other driver is tried.
                throw new SQLExceptionWithDriverInfo(ex, isolatedDriverName, isolatedDriverVersion);
            }
        }

        // if nothing works, throw a sqlexception
        throw new SQLException("No suitable driver found for " + url, "08001");
    }

    /**
     * Resolves a Driver without connecting, first through DriverManager and then through the
     * isolated drivers. On failure it throws SQLState IM003 by default. For a PostgreSQL URL, if
     * some driver accepts a fixed well-formed PostgreSQL URL, the driver is present and the given
     * URL is what failed, so the state becomes 08001 with "The URL is incorrect".
     */
    public static Driver loadDriver(String connectString) throws Exception {
        StubDriver.register();

        try {
            Driver d = DriverManager.getDriver(connectString);
            LOGGER.info("Get driver from DriverManager.");
            return d;
        } catch (SQLException ee) {
            try {
                // Try and find a driver from isolatedDrivers
                Driver d = getDriverFromIsolatedDrivers(connectString);
                LOGGER.info("Get driver from isolatedDrivers.");
                return d;
            } catch (SQLException e) {
                String errorMessage = e.getMessage();
                // The 08001 message from the isolated lookup is replaced with wording that covers
                // both a missing driver and a bad URL.
                if (e.getSQLState().equals("08001")) {
                    errorMessage = "No suitable driver installed, or the URL is incorrect";
                }

                String sqlState = "IM003";

                if (connectString.startsWith("jdbc:postgresql://")) {
                    Driver d = retryLoadPostgresDriver();
                    if (d != null) {
                        errorMessage = "The URL is incorrect";
                        sqlState = "08001";
                    }
                }

                throw new SQLException(errorMessage, sqlState, e.getErrorCode());
            }
        }
    }

    private static Driver retryLoadPostgresDriver(){
        // A fixed URL of valid PostgreSQL shape, used only to ask whether any PostgreSQL driver is
        // available; nothing connects to it.
        String fakeConnectUrl = "jdbc:postgresql://faketest:5432/TestV1";
        return retryLoadDriver(fakeConnectUrl);
    }

    /**
     * Same DriverManager-then-isolated lookup as loadDriver, but it returns null instead of
     * throwing when neither finds a driver.
     */
    private static Driver retryLoadDriver(String connectString){
        try {
            return DriverManager.getDriver(connectString);
        } catch (SQLException ee) {
            try {
                // Try and find a driver from isolatedDrivers
                return getDriverFromIsolatedDrivers(connectString);
            } catch (SQLException e) {
                return null;
            }
        }
    }

    /**
     * Sets the maximum time in seconds that this driver will wait
     * while attempting to connect to a database request.
     *
     * @param maxLoginWaitingTime  an {@code int} value.  The value is in number of seconds to wait.
     */

    public static void setMaxLoginWaitingTime(int maxLoginWaitingTime) {
        // The value is only stored here; it is applied to DriverManager at the start of the next
        // getConnection call.
        s_maxLoginWaitingTime = maxLoginWaitingTime;
    }
}

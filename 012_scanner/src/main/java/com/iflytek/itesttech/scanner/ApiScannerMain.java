/*
 * Scans either compiled classes/a JAR or a Java source directory for Spring MVC API definitions
 * and writes them, with a detected service name, to a JSON file. main builds the option set with
 * buildOptions and checks that exactly one of --input and --source names an existing path. It then
 * picks SourceCodeScanner for sources or a class-loader-based SpringMvcScanner for classes; both
 * get the optional controller and path filters before scan(). The resulting list goes to
 * writeToJson, which wraps it in ScanResult with its count. Exceptions raised while parsing,
 * scanning or writing are logged and end the process with status 1.
 */
package com.iflytek.itesttech.scanner;

import com.alibaba.fastjson.JSON;
import com.iflytek.itesttech.scanner.model.ApiDefinition;
import com.iflytek.itesttech.scanner.scanner.SourceCodeScanner;
import com.iflytek.itesttech.scanner.scanner.SpringMvcScanner;
import com.iflytek.itesttech.scanner.util.ClassLoaderBuilder;
import com.iflytek.itesttech.scanner.util.ServiceNameExtractor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API Scanner Main Class.
 *
 * <p>Command line tool for scanning Spring MVC APIs.
 *
 * <p>Usage:
 * <pre>
 * java -jar api-scanner.jar -i target/classes -o api-definitions.json
 * java -jar api-scanner.jar -i app.jar -l ./libs -o output.json
 * </pre>
 */
public class ApiScannerMain {

    private static final Logger logger = LoggerFactory.getLogger(ApiScannerMain.class);

    /**
     * Returns normally after printing help when -h is given; every validation failure calls
     * System.exit(1), so the code after each check runs only when that check passed.
     */
    public static void main(String[] args) {
        Options options = buildOptions();
        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();

        try {
            CommandLine cmd = parser.parse(options, args);

            if (cmd.hasOption("help")) {
                formatter.printHelp("api-scanner", options);
                return;
            }

            String input = cmd.getOptionValue("input");
            String source = cmd.getOptionValue("source");
            String libs = cmd.getOptionValue("libs");
            // Without -o the file is written as api-definitions.json relative to the working
            // directory.
            String output = cmd.getOptionValue("output", "api-definitions.json");
            // getOptionValues gives null when the option is absent, which is why every later use
            // is null-guarded; with the ',' separator, "-c A,B -c C" yields [A, B, C].
            String[] controllerFilters = cmd.getOptionValues("controller");
            String[] pathFilters = cmd.getOptionValues("path");

            // Must have either input or source
            if (input == null && source == null) {
                // Checked before the mutual-exclusion test, so a run with neither option reports
                // the missing option rather than a conflict.
                logger.error("Missing required option: --input or --source");
                formatter.printHelp("api-scanner", options);
                System.exit(1);
            }

            // Cannot have both input and source
            if (input != null && source != null) {
                logger.error("Options --input and --source are mutually exclusive");
                formatter.printHelp("api-scanner", options);
                System.exit(1);
            }

            // Determine which mode to use
            String targetPath = input != null ? input : source;
            // exists() accepts both files and directories, so a JAR path and a class or source
            // directory all pass this check; the kind is not checked here.
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                logger.error("Input file/directory not found: {}", targetPath);
                System.exit(1);
            }

            // The mode depends only on whether --source was given; --libs is not passed to
            // anything in source mode.
            boolean sourceMode = (source != null);

            logger.info("Starting API scan ({} mode)...", sourceMode ? "source" : "class/jar");
            logger.info("{}: {}", sourceMode ? "Source" : "Input", targetPath);
            // When --libs is omitted this logs the value as null.
            logger.info("Libs: {}", libs);
            logger.info("Output: {}", output);
            if (controllerFilters != null) {
                logger.info("Controller filters: {}", Arrays.toString(controllerFilters));
            }
            if (pathFilters != null) {
                logger.info("Path filters: {}", Arrays.toString(pathFilters));
            }

            List<ApiDefinition> apis;
            String serviceName;

            if (sourceMode) {
                // Source code scanning mode
                serviceName = ServiceNameExtractor.extractFromSourceDir(source);
                logger.info("Detected service name: {}", serviceName);

                SourceCodeScanner scanner = new SourceCodeScanner(source);
                if (controllerFilters != null) {
                    scanner.setControllerFilters(Arrays.asList(controllerFilters));
                }
                if (pathFilters != null) {
                    scanner.setPathFilters(Arrays.asList(pathFilters));
                }
                apis = scanner.scan();
            } else {
                // Class/JAR scanning mode
                ClassLoader classLoader = ClassLoaderBuilder.build(input, libs);

                serviceName = ServiceNameExtractor.extract(input, classLoader);
                logger.info("Detected service name: {}", serviceName);

                SpringMvcScanner scanner = new SpringMvcScanner(classLoader, input);
                if (controllerFilters != null) {
                    scanner.setControllerFilters(Arrays.asList(controllerFilters));
                }
                if (pathFilters != null) {
                    scanner.setPathFilters(Arrays.asList(pathFilters));
                }
                apis = scanner.scan();
            }

            // An empty result is not treated as an error; it still produces a JSON file with a
            // total of 0.
            logger.info("Found {} API definitions", apis.size());

            // Write to JSON
            writeToJson(apis, serviceName, output);

            logger.info("API definitions written to: {}", output);

        } catch (ParseException e) {
            logger.error("Failed to parse command line arguments", e);
            formatter.printHelp("api-scanner", options);
            System.exit(1);
        } catch (Exception e) {
            logger.error("Failed to scan APIs", e);
            System.exit(1);
        }
    }

    /**
     * Options i, s, l and o each take one value; c and p take several; h takes none. Which of i
     * and s is required is enforced in main, not here.
     */
    private static Options buildOptions() {
        Options options = new Options();
        options.addOption(Option.builder("i")
                .longOpt("input")
                .hasArg()
                .desc("Input JAR file or class directory (for class/jar mode)")
                .build());
        options.addOption(Option.builder("s")
                .longOpt("source")
                .hasArg()
                .desc("Java source directory (for source code mode, mutually exclusive with --input)")
                .build());
        options.addOption(Option.builder("l")
                .longOpt("libs")
                .hasArg()
                .desc("Dependency libraries directory (for class directory input)")
                .build());
        options.addOption(Option.builder("o")
                .longOpt("output")
                .hasArg()
                .desc("Output JSON file path (default: api-definitions.json)")
                .build());
        // hasArgs together with valueSeparator(',') lets one occurrence carry a comma-separated
        // list, and repeated occurrences are combined.
        options.addOption(Option.builder("c")
                .longOpt("controller")
                .hasArgs()
                .valueSeparator(',')
                .desc("Filter by controller class name, supports multiple values separated by comma or repeated -c (e.g., -c TestCaseController,ApiController)")
                .build());
        options.addOption(Option.builder("p")
                .longOpt("path")
                .hasArgs()
                .valueSeparator(',')
                .desc("Filter by API path, supports multiple values separated by comma or repeated -p (e.g., -p /case/create,/api/list)")
                .build());
        options.addOption(Option.builder("h")
                .longOpt("help")
                .desc("Print this help message")
                .build());
        return options;
    }

    /**
     * Write API definitions to JSON file.
     */
    private static void writeToJson(List<ApiDefinition> apis, String serviceName, String outputPath) throws IOException {
        ScanResult result = new ScanResult();
        result.setServiceName(serviceName);
        result.setApis(apis);
        result.setTotal(apis.size());

        String json = JSON.toJSONString(result, true);

        try (FileWriter writer = new FileWriter(outputPath)) {
            writer.write(json);
        }
    }

    /**
     * Scan result wrapper.
     */
    static class ScanResult {
        private String serviceName;
        /**
         * Set from the list size in writeToJson rather than being counted separately.
         */
        private int total;
        private List<ApiDefinition> apis;

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ApiDefinition> getApis() {
            return apis;
        }

        public void setApis(List<ApiDefinition> apis) {
            this.apis = apis;
        }
    }
}

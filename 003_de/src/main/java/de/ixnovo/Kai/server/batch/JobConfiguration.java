/*
 * Base Spring configuration for batch jobs. It injects the job repository, data source, services,
 * event publisher, listeners and JSON mapper into protected fields. It declares job-scoped cleanup
 * steps for exports and imports, the job and chunk listener beans, and a transaction manager that
 * holds no resource. Two helpers sit beside the beans: one streams the XML of chosen sheets in an
 * xlsx workbook and counts their rows, and the other turns a compressed JSON list of key-value
 * pairs into a map, rebuilding typed values for keys that name a class.
 */
package de.ixnovo.Kai.server.batch;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobScope;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.support.transaction.ResourcelessTransactionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Configuration
public abstract class JobConfiguration {

    @Autowired
    protected JobRepository jobRepository;

    @Autowired
    protected DataSource kaiDataSource;

    @Autowired
    protected PlatformTransactionManager kaiTransactionManager;

    @Autowired
    protected ServiceProvider serviceProvider;

    @Autowired
    protected KaiSSEPublisher kaiSSEPublisher;

    @Autowired
    protected JobListener kaiJobListener;

    @Autowired
    protected ChunkListener kaiChunkListener;

    @Autowired
    protected ObjectMapper objectMapper;

    @Bean
    @JobScope
    public Step cleanUpExportStep() {

        return new StepBuilder("CleanUpExportStep", jobRepository)
                .tasklet(new ExportJobCleanupTasklet(serviceProvider), kaiTransactionManager)
                .build();
    }

    @Bean
    @JobScope
    public Step cleanUpImportStep() {
        return new StepBuilder("CleanUpImportStep", jobRepository)
                .tasklet(new ImportJobCleanupTasklet(serviceProvider), kaiTransactionManager)
                .build();
    }

    @Bean
    public JobListener kaiJobListener(ServiceProvider serviceProvider, KaiSSEPublisher kaiSSEPublisher) {
        return new JobListener(serviceProvider, kaiSSEPublisher);
    }

    /**
     * Takes the publisher as a parameter but reads serviceProvider from the injected field.
     */
    @Bean
    public ChunkListener kaiChunkListener(KaiSSEPublisher kaiSSEPublisher) {
        return new ChunkListener(serviceProvider, kaiSSEPublisher);
    }

    /**
     * A ResourcelessTransactionManager holds no resource, so commit and rollback through it touch
     * no database.
     */
    @Bean(name = "kaiTransactionManager")
    public PlatformTransactionManager kaiTransactionManager() {
        return new ResourcelessTransactionManager();
    }

    /**
     * Counts row elements in each named sheet and returns their sum minus one, because the counter
     * starts at -1 once for the whole call, not once per sheet: sheets with 5 and 3 rows give 7.
     * Each sheet found is struck from the list, and the scan stops once the list is empty. A name
     * still left at the end raises an exception naming the first missing sheet, and so does a name
     * passed twice, since it is struck only once.
     */
    protected int getTotalRecordCount(String importTempFileName, String ...sheetNamesArray) throws Exception {
        List<String> sheetNames = new ArrayList<>(Arrays.asList(sheetNamesArray));

        // A one-element array lets the anonymous SAX handler increment a count held by the
        // enclosing method.
        int[] totalRecordCount = { -1 };

        try (OPCPackage opcPackage = OPCPackage.open(importTempFileName)) {
            XSSFReader xssfReader = new XSSFReader(opcPackage);

            Iterator<InputStream> sheets = xssfReader.getSheetsData();
            // Sheet names are only available from XSSFReader.SheetIterator; with any other
            // iterator no sheet is read, and any requested name then ends in the exception below.
            if (sheets instanceof XSSFReader.SheetIterator) {
                XSSFReader.SheetIterator sheetiterator = (XSSFReader.SheetIterator) sheets;

                while (sheetiterator.hasNext()) {
                    try (InputStream is = sheetiterator.next()) {
                        // an empty name list means: count the rows of every sheet
                        if (sheetNames.isEmpty() || sheetNames.contains(sheetiterator.getSheetName())) {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            // Rejects DOCTYPE declarations, so parse throws on a sheet that
                            // contains one instead of reading it.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            SAXParser saxParser = factory.newSAXParser();
                            saxParser.parse(is, new DefaultHandler() {
                                @Override
                                public void startElement(String uri,
                                                         String localName,
                                                         String name,
                                                         Attributes attributes) throws SAXException {
                                    // Compares the qualified name, so only unprefixed row elements
                                    // count; cells and other elements are ignored.
                                    if (name.equals("row"))
                                        totalRecordCount[0]++;
                                }
                            });
                            sheetNames.remove(sheetiterator.getSheetName());
                            if (sheetNames.isEmpty())
                                break;
                        }
                    }
                }
            }
        }
        if (!sheetNames.isEmpty())
            throw new Exception("Datenblatt \"" + sheetNames.get(0) + "\" nicht vorhanden.");
        return totalRecordCount[0];
    }

    /**
     * Decompresses the parameter, reads it as an array of key-value pairs and puts each pair into
     * a new map; a null parameter gives an empty map. Keys keep their full text: for key
     * "a.B.class", class a.B is loaded, the value's string is parsed as JSON into an a.B, and the
     * result is stored under "a.B.class".
     */
    public static Map<String, Object> convertBatchParameter(ObjectMapper objectMapper, String parameter)
            throws JsonMappingException, JsonProcessingException, ClassNotFoundException
    {
        Map<String,Object> result = new HashMap<>();

        if (parameter != null) {
            Object[][] pa = objectMapper.readValue(B2Utils.decompress(parameter), Object[][].class);
            for (Object[] kv : pa) {
                Object value = kv[1];
                // keys ending in ".class" carry a JSON value of the named class
                if (kv[0].toString().endsWith(".class")) {
                    // Cuts the six characters of ".class" to get the class name; Class.forName
                    // throws ClassNotFoundException if that class cannot be loaded.
                    String classname = kv[0].toString().substring(0, kv[0].toString().length() - 6);
                    value = objectMapper.readValue(kv[1].toString(), Class.forName(classname));
                }
                result.put(kv[0].toString(), value);
            }
        }
        return result;
    }
}

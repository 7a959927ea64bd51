/*
 * Writes inventory records to an Excel sheet, either as the export file or as the error file of an
 * import, with one extra column per free-field definition in the selected rubriks. open loads the
 * rubriks and creates the formula helper. prepareRow then loads the current inventory's free
 * fields into ffMap, and createCellValue reads each "#" column from that map. So open must run
 * before prepareRow, and prepareRow must run before createCellValue for the same record. close
 * resets this shared state.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.exception.ExcelImportException;
import de.ixnovo.Kai.freeItems.FormelFunctionsNG;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.ExcelWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Office.excel.ExcelAnnotationValue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;

public class InventarExcelWriter extends ExcelWriter<Inventar> {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    /**
     * Rubrik names whose free fields get columns. Null means all rubriks, and an empty list means
     * none.
     */
    private final List<String> rubriken;
    private final List<Rubrik> rubrikList;
    /**
     * Free fields of the record currently being written, keyed by name and replaced in prepareRow
     * for each record.
     */
    private final Map<String, Freifeld> ffMap;
    private FormelFunctionsNG formelFunctions;

    public InventarExcelWriter(String name, String sheetName, ServiceProvider serviceProvider,
                               User user, Buchungskreis buckr, String[] rubriken, String tempFileName) {
        super(name, sheetName, Inventar.class, tempFileName);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.rubriken = rubriken == null ? null : Arrays.asList(rubriken);
        this.ffMap = new TreeMap<>();
        this.rubrikList = new ArrayList<>();
    }

    @Override
    protected void updateColumnList(Collection<ExcelAnnotationValue> excelAnnotationValueList) throws Exception {
        // Same pruning as the import reader: mandant and withfoto are always dropped, and buckr is
        // dropped unless the current buckr is "0000".
        excelAnnotationValueList.removeIf(eav -> {
            if (eav.getFieldName().equals("mandant") || eav.getFieldName().equals("withfoto"))
                return true;
            if (!buckr.getBuckr().equals("0000") && eav.getFieldName().equals("buckr"))
                return true;
            return false;
        });
        Map<String, ExcelAnnotationValue> eavMap = new TreeMap<>();
        serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).forEach(ffd -> {
            // With rubriken null every definition passes. Otherwise a definition whose rubrik is
            // not listed gets no column. Type mapping and the handling of duplicate names match
            // InventarExcelReader.
            if (rubriken == null || rubriken.contains(ffd.getRubrik())) {
                ExcelAnnotationValue eav = eavMap.get(ffd.getName());
                Class<?> type = ffd.getDatatyp().equals("Zahlen") ? BigDecimal.class : ffd.getDatatyp().equals("Datum")
                        ? Date.class : String.class;
                String outputFormat = Methods.freifeldDef2ColumnFormatString(ffd);
                if (eav == null) {
                    eavMap.put(ffd.getName(), new ExcelAnnotationValue(type, ffd.getName(), "#" + ffd.getName().toUpperCase(), outputFormat, null));
                } else if (!(eav.getType().equals(type)
                        && Optional.ofNullable(eav.getOutputFormatString()).orElse("").trim()
                        .equals(Optional.ofNullable(outputFormat).orElse("").trim()))) {
                    eavMap.put(ffd.getName(), new ExcelAnnotationValue(String.class, ffd.getName(),
                            "#" + ffd.getName().toUpperCase(), null, null));
                }
            }
        });
        excelAnnotationValueList.addAll(eavMap.values());
    }

    @Override
    protected void prepareRow(Inventar value) throws Exception {
        // Hilfsvariablen setzen
        value.setMandant(buckr.getMandant());
        // formelFunctions is only created in open, so calling prepareRow before open throws a
        // NullPointerException here.
        formelFunctions.setInv(value);
        // The free fields are collected into a TreeMap by name. If two fields share a name, the
        // first one is kept.
        Map<String, Freifeld> _ffMap = serviceProvider.getInventarService()
                .getFreifelder(user, value, true, false)
                .stream()
                .collect(Collectors.toMap(k -> k.getName(), v -> v, (k1, k2) -> k1, () -> new TreeMap<>()));
        // Clearing before refilling drops the previous record's fields, so a field this record
        // lacks gives an empty cell rather than a stale value.
        ffMap.clear();
        ffMap.putAll(_ffMap);
    }

    /**
     * Erstellt die Exportdaten einer Excel-Zelle.
     *
     * @param value gibt die auszulesenden Nutzdaten an
     * @param eav   gibt die Spaltendefinition an
     * @return der ermittelte Zellwert
     * @throws Exception
     */
    @Override
    protected Object createCellValue(Inventar value, ExcelAnnotationValue eav) throws Exception {
        // Columns with a "#" caption are free fields looked up by field name. A record without
        // that field gets a null cell.
        if (eav.getCaption().startsWith("#")) {
            Freifeld ff = ffMap.get(eav.getFieldName());
            if (ff != null) {
                try {
                    // ZAHL
                    if (eav.getType() == BigDecimal.class) {
                        // An empty number field exports as 0. Text is parsed by removing the dots
                        // and turning the comma into a decimal point, so "1.234,56" becomes
                        // 1234.56.
                        if (ff.isEmpty())
                            return BigDecimal.ZERO;
                        else if (ff.getValue() instanceof BigDecimal)
                            return ff.getValue();
                        else
                            return new BigDecimal(ff.getStringValue().replaceAll("\\.", "").replaceAll(",", "."));
                    // DATUM
                    } else if (eav.getType() == java.util.Date.class) {
                        if (!ff.isEmpty()) {
                            // Without an output format the date stays as its stored text. With a
                            // format, the text is parsed into a Date with that pattern, which
                            // throws if the text does not fit.
                            if (eav.getOutputFormatString() == null)
                                return ff.getStringValue();
                            else
                                return new SimpleDateFormat(eav.getOutputFormatString()).parse(ff.getStringValue());
                        } else {
                            return null;
                        }
                    // TEXT
                    } else {
                        if (ff.isEmpty())
                            return null;
                        else
                            return ff.getStringValue();
                    }
                } catch (Throwable t) {
                    // The error is logged first. The thrown exception carries the field's raw
                    // value and a message prefixed with the field name.
                    Throwable t1 = B2Protocol.getInstance().error(t);
                    throw new ExcelImportException(ff.getValue(), new Exception(eav.getFieldName() + ": " + t1.getMessage()));
                }
            }
            return null;
        }
        // Regular columns are filled by the base writer.
        return super.createCellValue(value, eav);
    }

    @Override
    public void open(ExecutionContext executionContext) throws ItemStreamException {
        try {
            // Rubriks are filtered the same way as the free-field columns, with null meaning all.
            // A ServiceException from these lookups becomes an ItemStreamException, so the step
            // fails on open.
            rubrikList.addAll(serviceProvider.getRubrikService().getAllRubriken(user, buckr, true)
                    .stream().filter(r -> rubriken == null || rubriken.contains(r.getRubrik()))
                    .toList());
            formelFunctions = new FormelFunctionsNG(serviceProvider, user, buckr);
            super.open(executionContext);
        } catch (ServiceException e) {
            throw new ItemStreamException(e);
        }
    }

    @Override
    public void close() throws ItemStreamException {
        // Clearing in finally resets the state even when super.close throws, so a reopened writer
        // starts with an empty rubrik list and no formula helper.
        try {
            super.close();
        } finally {
            rubrikList.clear();
            ffMap.clear();
            formelFunctions = null;
        }
    }
}

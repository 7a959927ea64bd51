/*
 * Builds the list of tables a maintenance package covers, chosen by its content flags, with the
 * same catalog and schema for every table. Each enabled flag appends a fixed group of tables. The
 * optional filter and change values are handed to each table's selector, so the tasklet can use
 * this list both to collect table names and, with a mandant rewrite, to drive the actual import.
 */
package de.ixnovo.Kai.server.batch.wartungspaket;

import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.dump.ColumnChangeValues;
import de.ixnovo.halloServer.dump.ColumnFilterValues;
import de.ixnovo.halloServer.dump.SelectorList;

import java.sql.SQLException;

public class WartungspaketSelector {

    /**
     * cfv and ccv may be null; they are passed unchanged to every table added, and each table is
     * added with -1 as its last argument.
     */
    public static SelectorList createSelectorList(AbstractSql sql, Wartungspaket wp, ColumnFilterValues cfv, ColumnChangeValues ccv) throws SQLException {
        // Catalog and schema come from the given connection, so the selectors target whichever
        // database sql points at, live or temporary.
        String catalog = sql.getCatalog();
        String schema = sql.getSchema();

        SelectorList selectorList = new SelectorList();

        // Master data covers configuration, locations, labels, mandants and buchungskreise.
        if ( wp.isFlagStammdaten() ) {
            selectorList.add(catalog, schema, "anltab", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "anltabfields", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "bereich", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "connections", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "documenttemplate", null, cfv, ccv, -1); // Dokumentvorlagen
            selectorList.add(catalog, schema, "documenttemplatedata", null, cfv, ccv, -1); // Dokumentvorlagen
            selectorList.add(catalog, schema, "etagen", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "etilay", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "etipos", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "etityp", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "freeitemsdef", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "gebaeude", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "haupttypen", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "layoutdef", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "mandanten", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "buchungskreise", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "meldeclientconfig", null, cfv, -1);
            selectorList.add(catalog, schema, "mengeneinheit", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "orgeinheit", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "raeume", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "rubrik", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "tabellen", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "untertypen", null, cfv, ccv, -1);
        }

        // Inventory groups inventory records, movements and saved searches.
        if ( wp.isFlagInventare() ) {
            selectorList.add(catalog, schema, "bewcolvalue", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "bewegungen", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "inventar", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "inventarfremd", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "stapel", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "suchfelder", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "suchkriterien", null, cfv, ccv, -1);
        }

        // Photos are a separate group, so a package can carry inventory without images.
        if ( wp.isFlagFotos() ) {
            selectorList.add(catalog, schema, "inventarfoto", null, cfv, ccv, -1);
        }

        if ( wp.isFlagHistorie() ) {
            selectorList.add(catalog, schema, "hisdetail", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "historie", null, cfv, ccv, -1);
        }

        // Inventory-count tables, including the temporary inventory and photo tables used during
        // counting.
        if ( wp.isFlagInventuren() ) {
            selectorList.add(catalog, schema, "abibereich", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "abistamm", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "ergebnisliste", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "gangliste", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "inventartmp", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "inventarfototmp", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "raumliste", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "zaehlliste", null, cfv, ccv, -1);
        }

        // Journal and journal detail form the event log group.
        if ( wp.isFlagEreignisprotokoll() ) {
            selectorList.add(catalog, schema, "journal", null, cfv, ccv, -1);
            selectorList.add(catalog, schema, "journaldetail", null, cfv, ccv, -1);
        }

        if ( wp.isFlagBenutzer() ) {
            selectorList.add(catalog, schema, "benutzer", null, cfv, ccv, -1);
        }

        if ( wp.isFlagBerechtigungen() ) {
            selectorList.add(catalog, schema, "permissions", null, cfv, ccv, -1);
        }

        // An empty list results when no flag is set.
        return selectorList;
    }

}

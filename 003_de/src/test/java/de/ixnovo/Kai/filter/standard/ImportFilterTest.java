/*
 * Feeds single import records, given as maps from column name to value, to the FreeItems and
 * TypenInfo filters and checks the records they return or the ImportException they throw. Before
 * the tests the DialogController singleton gets a session for a new User, and the previous session
 * is put back afterwards.
 */
package de.ixnovo.Kai.filter.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.pojo.User;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rows of import files as the import filters turn them into records (or reject them). */
class ImportFilterTest {

    /**
     * The session that was replaced, kept so that restore can put it back for later tests in the
     * same JVM.
     */
    static UserSession before;

    @BeforeAll
    static void user() {
        before = DialogController.getInstance().user;
        DialogController.getInstance().user = new UserSession(new User());
    }

    @AfterAll
    static void restore() {
        DialogController.getInstance().user = before;
    }

    @Test
    void aFreeItemWithALetterAsRequiredFlagIsRejectedAsARecord() {
        // "X" in either required-flag column must be rejected, and the exception's key names the
        // record by its name column.
        ImportException e = assertThrows(ImportException.class,
                () -> new FreeItems().processImportRecord(Map.of("name", "FARBE", "bezeichnung", "Farbe", "pflichtfeld", "X")));
        assertEquals("FARBE", e.getKey());
        e = assertThrows(ImportException.class,
                () -> new FreeItems().processImportRecord(Map.of("name", "FARBE", "bezeichnung", "Farbe", "laptoppflichtfeld", "X")));
        assertEquals("FARBE", e.getKey());
    }

    @Test
    void typeInfoWithoutSubtypeColumnIsStoredUnderTheMainType() throws Exception {
        // With no subtype column, key1 holds the column name TYP, key2 the type PC and key3 the
        // field. The keys are trimmed because they come back padded.
        DtaTabellen row = (DtaTabellen) new TypenInfo().processImportRecord(Map.of("TYP", "PC", "FELD", "FARBE", "WERT", "grau"))[0];
        assertEquals("TYP", row.pKey.key1.getContent().trim());
        assertEquals("PC", row.pKey.key2.getContent().trim());
        assertEquals("FARBE", row.pKey.key3.getContent().trim());
    }
}

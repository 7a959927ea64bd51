/*
 * Tests the data items. Records are written into a B2ByteBuffer with schreibDich and read back
 * with liesDich in the same order. Element items convert between external text with German number
 * and date formats, internal strings, compare strings and database values. Group items build SQL
 * column lists from their registered items and support deep cloning and copyFrom.
 */
package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaDownloadSuppResponse;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataItemsTest {

    @Test
    void recordsTravelThroughTheByteBuffer() {
        DtaAbiStamm abi = new DtaAbiStamm();
        abi.pKey.manHH.mandant.fromExternalString("001");
        abi.pKey.manHH.haushalt.fromExternalString("2024");
        abi.pKey.abinummer.fromExternalString("2024-00001");
        abi.data.bezeichnung.fromExternalString("Jahresinventur");
        abi.data.datumstart.fromExternalString("01.02.2024");
        abi.data.status.setContent(3);
        abi.data.ersterf.setTrue();
        DtaDownloadSuppResponse block = new DtaDownloadSuppResponse();
        block.daten.setByteContent(new byte[]{1, 2, 0, -1});
        block.size.fromExternalString("4");

        B2ByteBuffer b = new B2ByteBuffer(16);
        abi.schreibDich(b);
        block.schreibDich(b);
        // The written length is exactly the sum of both records' external lengths, so nothing is
        // inserted between them.
        assertEquals(abi.extLen() + block.extLen(), b.len);

        DtaAbiStamm abi2 = new DtaAbiStamm();
        DtaDownloadSuppResponse block2 = new DtaDownloadSuppResponse();
        // Reads must follow the write order. Each read advances b.position, and the assertion
        // below shows every byte was consumed.
        abi2.liesDich(b);
        block2.liesDich(b);
        assertEquals(b.len, b.position);
        assertTrue(abi2.isContentEqual(abi));
        // Dates are held internally as yyyyMMdd: "01.02.2024" becomes "20240201".
        assertEquals("20240201", abi2.data.datumstart.getContent());
        assertEquals(3, abi2.data.status.getContent());
        assertTrue(abi2.data.ersterf.isTrue());
        // Raw bytes, including 0 and -1, pass through unchanged.
        assertArrayEquals(new byte[]{1, 2, 0, -1}, block2.daten.getByteContent());
        // The external string is padded to the field width, hence trim.
        assertEquals("4", block2.size.toExternalString().trim());
    }

    @Test
    void fieldsConvertBetweenTheirForms() {
        B2DataElementKeyItem key = new B2DataElementKeyItem(3, '9', '0', 1, false);
        key.fromExternalString("7");
        // The width-3 key pads "7" on the left with zeros to "007".
        assertEquals("007", key.toInternalString());

        B2DataElementDecimalItem menge = new B2DataElementDecimalItem(14, 2, 1, true, false);
        // German format: '.' groups thousands and ',' marks the decimals, so "1.234,5" becomes
        // 1234.50 at scale 2.
        menge.fromExternalString("1.234,5");
        assertEquals(new BigDecimal("1234.50"), menge.getContent());
        // 9 spaces plus the 7 characters "1234,50" make 16, right-aligned in the item's width.
        assertEquals(" ".repeat(9) + "1234,50", menge.toExternalString()); // in its width (14 digits, sign, comma)
        menge.fromExternalString("-2");
        B2DataElementDecimalItem other = new B2DataElementDecimalItem(14, 2, 1, true, false);
        other.fromExternalString("1");
        // In compare form, -2 must sort before 1, so the sign has to be encoded there, not just
        // the digits.
        assertTrue(menge.toCompareString().compareTo(other.toCompareString()) < 0);

        B2DataElementDateItem datum = new B2DataElementDateItem(4);
        datum.fromExternalString("31.12.2023");
        assertEquals("20231231", datum.getContent());
        assertEquals("31.12.2023", datum.toExternalString());
        // 31 February is rejected instead of rolling over into March.
        assertThrows(IllegalArgumentException.class, () -> datum.fromExternalString("31.02.2023"));

        B2DataElementBooleanItem flag = new B2DataElementBooleanItem();
        flag.fromInternalString("X");
        assertTrue(flag.isTrue());
        flag.setDbNativeType(java.sql.Types.INTEGER);
        // With an INTEGER column type, true is written as 1.
        assertEquals(1, flag.toDbValue());
    }

    @Test
    void groupsMapTheirItemsToColumns() {
        B3DataGroupItem grp = new B3DataGroupItem();
        B2DataElementStringItem caption = new B2DataElementStringItem(20);
        grp.registerItem("caption", caption);
        grp.registerItem("lastAnlID", new B2DataElementIntegerItem(8));
        // Field names appear in registration order, comma-separated, with a trailing space.
        assertEquals("caption, lastAnlID ", grp.getSelectString());
        // Each column is qualified with the alias and the conditions are joined with "and".
        assertEquals("i.caption=? and i.lastAnlID=? ", grp.getWhereString("i"));
        assertEquals("(caption, lastAnlID) values (?, ?) ", grp.getInsertString());
        assertSame(caption, grp.getItemByFieldName("caption"));
        // After deRegister, the field is gone from the update string and from getItemByFieldName
        // (checked at the end).
        grp.deRegister("lastAnlID");
        assertEquals("caption=? ", grp.getUpdateString());

        DtaAbiStamm abi = new DtaAbiStamm();
        abi.pKey.abinummer.fromExternalString("A1");
        assertEquals("mandant, haushalt, abinummer ", abi.pKey.getSelectString());
        // The clone is deep: the copy owns a new pKey, and the copy's registry points at that
        // pKey. Changing the copy therefore leaves abi's number "A1" unchanged.
        DtaAbiStamm copy = (DtaAbiStamm) abi.clone();
        assertNotSame(abi.pKey, copy.pKey);
        assertSame(copy.pKey, copy.getItemByFieldName("pKey"));
        copy.pKey.abinummer.fromExternalString("B2");
        assertEquals("A1", abi.pKey.abinummer.toExternalString().trim());
        assertFalse(copy.isContentEqual(abi));
        // copyFrom brings the copy's contents back into abi.
        abi.copyFrom(copy);
        assertEquals("B2", abi.pKey.abinummer.toExternalString().trim());
        assertNull(grp.getItemByFieldName("lastAnlID"));
    }
}

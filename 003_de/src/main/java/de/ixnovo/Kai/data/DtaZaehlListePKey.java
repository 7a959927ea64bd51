/*
 * Key of a DtaZaehlListe entry: a DtaGangPKey plus nummer, a 30-character item formatted by the
 * InvNumFormatterFactory instance. Mandant and BucKr are reached through gangkey.abikey.manHH.
 * getKey and setKey use the three-part order abinummer, gangnr, nummer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

public class DtaZaehlListePKey extends B3DataGroupItem implements CacheableData {

    public DtaGangPKey gangkey = new DtaGangPKey();
    public B2DataElementFormatItem nummer = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());

    public DtaZaehlListePKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return gangkey.abikey.manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        return new String[]{gangkey.abikey.abinummer.toInternalString(), gangkey.gangnr.toInternalString(), nummer.toInternalString()};
    }

    @Override
    public String getMandant() {
        return gangkey.abikey.manHH.getMandant();
    }

    @Override
    public void setBucKr(String value) {
        gangkey.abikey.manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Needs three values in that order. A shorter array throws ArrayIndexOutOfBoundsException,
        // and extra values are ignored.
        gangkey.abikey.abinummer.fromInternalString(value[0]);
        gangkey.gangnr.fromInternalString(value[1]);
        nummer.fromInternalString(value[2]);
    }

    @Override
    public void setMandant(String value) {
        gangkey.abikey.manHH.setMandant(value);
    }

}

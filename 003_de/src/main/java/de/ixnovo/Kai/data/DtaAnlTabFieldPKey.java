/*
 * Key of one table field: tabKey identifies the table and its manHH, fieldName identifies the
 * field, and the key array is tabname followed by fieldName. The getters read manHH's items
 * directly as internal strings, while the setters go through manHH's own setters.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaAnlTabFieldPKey extends B3DataGroupItem implements CacheableData {
    public DtaAnlTabFieldPKey() {
        registerItems(true);
        // Maps fieldName to the db column name fieldname after registration.
        fieldName.setDbFieldName("fieldname");
    }

    public DtaAnlTabPKey tabKey = new DtaAnlTabPKey();
    public B2DataElementKeyItem fieldName = new B2DataElementKeyItem(5);

    @Override
    public String getBucKr() {
        return tabKey.manHH.haushalt.toInternalString();
    }

    @Override
    public String[] getKey() {
        return new String[] {tabKey.tabname.toInternalString(), fieldName.toInternalString()};
    }

    @Override
    public String getMandant() {
        return tabKey.manHH.mandant.toInternalString();
    }

    @Override
    public void setBucKr(String value) {
        tabKey.manHH.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        // Expects tabname first and fieldName second, as getKey returns them. Fewer than two
        // values throw ArrayIndexOutOfBoundsException.
        tabKey.tabname.fromInternalString(value[0]);
        fieldName.fromInternalString(value[1]);
    }

    @Override
    public void setMandant(String value) {
        tabKey.manHH.setMandant(value);
    }
}

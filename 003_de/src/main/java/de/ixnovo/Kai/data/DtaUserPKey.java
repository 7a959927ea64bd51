/*
 * User key made of mandant and userid. It reads and writes through getContent and setContent
 * rather than the internal-string calls that the other keys use.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUserPKey extends B3DataGroupItem {

    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
    public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);

    public DtaUserPKey() {
        registerItems(true);
    }

    public String getBucKr() {
        // Always the same four-asterisk constant. setBucKr below ignores its argument, so this
        // value cannot change.
        return "****";
    }

    public String[] getKey() {
        return new String[]{mandant.getContent(), userid.getContent()};
    }

    public String getMandant() {
        return mandant.getContent();
    }

    public void setBucKr(String value) {
    }

    public void setKey(String... value) {
        // Needs at least two values, mandant first and userid second. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        mandant.setContent(value[0]);
        userid.setContent(value[1]);
    }

    public void setMandant(String value) {
        mandant.setContent(value);
    }

}

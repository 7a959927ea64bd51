/*
 * Data part of a user record, holding login state, contact text and password fields. After
 * registration, the constructor changes how some of these items map to the database.
 */
package de.ixnovo.Kai.data;

import java.sql.Types;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementByteBufferItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUserData extends B3DataGroupItem {

    public B2DataElementKeyItem passwd = new B2DataElementKeyItem(20);
    /**
     * pwddate and lastlogin are date items of width 4, unlike the string timestamp used in other
     * groups.
     */
    public B2DataElementDateItem pwddate = new B2DataElementDateItem(4);
    public B2DataElementIntegerItem faultylogin = new B2DataElementIntegerItem(3);
    public B2DataElementDateItem lastlogin = new B2DataElementDateItem(4);
    public B2DataElementBooleanItem lastloginok = new B2DataElementBooleanItem();
    public B2DataElementStringItem name = new B2DataElementStringItem(100);
    public B2DataElementStringItem email = new B2DataElementStringItem(100);
    public B2DataElementKeyItem permissionparent = new B2DataElementKeyItem(50);
    public B2DataElementBooleanItem setnewpasswd = new B2DataElementBooleanItem();
    /**
     * newpasswd is a byte buffer item, a different type from the passwd key item above.
     */
    public B2DataElementByteBufferItem newpasswd = new B2DataElementByteBufferItem();
    public B2DataElementBooleanItem gesperrt = new B2DataElementBooleanItem();

    public DtaUserData() {
        super();
        registerItems(true);
        // keine Datenbankfelder
        setnewpasswd.setDbFieldName(null);
        // Runs after registerItems(true), so the field-name change applies to items that are
        // already registered.
        newpasswd.setDbFieldName(null);

        // These two items are booleans, but they get java.sql.Types.INTEGER as their native
        // database type.
        lastloginok.setDbNativeType(Types.INTEGER);
        gesperrt.setDbNativeType(Types.INTEGER);
    }
}

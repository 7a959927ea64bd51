/*
 * Data group whose whole content is one three-character key item, mandant, making up a support
 * package request.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSupportPackageRequest extends B3DataGroupItem {

    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);

    public DtaSupportPackageRequest() {
        registerItems();
    }
}

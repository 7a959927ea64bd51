/*
 * Data group that declares no items of its own.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaResIDData extends B3DataGroupItem {
}

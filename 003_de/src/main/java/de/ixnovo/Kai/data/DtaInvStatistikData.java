/*
 * Holds eleven integer counters, each built with the same arguments (5, 0, true, false), and
 * registers them through registerItems(true) after the field initialisers have run.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaInvStatistikData extends B3DataGroupItem {
  /**
   * One declaration creates eleven separate item objects, so a change to one counter never touches
   * another.
   */
  public B2DataElementIntegerItem 
    anzIG = new B2DataElementIntegerItem(5, 0, true, false),
    anzCounted = new B2DataElementIntegerItem(5, 0, true, false),
    anzNotCounted = new B2DataElementIntegerItem(5, 0, true, false),
    anzReady = new B2DataElementIntegerItem(5, 0, true, false),
    anzNotReady = new B2DataElementIntegerItem(5, 0, true, false),
    anzUnknown = new B2DataElementIntegerItem(5, 0, true, false),
    anzNew = new B2DataElementIntegerItem(5, 0, true, false),
    anzEx = new B2DataElementIntegerItem(5, 0, true, false),
    anzUnexplained = new B2DataElementIntegerItem(5, 0, true, false),
    anzIgnored = new B2DataElementIntegerItem(5, 0, true, false),
    anzIgnoredNew = new B2DataElementIntegerItem(5, 0, true, false);

  public DtaInvStatistikData() {
    super();
    this.registerItems(true);
  }
}

/*
 * Holds a layout's name, a page-break level, eight level strings and three pairs of freeitems and
 * hisFelder strings. Rather than calling registerItems, the constructor registers each item one by
 * one with registerItem, passing false and a name string. At the same time it fills the level
 * array so its slots refer to level0 through level7.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLayoutDefData extends B3DataGroupItem {
  public B2DataElementStringItem name = new B2DataElementStringItem(50);
  public B2DataElementIntegerItem pageBreakLevel = new B2DataElementIntegerItem(1);
  public B2DataElementStringItem level0 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level1 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level2 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level3 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level4 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level5 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level6 = new B2DataElementStringItem(50);
  public B2DataElementStringItem level7 = new B2DataElementStringItem(50);
  public B2DataElementStringItem freeitems1 = new B2DataElementStringItem(255);
  public B2DataElementStringItem hisFelder1 = new B2DataElementStringItem(255);
  public B2DataElementStringItem freeitems2 = new B2DataElementStringItem(255);
  public B2DataElementStringItem hisFelder2 = new B2DataElementStringItem(255);
  public B2DataElementStringItem freeitems3 = new B2DataElementStringItem(255);
  public B2DataElementStringItem hisFelder3 = new B2DataElementStringItem(255);

  /**
   * Eight slots, one per levelN field; the constructor stores the same objects, so level[2] and
   * level2 are one item and a change through either is seen by both.
   */
  public B2DataElementStringItem[] level = new B2DataElementStringItem[8];

  public DtaLayoutDefData() {
    super();
    this.registerItem(this.name, false, "name");
    this.registerItem(this.pageBreakLevel, false, "pagebreaklevel");
    // The assignment expression yields the field, so each line both fills an array slot and
    // registers that item.
    this.registerItem(this.level[0] = this.level0, false, "level0");
    this.registerItem(this.level[1] = this.level1, false, "level1");
    this.registerItem(this.level[2] = this.level2, false, "level2");
    this.registerItem(this.level[3] = this.level3, false, "level3");
    this.registerItem(this.level[4] = this.level4, false, "level4");
    this.registerItem(this.level[5] = this.level5, false, "level5");
    this.registerItem(this.level[6] = this.level6, false, "level6");
    this.registerItem(this.level[7] = this.level7, false, "level7");
    // freeitems1 is registered under the name "freeitems" without a digit, unlike freeitems2 and
    // freeitems3.
    this.registerItem(this.freeitems1, false, "freeitems");
    this.registerItem(this.hisFelder1, false, "hisfelder1");
    this.registerItem(this.freeitems2, false, "freeitems2");
    this.registerItem(this.hisFelder2, false, "hisfelder2");
    this.registerItem(this.freeitems3, false, "freeitems3");
    this.registerItem(this.hisFelder3, false, "hisfelder3");

  }
}

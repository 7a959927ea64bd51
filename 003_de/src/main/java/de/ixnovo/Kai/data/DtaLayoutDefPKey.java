/*
 * Keys a layout definition by a DtaMandantPKey plus userid and layout, and serves CacheableData by
 * delegating BucKr and Mandant to manHH while getKey and setKey use the two key items of its own.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLayoutDefPKey extends B3DataGroupItem implements CacheableData {

  public DtaMandantPKey manHH = new DtaMandantPKey();
  public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);
  public B2DataElementKeyItem layout = new B2DataElementKeyItem(8);

  public DtaLayoutDefPKey() {
    super();
    this.registerItems(true);
  }

  /**
   * Concatenates the four parts in this order with no separator.
   */
  public String asString() {
    return this.manHH.mandant.toString() + this.manHH.haushalt.toString()
        + this.userid.toString() + this.layout.toString();
  }

  @Override
  public String getBucKr() {
    return this.manHH.getBucKr();
  }

  @Override
  public String[] getKey() {
    return new String[]{this.userid.toInternalString(), this.layout.toInternalString()};
  }

  @Override
  public String getMandant() {
    return this.manHH.getMandant();
  }

  @Override
  public void setBucKr(String value) {
    this.manHH.setBucKr(value);
  }

  /**
   * Expects at least two values in getKey's order, userid then layout; fewer throw
   * ArrayIndexOutOfBoundsException and extra values are ignored.
   */
  @Override
  public void setKey(String... value) {
    this.userid.fromInternalString(value[0]);
    this.layout.fromInternalString(value[1]);
  }

  @Override
  public void setMandant(String value) {
    this.manHH.setMandant(value);
  }

}

/*
 * Combines a DtaLayoutDefPKey and a DtaLayoutDefData and meets CacheableData by passing every
 * getter and setter to pKey, so key values never come from data.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLayoutDef extends B3DataGroupItem implements CacheableData {

  public DtaLayoutDefPKey pKey = new DtaLayoutDefPKey();
  public DtaLayoutDefData data = new DtaLayoutDefData();

  public DtaLayoutDef() {
    super();
    this.registerItems();
  }

  @Override
  public String getBucKr() {
    return this.pKey.getBucKr();
  }

  @Override
  public String getMandant() {
    return this.pKey.getMandant();
  }

  @Override
  public String[] getKey() {
    return this.pKey.getKey();
  }

  @Override
  public void setBucKr(String value) {
    this.pKey.setBucKr(value);
  }

  /**
   * The varargs array goes straight to pKey.setKey, which reads only its first two entries.
   */
  @Override
  public void setKey(String... value) {
    this.pKey.setKey(value);
  }

  @Override
  public void setMandant(String value) {
    this.pKey.setMandant(value);
  }
}

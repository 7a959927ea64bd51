/*
 * Holds one entry of the H-type list as key and data groups and serves it to the cache through
 * CacheableData. Each getter and setter hands off to pKey, where BucKr is the Haushalt of manHH,
 * Mandant is its Mandant, and the key is the single haupttyp value.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Enth채lt ein Element der H-Typ Liste
 */

public class DtaHType extends B3DataGroupItem implements CacheableData {

  public DtaHTypePKey   pKey  = new DtaHTypePKey();
  public DtaHTypeData   data  = new DtaHTypeData();
  
  public DtaHType(){
    registerItems();
  }

  /**
   * Shows only the trimmed bezeichnung; for example "Büro   " becomes "Büro".
   */
  public String toString() {
    return data.bezeichnung.toString().trim();
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#getBucKr()
   */
  public String getBucKr() {
    return pKey.getBucKr();
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#getMandant()
   */
  public String getMandant() {
    return pKey.getMandant();
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#getKey()
   */
  public String[] getKey() {
    return pKey.getKey();
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#setBucKr(java.lang.String)
   */
  public void setBucKr(String value) {
    pKey.setBucKr(value);
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#setKey(java.lang.String[])
   */
  public void setKey(String ... value) {
    // pKey reads only value[0] into haupttyp, so an empty array throws
    // ArrayIndexOutOfBoundsException and any extra values are ignored.
    pKey.setKey(value);
  }

  /* (non-Javadoc)
   * @see de.ixnovo.Kai.data.CacheableData#setMandant(java.lang.String)
   */
  public void setMandant(String value) {
    pKey.setMandant(value);
  }
  
}

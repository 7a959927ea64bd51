package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Immer relativ zum Mandanten & Haushalt, unter dem der Anlagentyp zu finden ist
 */

public class DtaHTypePKey extends B3DataGroupItem implements CacheableData{

  /**
   * Mandant and Haushalt come first; the main type code is relative to them.
   */
  public DtaMandantPKey       manHH         = new DtaMandantPKey();
  
  public B2DataElementKeyItem haupttyp      = new B2DataElementKeyItem(3);
  
  public DtaHTypePKey(){
    registerItems(true);
  }

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getBucKr()
	 */
	public String getBucKr() {
		// The Haushalt is returned as the booking circle (BucKr) for the cache.
		return manHH.haushalt.toInternalString();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getKey()
	 */
	public String[] getKey() {
		// Always a one-element key; DtaInvNumPKey extends this with sub type and number.
		return new String[]{haupttyp.toInternalString()};
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getMandant()
	 */
	public String getMandant() {
		return manHH.mandant.toInternalString();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setBucKr(java.lang.String)
	 */
	public void setBucKr(String value) {
		manHH.setBucKr(value);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setKey(java.lang.String[])
	 */
	public void setKey(String ... value) {
		// Only value[0] is read and further elements are ignored; an empty array throws
		// ArrayIndexOutOfBoundsException.
		haupttyp.fromInternalString(value[0]);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setMandant(java.lang.String)
	 */
	public void setMandant(String value) {
		manHH.setMandant(value);
	}
  
}

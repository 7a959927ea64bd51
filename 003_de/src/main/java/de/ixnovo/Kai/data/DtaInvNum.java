/*
 * Describes one inventory number under a subtype and exposes it to the cache. Every CacheableData
 * method passes through to pKey. pKey takes BucKr and Mandant from the Haushalt and Mandant of the
 * nested main-type key. It forms the key from haupttyp, untertyp and nummer, in that order.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Inventarnummer-Elemente zu einem Untertyp
 *  
 */

public class DtaInvNum extends B3DataGroupItem implements CacheableData{

  public DtaInvNumPKey          pKey        = new DtaInvNumPKey();
  public DtaInvNumData          data        = new DtaInvNumData();
  
  public DtaInvNum() {
    super();
    
    registerItems();
  }

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getBucKr()
	 */
	public String getBucKr() {
		return pKey.getBucKr();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getKey()
	 */
	public String[] getKey() {
		return pKey.getKey();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getMandant()
	 */
	public String getMandant() {
		return pKey.getMandant();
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
		// pKey reads value[0] to value[2], so fewer than three values throw
		// ArrayIndexOutOfBoundsException.
		pKey.setKey(value);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setMandant(java.lang.String)
	 */
	public void setMandant(String value) {
		pKey.setMandant(value);
	}
  
}

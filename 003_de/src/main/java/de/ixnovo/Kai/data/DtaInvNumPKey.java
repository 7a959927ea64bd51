package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * PKEY f체r Inventarnummernliste, welche im ersten Teil relativ zum Mandanten in der Mandanten-H-Typ-Bezeichnungstabelle ist
 * und im zweiten relativ zur <b>UNTERTYP-PKEY</b> 
  */
public class DtaInvNumPKey extends B3DataGroupItem implements CacheableData{

    /**
     * Reached through uTypePKey.hauptTypeKey.manHH, so Mandant and Haushalt are shared with the
     * type keys.
     */
    public DtaUTypePKey                               uTypePKey         = new DtaUTypePKey();
    public B2DataElementFormatItem  nummer          = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
    
    /**
     * Konstruktor.
     */
    public DtaInvNumPKey(){
    	registerItems(true);
    }

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getBucKr()
	 */
	public String getBucKr() {
		// The Haushalt is returned as BucKr, as in DtaHTypePKey.
		return uTypePKey.hauptTypeKey.manHH.haushalt.toInternalString();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getKey()
	 */
	public String[] getKey() {
		// Example: type "A01", sub type "B02" and number N give {"A01","B02",N} in internal form.
		return new String[]{uTypePKey.hauptTypeKey.haupttyp.toInternalString(),uTypePKey.untertyp.toInternalString(),nummer.toInternalString()};
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#getMandant()
	 */
	public String getMandant() {
		return uTypePKey.hauptTypeKey.manHH.mandant.toInternalString();
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setBucKr(java.lang.String)
	 */
	public void setBucKr(String value) {
		uTypePKey.hauptTypeKey.manHH.setBucKr(value);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setKey(java.lang.String[])
	 */
	public void setKey(String ... value) {
		// Fewer than three values throw ArrayIndexOutOfBoundsException after earlier parts are
		// already set.
		uTypePKey.hauptTypeKey.haupttyp.fromInternalString(value[0]);
		uTypePKey.untertyp.fromInternalString(value[1]);
		nummer.fromInternalString(value[2]);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.data.CacheableData#setMandant(java.lang.String)
	 */
	public void setMandant(String value) {
		uTypePKey.hauptTypeKey.manHH.setMandant(value);
	}
	
}

/*
 * Parses one fixed-width booking line into data items: texts, a date, keys, the cash reference and
 * three amounts read from 15-character slices. It then reads 13 purpose lines of 27 characters
 * each starting at offset 163, so the line needs at least 514 characters. Position 0 is skipped.
 */
package BradeVex.KDVZZS;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;

/**
 * KDVZZS.RSD Einleselementdefinition für den Buchung-B-Satz
 *
 */
public class Bsatz
{

	B2DataElementStringItem buchZahlartbezeich = new B2DataElementStringItem(30);
	B2DataElementStringItem buchBuchungstext = new B2DataElementStringItem(30);
	B2DataElementDateItem buchopFaellig = new B2DataElementDateItem(4);
	B2DataElementKeyItem buchEinnahmeArt = new B2DataElementKeyItem(4);
	B2DataElementStringItem buchEinartTextk1 = new B2DataElementStringItem(30);
	B2DataElementKeyItem buchForderungsart = new B2DataElementKeyItem(2);
	B2DataElementStringItem buchKassenzeichen = new B2DataElementStringItem(13);
	B2DataElementDecimalItem buchForderung = new B2DataElementDecimalItem(14,2,1,true,false,false);
	B2DataElementDecimalItem buchNochOffen = new B2DataElementDecimalItem(14,2,1,true,false,false);
	B2DataElementDecimalItem buchSollNachholBetrag = new B2DataElementDecimalItem(14,2,1,true,false,false);
	/**
	 * Filled by the constructor; each entry is trimmed, so a blank slot becomes "".
	 */
	String[] buchVerwendungsZweck = new String[13];
	
	/**
	 * Unlike Adresse, these slices are passed to the items untrimmed; only the purpose lines are
	 * trimmed.
	 */
	public Bsatz(String zeile)
	{
		buchZahlartbezeich.fromInternalString(zeile.substring(1,31));
		buchBuchungstext.fromInternalString(zeile.substring(31,61));
		buchopFaellig.fromInternalString(zeile.substring(61,69));
		buchEinnahmeArt.fromInternalString(zeile.substring(69,73));
		buchEinartTextk1.fromInternalString(zeile.substring(73,103));
		buchForderungsart.fromInternalString(zeile.substring(103,105));
		buchKassenzeichen.fromInternalString(zeile.substring(105,118));
		buchForderung.fromInternalString(zeile.substring(118,133));
		buchNochOffen.fromInternalString(zeile.substring(133,148));
		buchSollNachholBetrag.fromInternalString(zeile.substring(148,163));
		// 13 Verwendungszweck-Felder zu je 27 Zeichen
		int iStart = 163;
		// iStart moves by 27 per pass through 163, 190 and so on up to 487, so the last field ends
		// at 514.
		for (int i=0;i<13;i++)
		{
			buchVerwendungsZweck[i] = zeile.substring(iStart,iStart+27).trim();
			iStart +=27;			
		}
	}
}

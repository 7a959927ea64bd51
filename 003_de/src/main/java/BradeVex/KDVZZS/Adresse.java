/*
 * Parses one fixed-width address line into data items and renders it as display text. The
 * constructor reads fixed column ranges from offset 1 up to 392, so position 0 is skipped. Each
 * part is built in two forms: a Vector form that appends lines and a String form that returns one
 * string. gibDeineAdresse stacks salutation, name, street and place as separate lines, while
 * gibDeineZZVAdresse packs them into two lines. Most joins are trimmed, so empty parts leave no
 * extra spaces.
 */
package BradeVex.KDVZZS;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;

import java.util.Vector;

/**
 * KDVZZS.RSD Einleselementdefinition für den Adress-A-Satz
 *
 */
public class Adresse
{
	B2DataElementStringItem adrAnrede = new B2DataElementStringItem(30);
	B2DataElementStringItem adrBeruf = new B2DataElementStringItem(30);
	B2DataElementStringItem adrAkaTit = new B2DataElementStringItem(30);
	B2DataElementStringItem adrAdeTit = new B2DataElementStringItem(30);
	B2DataElementStringItem adrVorname = new B2DataElementStringItem(30);
	B2DataElementStringItem adrName1 = new B2DataElementStringItem(30);
	B2DataElementStringItem adrName2 = new B2DataElementStringItem(30);
	B2DataElementStringItem adrStrasse = new B2DataElementStringItem(30);
	B2DataElementStringItem adrHausNummer = new B2DataElementStringItem(13);
	B2DataElementStringItem adrZusErg = new B2DataElementStringItem(10);
	B2DataElementStringItem adrPlzStrasse = new B2DataElementStringItem(10);
	B2DataElementStringItem adrPlzPostfach = new B2DataElementStringItem(10);
	B2DataElementStringItem adrPostfach = new B2DataElementStringItem(10);
	B2DataElementStringItem adrOrtsName = new B2DataElementStringItem(25);
	B2DataElementStringItem adrZusatzBez = new B2DataElementStringItem(30);
	B2DataElementKeyItem adrLandSchl = new B2DataElementKeyItem(3);
	B2DataElementStringItem adrTelefonNummer = new B2DataElementStringItem(20);
	B2DataElementStringItem adrFaxNummer = new B2DataElementStringItem(20);

	/**
	 * Each range width equals its item size; for example, the house number spans 241 to 254, which
	 * is 13 characters. Every slice is trimmed before it is stored, and a line shorter than 392
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public Adresse(String zeile)
	{
		adrAnrede.fromInternalString(zeile.substring(1,31).trim());
		adrBeruf.fromInternalString(zeile.substring(31,61).trim());
		adrAkaTit.fromInternalString(zeile.substring(61,91).trim());
		adrAdeTit.fromInternalString(zeile.substring(91,121).trim());
		adrVorname.fromInternalString(zeile.substring(121,151).trim());
		adrName1.fromInternalString(zeile.substring(151,181).trim());
		adrName2.fromInternalString(zeile.substring(181,211).trim());
		adrStrasse.fromInternalString(zeile.substring(211,241).trim());
		adrHausNummer.fromInternalString(zeile.substring(241,254).trim());
		adrZusErg.fromInternalString(zeile.substring(254,264).trim());
		adrPlzStrasse.fromInternalString(zeile.substring(264,274).trim());
		adrPlzPostfach.fromInternalString(zeile.substring(274,284).trim());
		adrPostfach.fromInternalString(zeile.substring(284,294).trim());
		adrOrtsName.fromInternalString(zeile.substring(294,319).trim());
		adrZusatzBez.fromInternalString(zeile.substring(319,349).trim());
		adrLandSchl.fromInternalString(zeile.substring(349,352).trim());
		adrTelefonNummer.fromInternalString(zeile.substring(352,372).trim());
		adrFaxNummer.fromInternalString(zeile.substring(372,392).trim());		
	}
	
	public Vector gibDeineAdresse()
	{
		Vector vAdresse = new Vector();
		gibDeineAnrede(vAdresse);
		gibDeinenNamen(vAdresse);
		gibDeineStrasse(vAdresse);
		gibDeinenOrt(vAdresse);
		return vAdresse;
	}
	
	/**
	 * Returns two lines: salutation plus the full name, then the place line, " , " and the street
	 * line. The place and street come from the single-string methods.
	 */
	public Vector gibDeineZZVAdresse()
	{
		Vector vAdresse = new Vector();
		StringBuffer sb = new StringBuffer();
		sb.append(gibDeineAnrede());
		sb.append(" ");		
		sb.append(gibDeinenNamen());
		vAdresse.add(sb.toString());
		sb.setLength(0);
		sb.append(gibDeinenOrt());
		sb.append(" , ");
		sb.append(gibDeineStrasse());
		vAdresse.add(sb.toString());
		return vAdresse;		
	}
	
	/**
	 * Joins salutation and occupation; when both are empty the entry added is "".
	 */
	public void gibDeineAnrede(Vector vAdresse)
	{
		String sret = adrAnrede.toExternalString().trim();
		sret = (sret + " " + this.adrBeruf.toExternalString()).trim();
		vAdresse.add(sret);
	}

	public String gibDeineAnrede()
	{
		String sret = adrAnrede.toExternalString().trim();
		sret = (sret + " " + this.adrBeruf.toExternalString()).trim();
		return sret;
	}

	/**
	 * Builds the name greedily. Before each of adeTit, name1 and name2 is appended, it checks
	 * whether the current line plus that part would reach 40 characters; if so, the line is
	 * flushed and a new one is started. For example, "Dr. Hans" (8) followed by a 35-character
	 * name1 gives 44, so "Dr. Hans" becomes its own line. If sret is empty when a long part
	 * triggers the check, an empty entry is added. The checks measure the parts through toString,
	 * while the appended text uses toExternalString.
	 */
	public void gibDeinenNamen(Vector vAdresse)
	{
		String sret = adrAkaTit.toExternalString().trim();
		sret = (sret + " " + this.adrVorname.toExternalString()).trim();
		if ((sret + " " + this.adrAdeTit.toString().trim()).trim().length()>=40)
		{
			vAdresse.add(sret);
			sret = "";
		}
		sret = (sret + " " + this.adrAdeTit.toExternalString()).trim();			
		if ((sret + " " + this.adrName1.toString().trim()).trim().length()>=40)
		{
			vAdresse.add(sret);
			sret = "";
		}
		sret = (sret + " " + this.adrName1.toExternalString()).trim();			
		if ((sret + " " + this.adrName2.toString().trim()).trim().length()>=40)
		{
			vAdresse.add(sret);
			sret = "";
		}
		sret = (sret + " " + this.adrName2.toExternalString()).trim();			
		vAdresse.add(sret);
	}
	

	/**
	 * Gives the same order of parts as the Vector form, but on one line with no 40-character
	 * breaks.
	 */
	public String gibDeinenNamen()
	{
		String sret = adrAkaTit.toExternalString().trim();
		sret = (sret + " " + this.adrVorname.toExternalString()).trim();
		sret = (sret + " " + this.adrAdeTit.toExternalString()).trim();			
		sret = (sret + " " + this.adrName1.toExternalString()).trim();			
		sret = (sret + " " + this.adrName2.toExternalString()).trim();			
		return sret;
	}
	
	/**
	 * The house number is assembled from four slices of its 13-character value. Slices 0-3 and
	 * 7-10 go through withoutLeadingZeroes, while 4-6 and 11-12 are only trimmed, and all four are
	 * concatenated. For "0012A  0014  " the slices are "0012", "A  ", "0014" and "  ".
	 */
	public void gibDeineStrasse(Vector vAdresse)
	{
		String sret = "";
		String hausv = B2Convert.withoutLeadingZeroes(adrHausNummer.toString().substring(0, 4));
		String hausb = B2Convert.withoutLeadingZeroes(adrHausNummer.toString().substring(7, 11));
		String haus = (hausv.trim() +
				adrHausNummer.toString().substring(4, 7).trim() + hausb.trim() 
				+ adrHausNummer.toString().substring(11, 13).trim()).trim();			
		// A non-empty post box replaces street, house number and supplement with "Postfach" plus
		// the box. Otherwise a non-empty supplement is appended after " // ".
		if (this.adrPostfach.toExternalString().trim().length()==0)
		{
			sret = this.adrStrasse.toExternalString().trim();
			sret = (sret + " " + haus).trim();			
			if (this.adrZusErg.toExternalString().trim().length()>0)
				sret = (sret + " // " + this.adrZusErg.toExternalString()).trim();									
		}
		else
			sret = ("Postfach " + this.adrPostfach.toExternalString()).trim(); 
		vAdresse.add(sret);
	}

	/**
	 * Applies the same house number and post box rules as the Vector form above.
	 */
	public String gibDeineStrasse()
	{
		String sret = "";
		String hausv = B2Convert.withoutLeadingZeroes(adrHausNummer.toString().substring(0, 4));
		String hausb = B2Convert.withoutLeadingZeroes(adrHausNummer.toString().substring(7, 11));
		String haus = (hausv.trim() +
				adrHausNummer.toString().substring(4, 7).trim() + hausb.trim() 
				+ adrHausNummer.toString().substring(11, 13).trim()).trim();			
		if (this.adrPostfach.toExternalString().trim().length()==0)
		{
			sret = this.adrStrasse.toExternalString().trim();
			sret = (sret + " " + haus).trim();			
			if (this.adrZusErg.toExternalString().trim().length()>0)
				sret = (sret + " // " + this.adrZusErg.toExternalString()).trim();									
		}
		else
			sret = ("Postfach " + this.adrPostfach.toExternalString()).trim();
		return sret;
	}

	/**
	 * Starts with the country key, then the postcode that matches the street rendering: the street
	 * postcode when there is no post box, the post box postcode otherwise.
	 */
	public void gibDeinenOrt(Vector vAdresse)
	{
		String sret = this.adrLandSchl.toExternalString().trim();
		if (this.adrPostfach.toExternalString().trim().length()==0)
			sret = (sret + " " + this.adrPlzStrasse.toExternalString()).trim();
		else
			sret = (sret + " " + this.adrPlzPostfach.toExternalString()).trim();
		sret = (sret + " " + this.adrOrtsName.toExternalString()).trim();
		vAdresse.add(sret);
	}	

	public String gibDeinenOrt()
	{
		String sret = this.adrLandSchl.toExternalString().trim();
		if (this.adrPostfach.toExternalString().trim().length()==0)
			sret = (sret + " " + this.adrPlzStrasse.toExternalString()).trim();
		else
			sret = (sret + " " + this.adrPlzPostfach.toExternalString()).trim();
		sret = (sret + " " + this.adrOrtsName.toExternalString()).trim();
		return sret;
	}	

	

}

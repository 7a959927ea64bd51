/*
 * Collects the fields of one record from several input line kinds; each analyseLineNNN method
 * copies fields of one line kind into the matching items by field id. Whichever of analyseLine105
 * and analyseLine171 ran last sets type. type then decides how getKeyA builds the identity key and
 * how kategorie classifies the record. Some items are written by several line kinds, so the last
 * call wins. getProdukt joins the five product levels into one slash-separated string.
 */
package BradeVex.MMHHEDAN;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.HashMap;
import java.util.Vector;


public class IeMittelAnf extends B2InfoElement {
	public B2DataElementKeyItem mandant =
		new B2DataElementKeyItem(3);

	public B2DataElementKeyItem haushalt =
		new B2DataElementKeyItem(3);

	public B2DataElementKeyItem hhJahr =
		new B2DataElementKeyItem(5);

	public B2DataElementKeyItem plan =
		new B2DataElementKeyItem(1);

	public B2DataElementKeyItem bs =
		new B2DataElementKeyItem(2);

	public B2DataElementKeyItem hhBez =
		new B2DataElementKeyItem(30);
		
	public B2DataElementKeyItem sabute =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem glieder =
		new B2DataElementKeyItem(5);

	public B2DataElementKeyItem grupie =
		new B2DataElementKeyItem(7);
		
	public B2DataElementKeyItem auftKennz =
		new B2DataElementKeyItem(1);

	public B2DataElementKeyItem auftNr =
		new B2DataElementKeyItem(8);
		
	public B2DataElementKeyItem auftNr2 =
		new B2DataElementKeyItem(9);
		
	public B2DataElementKeyItem auftKto =
		new B2DataElementKeyItem(7);

	public B2DataElementKeyItem ukto =
		new B2DataElementKeyItem(5);
		
	public B2DataElementStringItem bez1 =
		new B2DataElementStringItem(40);
		
	public B2DataElementStringItem bez2 =
		new B2DataElementStringItem(40);

	public B2DataElementKeyItem zusOrgA =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem zusOrgB =
		new B2DataElementKeyItem(4);

	public B2DataElementStringItem zusOrgBez =
		new B2DataElementStringItem(30);	
		
	public B2DataElementKeyItem bewOrgA =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem bewOrgB =
		new B2DataElementKeyItem(4);

	public B2DataElementStringItem bewOrgBez =
		new B2DataElementStringItem(30);		
		
	public B2DataElementKeyItem planun =
		new B2DataElementKeyItem(1);

	public B2DataElementKeyItem untkon1 =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem masart =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem masnum =
		new B2DataElementKeyItem(8);
		
	public B2DataElementStringItem masbez =
		new B2DataElementStringItem(30);
		
	public B2DataElementKeyItem disart =
		new B2DataElementKeyItem(3);
		
	public B2DataElementStringItem disbez =
		new B2DataElementStringItem(30);
		
	public B2DataElementKeyItem bezken =
		new B2DataElementKeyItem(1);
		
	public B2DataElementKeyItem bezber =
		new B2DataElementKeyItem(1);
		
	public B2DataElementStringItem bezbert =
		new B2DataElementStringItem(30);
		
	public B2DataElementKeyItem bezirk1 =
		new B2DataElementKeyItem(5);
		
	public B2DataElementStringItem beztex1 =
		new B2DataElementStringItem(6);
		
	public B2DataElementStringItem unechteDE1 =
		new B2DataElementStringItem(1);
		
	public B2DataElementStringItem unechteDE2 =
		new B2DataElementStringItem(4);
		
	public B2DataElementStringItem unechteDE3 =
		new B2DataElementStringItem(2);
		
	public B2DataElementStringItem gegensDE1 =
		new B2DataElementStringItem(1);
		
	public B2DataElementStringItem gegensDE2 =
		new B2DataElementStringItem(4);
		
	public B2DataElementStringItem gegensDE3 =
		new B2DataElementStringItem(2);
		
	public B2DataElementStringItem ob1Bez1 =
		new B2DataElementStringItem(40);
		
	public B2DataElementStringItem koart =
		new B2DataElementStringItem(7);
		
	public B2DataElementStringItem betrie =
		new B2DataElementStringItem(5);
		
	/**
	 * Declared from prostu5 down, but getKeyA and getProdukt use them from prostu1 to prostu5.
	 */
	public B2DataElementStringItem prostu5 =
		new B2DataElementStringItem(3);
		
	public B2DataElementStringItem prostu4 =
		new B2DataElementStringItem(3);
		
	public B2DataElementStringItem prostu3 =
		new B2DataElementStringItem(3);
		
	public B2DataElementStringItem prostu2 =
		new B2DataElementStringItem(3);
		
	public B2DataElementStringItem prostu1 =
		new B2DataElementStringItem(3);
		
	public B2DataElementStringItem ob2Bez1 =
		new B2DataElementStringItem(40);

	/**
	 * Paired with vorjahreMap, as arten is with artenMap; no method of this class reads or writes
	 * these four collections.
	 */
	public Vector vorjahre = new Vector();
	
	public Vector arten = new Vector();
	
	public HashMap artenMap = new HashMap();

	public HashMap vorjahreMap = new HashMap();

	/**
	 * Stays 0 until analyseLine105 or analyseLine171 runs; any value other than 105 sends getKeyA
	 * and kategorie down the product-level branch.
	 */
	public int type = 0;


	/**
	 * Joins the items' toString values with no separator. Type 105 keys by mandant, haushalt,
	 * auftKto, auftKennz and auftNr; every other type keys by mandant, haushalt, prostu1 to
	 * prostu5 and koart.
	 */
	public String getKeyA() {
		if (type == 105) {
			return ""+mandant+haushalt+auftKto+auftKennz+auftNr;
		}
		else {
			return ""+mandant+haushalt+prostu1+prostu2+prostu3+prostu4+prostu5+koart;
		}
	}
	/**
	 * Uses the first character of the trimmed auftKto for type 105, otherwise of koart. For type
	 * 105, 4 or 6 gives 2 and 5 or 7 gives 3; otherwise they give 0 and 1. Any other character
	 * gives 999. E.g. koart "5123" on a type-171 record yields 1. An empty trimmed value makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public int kategorie() {
		if (type == 105) {
			String s = auftKto.toString().trim().substring(0,1);
			if (s.compareTo("4") == 0) return 2;
			if (s.compareTo("5") == 0) return 3;
			if (s.compareTo("6") == 0) return 2;
			if (s.compareTo("7") == 0) return 3;
		}
		else {
			String s = koart.toString().trim().substring(0, 1);
			if (s.compareTo("4") == 0) return 0;
			if (s.compareTo("5") == 0) return 1;
			if (s.compareTo("6") == 0) return 0;
			if (s.compareTo("7") == 0) return 1;
		}
		return 999;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, and hashCode is not redefined, so HashMap
	 * lookups and Vector.contains do not use this comparison. The result also depends on each
	 * side's type, through getKeyA.
	 */
	public boolean equals(IeMittelAnf ie) {
		return getKeyA().equals(ie.getKeyA());
	}
	
	/**
	 * prostu1 is always appended, even when blank. Each later level is added after a slash only
	 * when it is non-blank after trimming, so gaps vanish: 1, 23, blank, 4, blank gives 1/23/4.
	 */
	public String getProdukt() {
		StringBuffer sb = new StringBuffer();
		sb.append(prostu1.toString().trim());
		if (prostu2.toString().trim().length() > 0) sb.append("/").append(prostu2.toString().trim());
		if (prostu3.toString().trim().length() > 0) sb.append("/").append(prostu3.toString().trim());
		if (prostu4.toString().trim().length() > 0) sb.append("/").append(prostu4.toString().trim());
		if (prostu5.toString().trim().length() > 0) sb.append("/").append(prostu5.toString().trim());
		return sb.toString();
	}

	public void analyseLine103(B2LineEDA lin) throws Exception {
		mandant.setContent(lin.getFieldContent("102"));
		haushalt.setContent(lin.getFieldContent("103"));
		hhJahr.setContent(lin.getFieldContent("104"));
		plan.setContent(lin.getFieldContent("105"));
		bs.setContent(lin.getFieldContent("106"));
		hhBez.setContent(lin.getFieldContent("107"));
	}

	public void analyseLine105(B2LineEDA lin) throws Exception {
		// Tokens 1 to 4 of field 109 are used and token 0 is skipped; fewer than five tokens make
		// the array access throw ArrayIndexOutOfBoundsException.
		String[] sa = B2Convert.parseArgs(lin.getFieldContent("109"), " ", false);
		auftKennz.setContent(sa[1]); 
		auftNr.setContent(sa[2]);
		auftNr2.setContent(sa[3]);
		auftKto.setContent(sa[4]);
		// analyseLine170 writes bez1 too; the later call wins.
		bez1.setContent(lin.getFieldContent("110"));	
		type = 105;
	}

	/**
	 * Leaves type unchanged, so a record filled without analyseLine105 or analyseLine171 keeps
	 * type 0 and uses the product-level branch.
	 */
	public void analyseLine170(B2LineEDA lin) throws Exception {
		sabute.setContent(lin.getFieldContent("821"));
		glieder.setContent(lin.getFieldContent("822"));
		grupie.setContent(lin.getFieldContent("823"));
		ukto.setContent(lin.getFieldContent("824"));
		bez1.setContent(lin.getFieldContent("825"));
	}

	public void analyseLine171(B2LineEDA lin) throws Exception {
		prostu1.setContent(lin.getFieldContent("831"));
		prostu2.setContent(lin.getFieldContent("832"));
		prostu3.setContent(lin.getFieldContent("833"));
		prostu4.setContent(lin.getFieldContent("834"));
		prostu5.setContent(lin.getFieldContent("835"));
		betrie.setContent(lin.getFieldContent("836"));
		koart.setContent(lin.getFieldContent("837"));
		ob1Bez1.setContent(lin.getFieldContent("838"));
		// Selects the product-level branch; a later analyseLine105 call switches it back to 105.
		type = 171;
	}
	
	public void analyseLine173(B2LineEDA lin) throws Exception {
		ob2Bez1.setContent(lin.getFieldContent("854"));
	}	

	public void analyseLine106(B2LineEDA lin) throws Exception {
		bez2.setContent(lin.getFieldContent("112"));
	}	

	public void analyseLine108(B2LineEDA lin) throws Exception {
		zusOrgA.setContent(lin.getFieldContent("113"));
		zusOrgB.setContent(lin.getFieldContent("114"));
		zusOrgBez.setContent(lin.getFieldContent("115"));
	}	

	public void analyseLine111(B2LineEDA lin) throws Exception {
		bewOrgA.setContent(lin.getFieldContent("118"));
		bewOrgB.setContent(lin.getFieldContent("119"));
		bewOrgBez.setContent(lin.getFieldContent("120"));
	}	

	/**
	 * planun is also written by analyseLine157, analyseLine154 and analyseLine151, and untkon1 by
	 * analyseLine157 and analyseLine151. masart and masnum are written by analyseLine151 and
	 * analyseLine115.
	 */
	public void analyseLine165(B2LineEDA lin) throws Exception {
		planun.setContent(lin.getFieldContent("662"));
	}	

	public void analyseLine157(B2LineEDA lin) throws Exception {
		planun.setContent(lin.getFieldContent("612"));
		untkon1.setContent(lin.getFieldContent("613"));
	}	

	public void analyseLine154(B2LineEDA lin) throws Exception {
		planun.setContent(lin.getFieldContent("594"));
	}	
	
	public void analyseLine151(B2LineEDA lin) throws Exception {
		planun.setContent(lin.getFieldContent("582"));
		untkon1.setContent(lin.getFieldContent("583"));
		masart.setContent(lin.getFieldContent("585"));
		masnum.setContent(lin.getFieldContent("586"));
		masbez.setContent(lin.getFieldContent("589"));
	}	

	public void analyseLine115(B2LineEDA lin) throws Exception {
		masart.setContent(lin.getFieldContent("131"));
		masnum.setContent(lin.getFieldContent("137"));
	}		

	public void analyseLine117(B2LineEDA lin) throws Exception {
		disart.setContent(lin.getFieldContent("135"));
		disbez.setContent(lin.getFieldContent("136"));
	}		

	public void analyseLine133(B2LineEDA lin) throws Exception {
		bezken.setContent(lin.getFieldContent("232"));
		bezber.setContent(lin.getFieldContent("237"));
		bezbert.setContent(lin.getFieldContent("238"));
	}		

	public void analyseLine135(B2LineEDA lin) throws Exception {
		bezirk1.setContent(lin.getFieldContent("242"));
		beztex1.setContent(lin.getFieldContent("243"));
	}		

	/**
	 * Like every analyse method here, it overwrites only its own items and clears nothing else, so
	 * values from earlier lines persist on the same instance.
	 */
	public void analyseLine126(B2LineEDA lin) throws Exception {
		unechteDE1.setContent(lin.getFieldContent("176"));
		unechteDE2.setContent(lin.getFieldContent("177"));
		unechteDE3.setContent(lin.getFieldContent("178"));
	}		

	public void analyseLine127(B2LineEDA lin) throws Exception {
		gegensDE1.setContent(lin.getFieldContent("182"));
		gegensDE2.setContent(lin.getFieldContent("183"));
		gegensDE3.setContent(lin.getFieldContent("184"));
	}		
}

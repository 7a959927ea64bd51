/*
 * Middle node of the EDA record tree. Each analyseLine method copies numbered fields of one record
 * type into fixed-width string, key or decimal items. Below it hang two child lists, IeArt members
 * and IeVorjahr years, each walked by its own index and a public cursor (element, jahr) that
 * becomes null after the last entry. Records 149 and 175 work together: a 149 record containing
 * terungstext turns collection on, and later 175 records add text to erlTexte. A 149 record with
 * neither "====" nor that word turns collection off.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

//******************************************************************************

/**
 * Diese Klasse ist die Datenklasse fr "Informationselement: Mittelanforderung".
 */
//******************************************************************************
public class IeMittelAnf
   extends B2InfoElement {

public B2LayoutDef            layoutDef;

// liegt auf Ebene "Haushalt"
public IeHaushalt             parent;

// 105/170 Zeile
public B2DataElementKeyItem     hhStelle      = new B2DataElementKeyItem(40);
// --- Element ---------
public IeArt                  element;
/**
 * Index of the next IeArt to hand out through element.
 */
public int                    nextMemberIndex;

//
// --- Element ---------
public IeVorjahr              jahr;
/**
 * A separate index for jahre, so a walk over the years does not disturb the walk over members.
 */
public int                    nextJahrIndex;

/**
 * Raw list of String tails from record 175, filled only while readyForErlTexte is true.
 */
public Vector erlTexte = new Vector();
/**
 * Set and cleared only by analyseLine149. It starts false, so 175 records that arrive before any
 * matching 149 record are ignored.
 */
private boolean readyForErlTexte = false;

/**
 * Together with hhStelle, this is the key that equals compares.
 */
public B2DataElementKeyItem ukto                       = new B2DataElementKeyItem(5);
public B2DataElementStringItem bezeichnung1                = new B2DataElementStringItem(40);
public B2DataElementStringItem bezeichnung2                = new B2DataElementStringItem(40);

/**
 * IeArt children added by addMember. setNextElement and getFirstElement cast entries to IeArt.
 */
public Vector                 members = new Vector();
/**
 * IeVorjahr children added by addJahr, read back with a cast to IeVorjahr.
 */
public Vector                 jahre = new Vector();

public B2DataElementStringItem  kosEin = new B2DataElementStringItem(4);
public B2DataElementStringItem  uebtra = new B2DataElementStringItem(1);
public B2DataElementStringItem  zweckBindung = new B2DataElementStringItem(1);

public B2DataElementStringItem  unechteDE1 = new B2DataElementStringItem(1);
public B2DataElementStringItem  unechteDE2 = new B2DataElementStringItem(4);
public B2DataElementStringItem  unechteDE3 = new B2DataElementStringItem(2);

public B2DataElementStringItem  gegensDE1 = new B2DataElementStringItem(1);
public B2DataElementStringItem  gegensDE2 = new B2DataElementStringItem(4);
public B2DataElementStringItem  gegensDE3 = new B2DataElementStringItem(2);
/**
 * The amount items share this argument list; the percentage items below differ only in having 5
 * instead of 14.
 */
public B2DataElementDecimalItem  gegensDEBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);

public B2DataElementDecimalItem  gegensDEProz = new B2DataElementDecimalItem(5, 2, 1, true, false);

public B2DataElementStringItem  sammeln = new B2DataElementStringItem(2);
public B2DataElementDecimalItem  sammelnBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);

public B2DataElementDecimalItem  sammelnProz = new B2DataElementDecimalItem(5, 2, 1, true, false);

public B2DataElementStringItem  ausschluss = new B2DataElementStringItem(1);

public B2DataElementStringItem  einsDE1 = new B2DataElementStringItem(1);
public B2DataElementStringItem  einsDE2 = new B2DataElementStringItem(4);
public B2DataElementStringItem  einsDE3 = new B2DataElementStringItem(2);
public B2DataElementDecimalItem  einsDEBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);

public B2DataElementDecimalItem  einsDEProz = new B2DataElementDecimalItem(5, 2, 1, true, false);

public B2DataElementStringItem  kzgebend = new B2DataElementStringItem(1);

// 140 Zeile
public B2DataElementStringItem  text = new B2DataElementStringItem(60);

//------------------------------------------------------------------------------
public IeMittelAnf(B2LayoutDef ld) {
   layoutDef = ld;
}

//------------------------------------------------------------------------------
public boolean equals(IeMittelAnf m) {
   // The parameter type is IeMittelAnf, so this is an overload. Calls typed as Object, as in
   // collection lookups, use Object.equals instead.
   if (m==null) return false;
   // Two nodes match when the external strings of hhStelle and ukto both agree; all other fields
   // are ignored. Example: the same hhStelle with ukto 12345 against 12346 gives false.
   if (   hhStelle.toExternalString().equals(m.hhStelle.toExternalString())
       && ukto.toExternalString().equals(m.ukto.toExternalString()) )
      return true;
   else
      return false;
}

//------------------------------------------------------------------------------
// 105: Haushaltsstelle
// --------------------------------------------------------
public void analyseLine105(B2LineEDA lin)
   throws Exception {
   // Record 170 also sets hhStelle and bezeichnung1, so whichever record is analysed last decides
   // their values.
   hhStelle.fromExternalString(lin.getFieldContent("109"));
   bezeichnung1.fromExternalString(lin.getFieldContent("110"));
}

//------------------------------------------------------------------------------
// 106: Haushaltsstelle - Bezeichnung 2
// --------------------------------------------------------
public void analyseLine106(B2LineEDA lin)
   throws Exception {
   bezeichnung2.fromExternalString(lin.getFieldContent("112"));
}

//------------------------------------------------------------------------------
// 123: Klasse/Obergruppe/Gruppe/Titelgruppe
// --------------------------------------------------------
public void analyseLine123(B2LineEDA lin)
   throws Exception {
   kosEin.fromExternalString(lin.getFieldContent("162"));
}

//------------------------------------------------------------------------------
// 124: bertragsklasse/bertragsjahr
// --------------------------------------------------------
public void analyseLine124(B2LineEDA lin)
   throws Exception {
   uebtra.fromExternalString(lin.getFieldContent("167"));
}

//------------------------------------------------------------------------------
// 125: Zweckbindungsklasse
// --------------------------------------------------------
public void analyseLine125(B2LineEDA lin)
   throws Exception {
   zweckBindung.fromExternalString(lin.getFieldContent("172"));
}
//------------------------------------------------------------------------------
// 126: Detail-Element: Erlsschtigster Ansatz
// --------------------------------------------------------
public void analyseLine126(B2LineEDA lin)
   throws Exception {
   // Three parts from fields 176 to 178, into items of width 1, 4 and 2.
   unechteDE1.fromExternalString(lin.getFieldContent("176"));
   unechteDE2.fromExternalString(lin.getFieldContent("177"));
   unechteDE3.fromExternalString(lin.getFieldContent("178"));
}

//------------------------------------------------------------------------------
// 127: Detail-Element: Gegenseitig deckungsfhig
// --------------------------------------------------------
public void analyseLine127(B2LineEDA lin)
   throws Exception {
   // Fields 182 to 184 give the three parts, and 188 and 189 give the amount and the percentage;
   // fields 185 to 187 are not read.
   gegensDE1.fromExternalString(lin.getFieldContent("182"));
   gegensDE2.fromExternalString(lin.getFieldContent("183"));
   gegensDE3.fromExternalString(lin.getFieldContent("184"));
   gegensDEBetrag.fromExternalString(lin.getFieldContent("188"));
   gegensDEProz.fromExternalString(lin.getFieldContent("189"));
}

//------------------------------------------------------------------------------
// 128: Detail-Element: Tlmglich Ansammeln
// --------------------------------------------------------
public void analyseLine128(B2LineEDA lin)
   throws Exception {
   // Reads fields 192, 194 and 196.
   sammeln.fromExternalString(lin.getFieldContent("192"));
   sammelnBetrag.fromExternalString(lin.getFieldContent("194"));
   sammelnProz.fromExternalString(lin.getFieldContent("196"));
}

//------------------------------------------------------------------------------
// 129: Ausschluss Sperre, Notbewirtschaftung, Stop in Plhh-N10
// --------------------------------------------------------
public void analyseLine129(B2LineEDA lin)
   throws Exception {
   ausschluss.fromExternalString(lin.getFieldContent("202"));
}

//------------------------------------------------------------------------------
// 130: Detail-Element: Einseitig deckungsfhig
// --------------------------------------------------------
public void analyseLine130(B2LineEDA lin)
   throws Exception {
   // Same layout as record 127, shifted to fields 212 to 214, 218 and 219.
   einsDE1.fromExternalString(lin.getFieldContent("212"));
   einsDE2.fromExternalString(lin.getFieldContent("213"));
   einsDE3.fromExternalString(lin.getFieldContent("214"));
   einsDEBetrag.fromExternalString(lin.getFieldContent("218"));
   einsDEProz.fromExternalString(lin.getFieldContent("219"));
}

//------------------------------------------------------------------------------
// 131: Zahlung im Jahr der Bewilligung kassenwirksam / niedergeschlagen
// --------------------------------------------------------
public void analyseLine131(B2LineEDA lin)
   throws Exception {
   kzgebend.fromExternalString(lin.getFieldContent("225"));
}


//------------------------------------------------------------------------------
// 140: Text
// --------------------------------------------------------
public void analyseLine140(B2LineEDA lin)
   throws Exception {
   // Record 140 fills the 60-wide text item from field 325.
   text.fromExternalString(lin.getFieldContent("325"));
}

//------------------------------------------------------------------------------
// 149: Erluterungstext
// --------------------------------------------------------
public void analyseLine149(B2LineEDA lin)
   throws Exception {
	// A record containing "====" leaves the switch unchanged. Example: a heading containing
	// terungstext sets true, a following record of "====" keeps it true, and the next 149 record
	// without either sets false.
	if (lin.zeile.indexOf("====")<0) {
		if (lin.zeile.indexOf("terungstext")>=0) {
			readyForErlTexte = true;
			return;
		} else {
			readyForErlTexte = false;
		}
	}
}

//------------------------------------------------------------------------------
// 170: Ansatz
// --------------------------------------------------------
public void analyseLine170(B2LineEDA lin)
   throws Exception {
   // The three parts are joined with single blanks: parts A, B and C give "A B C". This replaces
   // any hhStelle taken from record 105.
   String hhStelle1      = lin.getFieldContent("821");
   String hhStelle2      = lin.getFieldContent("822");
   String hhStelle3      = lin.getFieldContent("823");
   	
   hhStelle.fromExternalString(hhStelle1 + " " + hhStelle2 + " " + hhStelle3);
   ukto.fromExternalString(lin.getFieldContent("824"));
   // Also replaces bezeichnung1 from record 105.
   bezeichnung1.fromExternalString(lin.getFieldContent("825"));
}

//------------------------------------------------------------------------------
// 175: <100>Erluterungstext<100>xxx Erklrungstext......     Erklrungstext
// --------------------------------------------------------
public void analyseLine175(B2LineEDA lin)
   throws Exception {
   // Works on the raw record text lin.zeile with fixed zero-based positions, not on parsed fields.
   String s = lin.zeile;
   // Only while the switch is on. A record is taken when its trimmed text has at least 18
   // characters and indexes 14 to 17 are blank. Its text from index 19 on is stored unless, once
   // trimmed, it is exactly !tt or !/tt.
   if (readyForErlTexte) {
	   //== nur zusaetzliche Erlaeuterungstexte (nicht Haushaltstext)
	   if (s.trim().length()>=18 && s.substring(14,18).trim().length()==0) {
		   //== laenger als tt-Tags?
		   if (s.substring(19).trim().length()>=0) {
		      //== tt-Tags rausfiltern
		      if (!(s.substring(19).trim().equals("!tt") || s.substring(19).trim().equals("!/tt"))) {
		    	  // Stores the untrimmed tail, so the blanks from index 19 on are kept as they
		    	  // are.
		    	  erlTexte.add(s.substring(19));
		      }
		   }
	   }
	}
}

//------------------------------------------------------------------------------
public void setFirstElement() {
   // Call this before reading element; it rewinds the member walk to its start.
   nextMemberIndex = 0;
   setNextElement();
}

//------------------------------------------------------------------------------
public IeArt getFirstElement() {
	// Returns the first IeArt without moving the cursor. When members is empty, Vector.get throws
	// ArrayIndexOutOfBoundsException.
	return (IeArt)members.get(0);
}

//------------------------------------------------------------------------------
public void setNextElement() {
   // With three members, repeated calls after setFirstElement give members 1, 2 and then null, and
   // the index stops at 3.
   if (nextMemberIndex < members.size()) {
      element = (IeArt) members.get(nextMemberIndex);
      nextMemberIndex++;
   } else {
      element = null;
   }
}

//------------------------------------------------------------------------------
public void addMember(IeArt ieArt) {
   members.add(ieArt);
   // Back link, so an IeArt can reach this node's fields.
   ieArt.parent = this;
}

//------------------------------------------------------------------------------
public void setFirstJahr() {
   // Rewinds the year walk on its own; element and nextMemberIndex are not touched.
   nextJahrIndex = 0;
   setNextJahr();
}

//------------------------------------------------------------------------------
public IeVorjahr getFirstJahr() {
	// Returns the first year without moving jahr, and throws when jahre is empty.
	return (IeVorjahr)jahre.get(0);
}

//------------------------------------------------------------------------------
public void setNextJahr() {
   // Moves jahr to the next year, or to null once all jahre have been handed out.
   if (nextJahrIndex < jahre.size()) {
      jahr = (IeVorjahr) jahre.get(nextJahrIndex);
      nextJahrIndex++;
   } else {
      jahr = null;
   }
}

//------------------------------------------------------------------------------
public void addJahr(IeVorjahr ieJahr) {
   jahre.add(ieJahr);
   // Back link, used by IeVorjahr.parent.
   ieJahr.parent = this;
}

//------------------------------------------------------------------------------
}

//******************************************************************************
//--- Ende der Source-Code-Datei "IeMittelAnf.java"
//******************************************************************************

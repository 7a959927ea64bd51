/*
 * Holds the data of one dunning notice, read from fixed-field input lines, together with the
 * positions that belong to it. Each analyseLine1 method takes one B2LineEDA record, reads fields
 * by their three-digit codes and stores them in the typed data items declared below. Address and
 * text lines are collected in vectors in call order, so the lines must be passed in the order they
 * are to appear. Positions are attached with addMember and walked with setFirstElement and
 * setNextElement, which leave the current one in element. Once all positions are added and the
 * remaining-fee line is read, computeSummen derives the totals, and getPlz and getLastAdressLine
 * read the collected recipient address.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

/**
 * All state is kept in public fields, so other code can read and set it directly without
 * accessors.
 */
public class IeMahnung extends B2InfoElement
  {
  public B2LayoutDef layoutDef;
  /**
   * Owning list; this class never assigns it, so it stays null until it is set from outside.
   */
  public IeListe parent;
  /**
   * IePosition children in the order addMember received them; computeSummen adds up their
   * offBetrag values in this order.
   */
  public Vector members = new Vector();
  /**
   * Cursor for setNextElement: the index of the next position to hand out, not of the current one.
   */
  public int nextMemberIndex;
  /**
   * Current position of the walk; null before the first setFirstElement or setNextElement call and
   * again after the last member.
   */
  public IePosition element;

  // Z00 Zwischensumme Betrag
  public B2DataElementDecimalItem zwiSumBetrag = new B2DataElementDecimalItem(10, 2, 1, true, false);
  // Z00 Restmahngebühren
  public B2DataElementDecimalItem restMahnBetrag = new B2DataElementDecimalItem(10, 2, 1, true, false);
  // Z00 Sumbetrag
  public B2DataElementDecimalItem sumBetrag = new B2DataElementDecimalItem(10, 2, 1, true, false);
  // BG03 Einnahmeart
  public B2DataElementKeyItem einArt = new B2DataElementKeyItem(4, '9', '0', 0, false);
  // BG03 Text zur Einnahmeart
  public B2DataElementStringItem einArtText = new B2DataElementStringItem(30);
  // BG04 Kassenzeichen des Vollstreckungsauftrags
  public B2DataElementKeyItem kassenzeichen = new B2DataElementKeyItem(13, 'X', ' ', 0, true);
  // BG14 verwendungszweck
  public B2DataElementStringItem text1 = new B2DataElementStringItem(10);
  // BG14 Buchungstext (Referenznummer)
  public B2DataElementStringItem text2 = new B2DataElementStringItem(50);
  // G01 Kontonummer   // Zahlungsdetails 1
  public B2DataElementKeyItem konto1 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 S00
  public B2DataElementKeyItem blz1 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 S00.1
  public B2DataElementStringItem bank1 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 2
  public B2DataElementKeyItem konto2 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz2 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank2 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 3
  public B2DataElementKeyItem konto3 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz3 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank3 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 4
  public B2DataElementKeyItem konto4 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz4 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank4 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 5
  public B2DataElementKeyItem konto5 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz5 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank5 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 6
  public B2DataElementKeyItem konto6 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz6 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank6 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 7
  public B2DataElementKeyItem konto7 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz7 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank7 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 8
  public B2DataElementKeyItem konto8 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz8 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank8 = new B2DataElementStringItem(30);
  // G01 Kontonummer   // Zahlungsdetails 9
  public B2DataElementKeyItem konto9 = new B2DataElementKeyItem(17, '9', '0', 0, false);
  // G01 Bankleitzahl
  public B2DataElementKeyItem blz9 = new B2DataElementKeyItem(20, '9', '0', 0, false);
  // G01 Geldinstitut
  public B2DataElementStringItem bank9 = new B2DataElementStringItem(30);
  // GK001  Absendername
  public B2DataElementStringItem absName = new B2DataElementStringItem(50);
  // GK002  Straße / Postfach
  public B2DataElementStringItem absStrasse = new B2DataElementStringItem(30);
  // GK003  Postleitzahl
  public B2DataElementKeyItem absPLZ = new B2DataElementKeyItem(10, '9', '0', 0, true);
  // GK004  Ort
  public B2DataElementStringItem absOrt = new B2DataElementStringItem(25);
  // GF005  Fordergrun HFW
  public B2DataElementStringItem fordPosWaehr = new B2DataElementStringItem(3);
  // GF005  Fordergrun HFW
  public B2DataElementStringItem fordPosSumWaehr = new B2DataElementStringItem(3);
  // GF075  Fordergrun HFW
  public B2DataElementStringItem fordSumWaehr = new B2DataElementStringItem(3);
  // GK005  Empfaengeranschrift
  public Vector empfVector = new Vector();
  // GK008  Anschrift Zahlungspflichtiger
  public B2DataElementStringItem zahlPers = new B2DataElementStringItem(60);
  // GK008  Anschrift Zahlungspflichtiger
  public B2DataElementStringItem zahlPersAnschrift = new B2DataElementStringItem(60);
  // GK009  Mahnungsbezeichnung
  public B2DataElementStringItem mahn = new B2DataElementStringItem(30);
  // GK009  Datum der erstellung Mahnung
  public B2DataElementDateItem mahnDat = new B2DataElementDateItem(4);
  // GK010  Sachbearbeiter
  public B2DataElementStringItem sachbea = new B2DataElementStringItem(40);
  // GK010  Sachbearbeiter Telefonnummer
  public B2DataElementStringItem sachbeaTel = new B2DataElementStringItem(20);
  // GK010  Sachbearbeiter Faxnummer
  public B2DataElementStringItem sachbeaFax = new B2DataElementStringItem(20);
  // GK010  Sachbearbeiter E-Mail
  public B2DataElementStringItem sachbeaMail = new B2DataElementStringItem(40);
  // GK010  Sachbearbeiter Raumnummer
  public B2DataElementStringItem sachbeaZimmer = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten von
  public B2DataElementStringItem sachbeaSprech1 = new B2DataElementStringItem(30);
  // GK010  Sprechzeiten von Zeit1
  public B2DataElementStringItem sachbeaSprech1von1 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten bis Zeit1
  public B2DataElementStringItem sachbeaSprech1bis1 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten von Zeit2
  public B2DataElementStringItem sachbeaSprech1von2 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten bis Zeit2
  public B2DataElementStringItem sachbeaSprech1bis2 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten von
  public B2DataElementStringItem sachbeaSprech2 = new B2DataElementStringItem(30);
  // GK010  Sprechzeiten von Zeit1
  public B2DataElementStringItem sachbeaSprech2von1 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten bis Zeit1
  public B2DataElementStringItem sachbeaSprech2bis1 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten von Zeit2
  public B2DataElementStringItem sachbeaSprech2von2 = new B2DataElementStringItem(5);
  // GK010  Sprechzeiten bis Zeit2
  public B2DataElementStringItem sachbeaSprech2bis2 = new B2DataElementStringItem(5);
  // GK011  Mahnungstext
  public Vector mahnText = new Vector();
  // GF0.. Mahnungstext
  public Vector mahnText2 = new Vector();
  public String kleinKz = "";


  /**
   * Only stores the layout; every data item starts as its own constructor leaves it until an
   * analyseLine1 method fills it.
   */
  public IeMahnung(B2LayoutDef ld)
    {
    layoutDef = ld;
    }
  public void analyseLine1GK0801(B2LineEDA lin) throws java.lang.Exception
    {
    // Each analyseLine1 method overwrites the items it reads, so if the same line type comes
    // twice, the later values replace the earlier ones.
    absName.fromExternalString(lin.getFieldContent("001"));
    }
  public void analyseLine1GK0802(B2LineEDA lin) throws java.lang.Exception
    {
    absStrasse.fromExternalString(lin.getFieldContent("002"));
    // One input line carries both a sender field and a clerk field, so this call fills absStrasse
    // and sachbea together.
    sachbea.fromExternalString(lin.getFieldContent("102"));
    }
  public void analyseLine1GK0803(B2LineEDA lin) throws java.lang.Exception
    {
    // Field codes are per line type: 003 and 004 here are the sender postcode and town, whereas
    // analyseLine1GK0706 reads the same codes into einArt and einArtText.
    absPLZ.fromExternalString(lin.getFieldContent("003"));
    absOrt.fromExternalString(lin.getFieldContent("004"));
    sachbeaTel.fromExternalString(lin.getFieldContent("104"));
    }
  public void analyseLine1GK0804(B2LineEDA lin) throws java.lang.Exception
    {
    sachbeaFax.fromExternalString(lin.getFieldContent("106"));
    }
  public void analyseLine1GK0805(B2LineEDA lin) throws java.lang.Exception
    {
    sachbeaMail.fromExternalString(lin.getFieldContent("107"));
    }
  public void analyseLine1GK0806(B2LineEDA lin) throws java.lang.Exception
    {
    sachbeaZimmer.fromExternalString(lin.getFieldContent("109"));
    }
  public void analyseLine1GK0808(B2LineEDA lin) throws java.lang.Exception
    {
    sachbeaSprech1.fromExternalString(lin.getFieldContent("111"));
    }
  public void analyseLine1GK0809(B2LineEDA lin) throws java.lang.Exception
    {
    // Reads the from and to times of two ranges for the first speaking-hours block; its label
    // comes separately from the GK0808 line into sachbeaSprech1.
    sachbeaSprech1von1.fromExternalString(lin.getFieldContent("112"));
    sachbeaSprech1bis1.fromExternalString(lin.getFieldContent("114"));
    sachbeaSprech1von2.fromExternalString(lin.getFieldContent("115"));
    sachbeaSprech1bis2.fromExternalString(lin.getFieldContent("117"));
    }
  public void analyseLine1GK0810(B2LineEDA lin) throws java.lang.Exception
    {
    // Label of the second speaking-hours block; its four times arrive later with the GK0811 line.
    sachbeaSprech2.fromExternalString(lin.getFieldContent("118"));
    }
  public void analyseLine1GK0811(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    // Besides finishing the second speaking-hours block, this line also supplies the first
    // recipient address line, field 011.
    sachbeaSprech2von1.fromExternalString(lin.getFieldContent("119"));
    sachbeaSprech2bis1.fromExternalString(lin.getFieldContent("121"));
    sachbeaSprech2von2.fromExternalString(lin.getFieldContent("122"));
    sachbeaSprech2bis2.fromExternalString(lin.getFieldContent("124"));
    empfZeile.fromExternalString(lin.getFieldContent("011"));
    // A blank line is dropped only while empfVector is still empty, so leading blank address lines
    // are skipped but blanks after the first non-blank line are kept; for example, inputs blank,
    // X, blank, Y give the vector [X, blank, Y].
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        // Null marks the line as not to be stored, so the check below skips the add.
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0812(B2LineEDA lin) throws java.lang.Exception
    {
    // Same blank-skipping rule as GK0811, for recipient field 012; GK0812 to GK0819 each append at
    // most one line, in the order they are called.
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    empfZeile.fromExternalString(lin.getFieldContent("012"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0813(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    // Recipient field 013; a new item is created on every call, so lines never share content.
    empfZeile.fromExternalString(lin.getFieldContent("013"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0814(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    // Recipient field 014, with the same rule: blank only counts as a skip while nothing has been
    // stored yet.
    empfZeile.fromExternalString(lin.getFieldContent("014"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0815(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    empfZeile.fromExternalString(lin.getFieldContent("015"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0816(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    // Recipient field 016; a blank line stored here can later be passed over by getLastAdressLine
    // but still occupies a slot in empfVector.
    empfZeile.fromExternalString(lin.getFieldContent("016"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0817(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    empfZeile.fromExternalString(lin.getFieldContent("017"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0818(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    empfZeile.fromExternalString(lin.getFieldContent("018"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0819(B2LineEDA lin) throws java.lang.Exception
    {
    B2DataElementStringItem empfZeile = new B2DataElementStringItem(40);
    // Recipient field 019, the last address line this class reads.
    empfZeile.fromExternalString(lin.getFieldContent("019"));
    if (empfVector.size()==0)
      {
      if (empfZeile.toExternalString().trim().equals(""))
        {
        empfZeile = null;
        }
      }
    if (empfZeile != null)
      {
    empfVector.add(empfZeile);
      }
    }
  public void analyseLine1GK0824(B2LineEDA lin) throws java.lang.Exception
    {
    mahn.fromExternalString(lin.getFieldContent("020"));
    // Notice title and creation date come from the same line, fields 020 and 021.
    mahnDat.fromExternalString(lin.getFieldContent("021"));
    }
  public void analyseLine1GK0825(B2LineEDA lin) throws java.lang.Exception
    {
    // Each call appends a fresh text line instead of replacing one, so mahnText keeps every GK0825
    // line in call order, duplicates included.
    B2DataElementStringItem mahnTextZeile = new B2DataElementStringItem(72);
    mahnTextZeile.fromExternalString(lin.getFieldContent("022"));
    mahnText.addElement(mahnTextZeile);
    }
  public void analyseLine1GF0705(B2LineEDA lin) throws java.lang.Exception
    {
    // Lines without field 031 add nothing; GF0712 appends to the same mahnText2 vector, so lines
    // of both types interleave in call order.
    if (lin.existField("031"))
      {
      B2DataElementStringItem mahnTextZeile = new B2DataElementStringItem(72);
      mahnTextZeile.fromExternalString(lin.getFieldContent("031"));
      mahnText2.addElement(mahnTextZeile);
      }
    }
  public void analyseLine1GF0708(B2LineEDA lin) throws java.lang.Exception
    {
    // Must be read before computeSummen: a nonzero value here makes computeSummen also set
    // zwiSumBetrag and add this amount to sumBetrag.
    restMahnBetrag.fromExternalString(lin.getFieldContent("145"));
    }
  public void analyseLine1GF0712(B2LineEDA lin) throws java.lang.Exception
    {
    if (lin.existField("031"))
      {
      B2DataElementStringItem mahnTextZeile = new B2DataElementStringItem(72);
      mahnTextZeile.fromExternalString(lin.getFieldContent("031"));
      mahnText2.addElement(mahnTextZeile);
      }
    }
  public void analyseLine1GK0703(B2LineEDA lin) throws java.lang.Exception
    {
    zahlPers.fromExternalString(lin.getFieldContent("042"));
    }
  public void analyseLine1GK0704(B2LineEDA lin) throws java.lang.Exception
    {
    zahlPersAnschrift.fromExternalString(lin.getFieldContent("043"));
    }
  public void analyseLine1GK0706(B2LineEDA lin) throws java.lang.Exception
    {
    einArt.fromExternalString(lin.getFieldContent("003"));
    einArtText.fromExternalString(lin.getFieldContent("004"));
    }
  public void analyseLine1GK0707(B2LineEDA lin) throws java.lang.Exception
    {
    kassenzeichen.fromExternalString(lin.getFieldContent("006"));
    }
  public void analyseLine1GK0709(B2LineEDA lin) throws java.lang.Exception
    {
    // The position currency and the position-sum currency come from one line, fields 011 and 014.
    fordPosWaehr.fromExternalString(lin.getFieldContent("011"));
    fordPosSumWaehr.fromExternalString(lin.getFieldContent("014"));
    }
  public void analyseLine1GF0702(B2LineEDA lin) throws java.lang.Exception
    {
    // GF0702 and GF0710 both write fordSumWaehr, from fields 025 and 160, so whichever line is
    // analysed later wins.
    fordSumWaehr.fromExternalString(lin.getFieldContent("025"));
    }
  public void analyseLine1GF0710(B2LineEDA lin) throws java.lang.Exception
    {
    fordSumWaehr.fromExternalString(lin.getFieldContent("160"));
    }
  public void analyseLine1SF1002(B2LineEDA lin) throws java.lang.Exception
    {
    text1.fromExternalString(lin.getFieldContent("002"));
    text2.fromExternalString(lin.getFieldContent("003"));
    }
  public void analyseLine1SF1004(B2LineEDA lin) throws java.lang.Exception
    {
    // The nine bank-detail slots follow one pattern: SF1004 reads 006, 007 and 008 into slot 1,
    // and each later line type shifts the codes by ten; for example, SF1008 reads 046, 047 and 048
    // into slot 5.
    konto1.fromExternalString(lin.getFieldContent("006"));
    blz1.fromExternalString(lin.getFieldContent("007"));
    bank1.fromExternalString(lin.getFieldContent("008"));
    }
  public void analyseLine1SF1005(B2LineEDA lin) throws java.lang.Exception
    {
    // Slot 2, from codes 016 to 018.
    konto2.fromExternalString(lin.getFieldContent("016"));
    blz2.fromExternalString(lin.getFieldContent("017"));
    bank2.fromExternalString(lin.getFieldContent("018"));
    }
  public void analyseLine1SF1006(B2LineEDA lin) throws java.lang.Exception
    {
    konto3.fromExternalString(lin.getFieldContent("026"));
    blz3.fromExternalString(lin.getFieldContent("027"));
    bank3.fromExternalString(lin.getFieldContent("028"));
    }
  public void analyseLine1SF1007(B2LineEDA lin) throws java.lang.Exception
    {
    konto4.fromExternalString(lin.getFieldContent("036"));
    blz4.fromExternalString(lin.getFieldContent("037"));
    bank4.fromExternalString(lin.getFieldContent("038"));
    }
  public void analyseLine1SF1008(B2LineEDA lin) throws java.lang.Exception
    {
    konto5.fromExternalString(lin.getFieldContent("046"));
    blz5.fromExternalString(lin.getFieldContent("047"));
    bank5.fromExternalString(lin.getFieldContent("048"));
    }
  public void analyseLine1SF1009(B2LineEDA lin) throws java.lang.Exception
    {
    konto6.fromExternalString(lin.getFieldContent("056"));
    blz6.fromExternalString(lin.getFieldContent("057"));
    bank6.fromExternalString(lin.getFieldContent("058"));
    }
  public void analyseLine1SF1010(B2LineEDA lin) throws java.lang.Exception
    {
    konto7.fromExternalString(lin.getFieldContent("066"));
    blz7.fromExternalString(lin.getFieldContent("067"));
    bank7.fromExternalString(lin.getFieldContent("068"));
    }
  public void analyseLine1SF1011(B2LineEDA lin) throws java.lang.Exception
    {
    konto8.fromExternalString(lin.getFieldContent("076"));
    blz8.fromExternalString(lin.getFieldContent("077"));
    bank8.fromExternalString(lin.getFieldContent("078"));
    }
  public void analyseLine1SF1012(B2LineEDA lin) throws java.lang.Exception
    {
    // Slot 9, from codes 086 to 088, the last slot.
    konto9.fromExternalString(lin.getFieldContent("086"));
    blz9.fromExternalString(lin.getFieldContent("087"));
    bank9.fromExternalString(lin.getFieldContent("088"));
    }
  /**
   * Restarts the walk: with two members, element becomes members[0] and nextMemberIndex 1; with
   * none, element becomes null at once.
   */
  public void setFirstElement()
    {
    nextMemberIndex = 0;
    setNextElement();
    }
  public void setNextElement()
    {
    // size() is checked on every step, so positions added during a walk are still reached; with
    // two members, after members[1] the index is 2 and the next call sets element to null.
    if (nextMemberIndex < members.size())
      {
      // The post-increment gives element the position at the old index and moves the cursor one
      // past it.
      element = (IePosition)members.get(nextMemberIndex++);
      }
    else
      {
      element = null;
      }
    }
  public void addMember(IePosition iePosition)
    {
    members.add(iePosition);
    // Sets the back-reference so each IePosition can reach this notice; a position added twice
    // appears twice in members and is counted twice by computeSummen.
    iePosition.parent = this;
    }
/******************************************************************************
 * Summen berechnen
 *****************************************************************************/
  public void computeSummen() throws Exception
    {
    // Adds the unscaled offBetrag values of all positions in a long, so no rounding happens
    // between positions; unscaled 1050 and 2000 give a sum of 3050, and no members give 0.
    long sum = 0;
    for (int ix1=0; ix1<members.size(); ix1++)
      {
      IePosition iePosition = (IePosition)members.get(ix1);
      sum += iePosition.offBetrag.getContentUnscaled();
      }
    // With remaining fees of, say, unscaled 500, zwiSumBetrag becomes the position sum 3050 and
    // sumBetrag 3050+500=3550; with zero fees only sumBetrag is set, to 3050, and zwiSumBetrag
    // keeps whatever content it had before.
    if (restMahnBetrag.getContentUnscaled()!=0)
      {
      zwiSumBetrag.setContentUnscaled(sum);
      sumBetrag.setContentUnscaled(sum+restMahnBetrag.getContentUnscaled());
      }
    else
      {
      sumBetrag.setContentUnscaled(sum);
      }
    }
/******************************************************************************
 * Postleitzahl aus der ersten Anschriftszeile, die mit einer Zahl beginnt,
 * aber nicht nur aus einer Zahl besteht; sonst "99999"
 *****************************************************************************/
  public String getPlz()
    {
    for (int ix1=0; ix1<empfVector.size(); ix1++)
      {
      // Works on the string form of each stored item: every "D-" and then every remaining capital
      // D anywhere in the line is removed before trimming, so "D-12345 Town" becomes "12345 Town".
      String s = empfVector.get(ix1).toString().replaceAll("D-","").replaceAll("D","").trim();
      try
        {
        // A line that parses as a whole number is passed over; only lines where this throws go on
        // to the five-character test.
        Integer.valueOf(s);
        }
      catch(Exception e)
        {
        try
          {
          // Lines shorter than five characters make substring throw and are skipped as well;
          // "12345 Town" yields "12345", while "12345" on its own was already passed over above.
          Integer.valueOf(s.substring(0,5));
          return s.substring(0,5);
          }
        catch(Exception e1)
          {
          }
        }
      }
    // Fallback when no line qualifies, including when the address vector is empty.
    return "99999";
    }
/******************************************************************************
 * Letzte nicht leere Anschriftszeile
 *****************************************************************************/
  public String getLastAdressLine()
    {
    // Walks backwards so that trailing blank lines, which GK0812 to GK0819 can store, are passed
    // over; the line returned is trimmed.
    for (int ix1=empfVector.size()-1; ix1>=0; ix1--)
      {
      String s = empfVector.get(ix1).toString().trim();
      if (s.length()>0)
        return s;
      }
    // Eight spaces, not an empty string, when every line is blank or there are none.
    return ("        ");
    }

  }

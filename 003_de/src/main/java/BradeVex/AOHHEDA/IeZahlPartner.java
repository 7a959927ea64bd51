/*
 * Collects the data of one payment partner from many EDA print line types: each analyseLine method
 * copies fixed field codes into fixed-width string or decimal items. Several line types write the
 * same items, so the last parsed line wins. The partner also owns two lists, one of IeUnterKonto
 * and one of IeSachKonto lines. addUK and addSK fill these lists and link each line back to the
 * partner. computeSummenUK and computeSummenSK total the line amounts. Each
 * setFirstElement/setNextElement pair works as a cursor: call setFirst, then setNext until the
 * element field becomes null.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

public class IeZahlPartner extends B2InfoElement
   {
      public  B2DataElementStringItem zahlPartnerBez= new B2DataElementStringItem(20);        // KAZP
      public  B2DataElementStringItem personalNr    = new B2DataElementStringItem(10);        // PERSNR
      public  B2DataElementStringItem name          = new B2DataElementStringItem(40);        // NAME
      public  B2DataElementStringItem adresse       = new B2DataElementStringItem(40);        // DERB1
      public  B2DataElementStringItem kassenZeichen = new B2DataElementStringItem(27);        // KASSZ
      public  B2DataElementStringItem ausglZiffer1  = new B2DataElementStringItem(10);        // AUSGLZIFFERF
      public  B2DataElementStringItem ausglZiffer2  = new B2DataElementStringItem(8);
      public  B2DataElementStringItem textAusglZiff1= new B2DataElementStringItem(12);       // B<z>
      public  B2DataElementStringItem textAusglZiff2= new B2DataElementStringItem(22);
      public  B2DataElementStringItem faelligkeit   = new B2DataElementStringItem(10);        // FAELLG

      public  B2DataElementStringItem textFaellig1  = new B2DataElementStringItem(12);       // B<z>
      public  B2DataElementStringItem textFaellig2  = new B2DataElementStringItem(22);

      public  B2DataElementStringItem blz           = new B2DataElementStringItem(17);       // BLZ
      public  B2DataElementStringItem kontoNr       = new B2DataElementStringItem(19);   
      public  B2DataElementStringItem bankBez       = new B2DataElementStringItem(30);   
      public  B2DataElementStringItem zweck1        = new B2DataElementStringItem(55);
      public  B2DataElementStringItem zweck2        = new B2DataElementStringItem(55);
      public  B2DataElementStringItem zweck3        = new B2DataElementStringItem(55);
      public  B2DataElementStringItem zweck4        = new B2DataElementStringItem(55);
      public  B2DataElementStringItem grund1        = new B2DataElementStringItem(60);       // GWZV <z>
      public  B2DataElementStringItem grund2        = new B2DataElementStringItem(60);

      public  B2DataElementDecimalItem gesamtBetrag = new B2DataElementDecimalItem(10,2,1,true,false);  // GSMBET
      public  B2DataElementDecimalItem abzugBetrag  = new B2DataElementDecimalItem(10,2,1,true,false);  // ABZBETRAG
      public  B2DataElementStringItem abzugText     = new B2DataElementStringItem(14);            // <eigener Text>

      /**
       * Raw Vector; setNextElementUK and computeSummenUK cast every element to IeUnterKonto, so
       * only such objects may be stored here.
       */
      public  Vector                  unterKonto    = new Vector();
      /**
       * Same rule as unterKonto, with every element cast to IeSachKonto.
       */
      public  Vector                  sachKonto     = new Vector();

      /**
       * Fourteen digits, against ten for a single amount, leave room for the total of many lines.
       */
      public  B2DataElementDecimalItem sumBetragUK   = new B2DataElementDecimalItem(14,2,1,true,false);   // Summe der UK
      public  B2DataElementDecimalItem sumBetragSK   = new B2DataElementDecimalItem(14,2,1,true,false);   // Summe der SK

      public  B2LayoutDef             layoutDef;
      public  IeAnordnung             parent;

      /**
       * Index of the next list element to hand out, one past the position of elementUK while the
       * cursor is running.
       */
      public  int                     nextUKIndex;               // fuer Durchlistung inkl. Mehrfachbet. Unterkontonr
      public  IeUnterKonto            elementUK;
      public  int                     nextSKIndex;               // fuer Durchlistung inkl. Mehrfachbet. Sachkontonr
      public  IeSachKonto             elementSK;

      /**
       * Empty until analyseLineGK0702 or analyseLinePO0115 runs; afterwards it holds the string
       * form of kassenZeichen.
       */
      public  String                  kassenZeichenForDruck = "";  // Kassenzeichen fuer den Ausdruck

      public IeZahlPartner( B2LayoutDef ld )
      {
         layoutDef = ld;
      }

      /**
       * Takes an IeZahlPartner, so it is chosen only when the argument's static type is
       * IeZahlPartner; a call with an Object argument resolves to equals(Object) instead.
       */
      public boolean equals( IeZahlPartner z )
      {
         if( z==null ) return false;
         // Only the personal numbers' external strings are compared; partners with the same number
         // but different names or accounts count as equal.
         if( !personalNr.toExternalString().equals(z.personalNr.toExternalString()) )
            return false;
         return true;
      }


      /*
      GK060501    XX     ABZTXT              002;008;014        string  14  [P]
      */

      public void analyseLineGK0605( B2LineEDA lin ) throws Exception
         {
            abzugText.fromExternalString(lin.getFieldContent("612"));
         }

      /*
      GK070101    XX     KAZP                002;015;020        string  20  [P]
      */

      public void analyseLineGK0701( B2LineEDA lin ) throws Exception
         {
            // keine Felder zu uebernehmen
         }

      /*
      GK070202    XX     PERSNR              002;019;010        string  10  [P]
      GK070203    XX     NAME                002;030;040        string  40  [P]
      GK070204    XX     DERB1               002;071;040        string  40  [P]
      GK070205    XX     KASSZ               002;112;027        string  27  [P]
      */

      public void analyseLineGK0702( B2LineEDA lin ) throws Exception
         {
            // The field is trimmed before it is stored, and the print copy is taken from the item
            // afterwards, so it shows what the item holds rather than the raw field.
            kassenZeichen.fromExternalString(lin.getFieldContent("016").trim());
            kassenZeichenForDruck = kassenZeichen.toString();
         }

      /*
      GK070304    XX     AUSGLZIFFERF        002;147;010        string  10  [P]
      GK070305    XX     AUSGLZIFFERE        002;158;008        string  8   [P]
      */

      public void analyseLineGK0703( B2LineEDA lin ) throws Exception
         {
            // Fills both parts of the number and both text parts from field codes 030 to 045.
            ausglZiffer1.fromExternalString(lin.getFieldContent("030"));
            ausglZiffer2.fromExternalString(lin.getFieldContent("035"));
            textAusglZiff1.fromExternalString(lin.getFieldContent("040"));
            textAusglZiff2.fromExternalString(lin.getFieldContent("045"));
         }

      /*
      GK070406    XX     FAELLG              002;167;010        string  10  [P]
      */

      public void analyseLineGK0704( B2LineEDA lin ) throws Exception
         {
            // The due date stays a string; no date parsing or checking happens here.
            faelligkeit.fromExternalString(lin.getFieldContent("050"));

            textFaellig1.fromExternalString(lin.getFieldContent("055"));
            textFaellig2.fromExternalString(lin.getFieldContent("060"));
         }

      /*
      GK070601    XX     KAZP                002;008;020        string  20  [P]
      GK070602    XX     PERSNR              002;029;010        string  10  [P]
      GK070603    XX     NAME                002;040;040        string  40  [P]
      */

      public void analyseLineGK0706( B2LineEDA lin ) throws Exception
         {
            // personalNr, the only key used by equals, is set here and again by analyseLinePO0113,
            // whichever runs later.
            zahlPartnerBez.fromExternalString(lin.getFieldContent("065"));
            personalNr.fromExternalString(lin.getFieldContent("070"));
            name.fromExternalString(lin.getFieldContent("075"));
         }

      /*
      GK070701    XX     DERB1               002;008;040        string  40  [P]
      ...
      GK070707    XX     DERB7               002;008;040        string  40  [U]
      */

      public void analyseLineGK0707( B2LineEDA lin ) throws Exception
         {
            // One address item only: each call overwrites it, so with several address lines the
            // last one parsed remains.
            adresse.fromExternalString(lin.getFieldContent("080"));
         }

      /*
      GK070801    XX     BLZ                 002;008;017        string  17  [P]
      GK070802    XX     KTONR               002;026;019        string  19  [P]
      */

      public void analyseLineGK0708( B2LineEDA lin ) throws Exception
         {
            blz.fromExternalString(lin.getFieldContent("085"));
            kontoNr.fromExternalString(lin.getFieldContent("090"));
         }

      /*
      GK070901    XX     BANKB               002;008;060        string  60  [P]

      */

      public void analyseLineGK0709( B2LineEDA lin ) throws Exception
         {
            bankBez.fromExternalString(lin.getFieldContent("100"));
         }

      /*
      GK071001    XX     GWZV                002;008;060        string  60  [P]
      */

      public void analyseLineGK0710( B2LineEDA lin ) throws Exception
         {
            // zweck1 to zweck4 each come from their own line type; analyseLinePO0116 writes zweck1
            // as well.
            zweck1.fromExternalString(lin.getFieldContent("105"));
         }

      /*
      GK071101    XX     GWZV                002;008;060        string  60  [P]
      */

      public void analyseLineGK0711( B2LineEDA lin ) throws Exception
         {
            zweck2.fromExternalString(lin.getFieldContent("110"));
         }

      /*
      GK071201    XX     GWZV                002;008;060        string  60  [P]
      */

      public void analyseLineGK0712( B2LineEDA lin ) throws Exception
         {
            zweck3.fromExternalString(lin.getFieldContent("115"));
         }

      /*
      GK071301    XX     GWZV                002;008;025        string  25  [P]
      */

      public void analyseLineGK0713( B2LineEDA lin ) throws Exception
         {
            // Field code 135 breaks the step-of-five pattern of the three purpose lines before it.
            zweck4.fromExternalString(lin.getFieldContent("135"));
         }

      /*
      GK071401    XX     GWZVEX              002;008;060        string  60  <z>
      */

      public void analyseLineGK0714( B2LineEDA lin ) throws Exception
         {
            grund1.fromExternalString(lin.getFieldContent("140"));
         }

      /*
      GK071501    XX     GWZVEX              002;008;060        string  60  <z>
      */

      public void analyseLinePO0101( B2LineEDA lin ) throws Exception
         {
            // Second reason line, filled from a PO0101 line with field code 145.
            grund2.fromExternalString(lin.getFieldContent("145"));
         }

      /**
       * PO0113 to PO0116 fill the same items as the GK07 methods but from other field codes, so
       * either family of lines can supply the partner data.
       */
      public void analyseLinePO0113( B2LineEDA lin ) throws Exception
         {
            personalNr.fromExternalString(lin.getFieldContent("110"));
            name.fromExternalString(lin.getFieldContent("112"));
            adresse.fromExternalString(lin.getFieldContent("114"));
         }

      public void analyseLinePO0114( B2LineEDA lin ) throws Exception
         {
            // Field codes do not follow member order: the bank code is 122 while the account
            // number is 118.
            blz.fromExternalString(lin.getFieldContent("122"));
            kontoNr.fromExternalString(lin.getFieldContent("118"));
            bankBez.fromExternalString(lin.getFieldContent("124"));
         }

      public void analyseLinePO0115( B2LineEDA lin ) throws Exception
         {
            // Same trim and print copy as analyseLineGK0702, so both line types leave
            // kassenZeichenForDruck consistent with kassenZeichen.
            kassenZeichen.fromExternalString(lin.getFieldContent("128").trim());
            kassenZeichenForDruck = kassenZeichen.toString();
            faelligkeit.fromExternalString(lin.getFieldContent("132"));
         }

      public void analyseLinePO0116( B2LineEDA lin ) throws Exception
         {
            zweck1.fromExternalString(lin.getFieldContent("140"));
         }

      /*
      GF060502    XX     GSMBET              002;008;010        double  10.2[P]
      GF060503    XX     ABZETRAG            002;019;010        double  10.2[P]
      */

      public void analyseLineGF0702( B2LineEDA lin ) throws Exception
         {
            // Both amounts come from a GF0702 line, using field codes 617 and 618.
            gesamtBetrag.fromExternalString(lin.getFieldContent("617"));
            abzugBetrag.fromExternalString(lin.getFieldContent("618"));
         }


      /**
       * Setzt elementUK auf die erste Unterkontonummer fuer Drucklistung.
       */
      public void setFirstElementUK()
      {
         // Restarting at zero lets the listing run again; with an empty list elementUK becomes
         // null at once.
         nextUKIndex=0;
         setNextElementUK();
      }

      /**
       * Setzt elementUK auf die naechste Unterkontonummer fuer Drucklistung.
       */
      public void setNextElementUK()
      {
         if( nextUKIndex<unterKonto.size() )
            {
               elementUK = (IeUnterKonto)unterKonto.get(nextUKIndex);
               nextUKIndex++;
            }
         else
               elementUK = null;
      }

      /**
       * fuegt ein Element vom Typ IeUnterKonto hinzu 
       *
       * Zeilen vom Typ IeUnterKonto werden auf einer gemeinsamen Liste im Zahlpartner abgespeichert 
       *
       * @param ieUnterKonto
      */

      public void addUK( IeUnterKonto ieUnterKonto )
      {
         // Insertion order is the order used by the listing cursor and by the grouping in
         // computeSummenUK.
         unterKonto.add(ieUnterKonto);
         // Back-link from the line to this partner, so the line can reach the partner's data.
         ieUnterKonto.parent = this;
      }
      
      /**
       *   Summiert die UK-Betraege.
       */
      public void computeSummenUK() throws Exception
         {
            // Two buckets by zuGunstLast group. The bucket index advances when the flag changes
            // after a non-blank flag. Lines with a null flag stay in the current bucket. Example:
            // flags Z, Z, L put the first two amounts in bucket 0 and the third in bucket 1. A
            // third distinct flag would move the index to 2 and throw
            // ArrayIndexOutOfBoundsException.
            long[] betrag = {0,0};
            int ix2 = 0;
            String kzGunstLast="";
            for( int ix1=0 ; ix1<unterKonto.size() ; ix1++ )
               {
                  IeUnterKonto ieUnterKonto = (IeUnterKonto)unterKonto.get(ix1);

                  if(    ieUnterKonto.zuGunstLast!=null
                      && !ieUnterKonto.zuGunstLast.equals(kzGunstLast) )
                     {
                        // A blank previous flag means no group has started yet, so the first real
                        // flag still uses bucket 0.
                        if( !kzGunstLast.trim().equals("") )
                           ix2++;
                        kzGunstLast = ieUnterKonto.zuGunstLast;
                     }
                  // Amounts are added as unscaled longs, so no rounding happens while summing.
                  betrag[ix2] += ieUnterKonto.betrag.getContentUnscaled();
                  
               }
               // Only the first group's total reaches sumBetragUK.
               sumBetragUK.setContentUnscaled(betrag[0]);
         }

      /**
       * Setzt elementSK auf die erste Sachkontonummer fuer Drucklistung.
       */
      public void setFirstElementSK()
      {
         // Restarts the ledger-account cursor; with an empty list elementSK is null at once.
         nextSKIndex=0;
         setNextElementSK();
      }

      /**
       * Setzt elementSK auf die naechste Sachkontonummer fuer Drucklistung.
       */
      public void setNextElementSK()
      {
         // Works like setNextElementUK: it hands out list positions in order, then null for good
         // once the index reaches size.
         if( nextSKIndex<sachKonto.size() )
            {
               elementSK = (IeSachKonto)sachKonto.get(nextSKIndex);
               nextSKIndex++;
            }
         else
               elementSK = null;
      }

      /**
       * fuegt ein Element vom Typ IeSachKonto hinzu 
       *
       * Zeilen vom Typ IeSachKonto werden auf einer gemeinsamen Liste im Zahlpartner abgespeichert 
       *
       * @param ieSachKonto
       */

      public void addSK( IeSachKonto ieSachKonto )
      {
         // Insertion order sets both the listing order and the grouping in computeSummenSK.
         sachKonto.add(ieSachKonto);
         ieSachKonto.parent = this;
      }

      /**
       * Same grouping by zuGunstLast as computeSummenUK, over the ledger-account lines. At most
       * two flag groups fit, and only the first group's unscaled total is stored in sumBetragSK.
       */
      public void computeSummenSK() throws Exception
         {
            long[] betrag = {0,0};
            int ix2 = 0;
            String kzGunstLast="";
            for( int ix1=0 ; ix1<sachKonto.size() ; ix1++ )
               {
                  IeSachKonto ieSachKonto = (IeSachKonto)sachKonto.get(ix1);

                  if(    ieSachKonto.zuGunstLast!=null
                      && !ieSachKonto.zuGunstLast.equals(kzGunstLast) )
                     {
                        if( !kzGunstLast.trim().equals("") )
                           ix2++;
                        kzGunstLast = ieSachKonto.zuGunstLast;
                     }
                  betrag[ix2] += ieSachKonto.betrag.getContentUnscaled();
               }
               sumBetragSK.setContentUnscaled(betrag[0]);
         }

   }

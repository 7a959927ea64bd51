/*
 * Holds one ledger-account line of a payment partner, filled from a GK0606 print line. The key and
 * account number are fixed-width key items declared here, while hülNr and betrag come from
 * IeAnoZeile. IeZahlPartner collects these lines in its sachKonto list and totals their betrag
 * values.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IeSachKonto extends IeAnoZeile
   {
      public  B2DataElementKeyItem    buchStelle    = new B2DataElementKeyItem(21);            // SKBST
      public  B2DataElementKeyItem    sachKonto     = new B2DataElementKeyItem(14);            // SKKTOHSL


      public IeSachKonto( B2LayoutDef ld )
      {
         super(ld);
      }

      /*
      GK060602    XX     ZUGUNSTLAST         002;008;001        bool    1   
      GK060602    XX     FI-HUELLNO          002;010;021        string  21  [P]
      GK060602    XX     SKBETR              002;036;014        int     14  [P]
      */

      public void analyseLineGK0606( B2LineEDA lin ) throws Exception
         {
            // Field codes 801, 803, 804 and 805 are read; each call overwrites the four items.
            buchStelle .fromExternalString(lin.getFieldContent("801"));
            hülNr      .fromExternalString(lin.getFieldContent("803"));
            sachKonto  .fromExternalString(lin.getFieldContent("804"));
            betrag     .fromExternalString(lin.getFieldContent("805"));
         }

   }

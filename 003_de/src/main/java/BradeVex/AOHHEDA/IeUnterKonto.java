/*
 * Holds one sub-account line of a payment partner, filled from a GK0601 print line. The key and
 * the two sub-account parts are fixed-width key items declared here, while hülNr and betrag come
 * from IeAnoZeile. IeZahlPartner keeps these lines in its unterKonto list and totals their betrag
 * values.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IeUnterKonto extends IeAnoZeile
   {
      public  B2DataElementKeyItem    buchStelle    = new B2DataElementKeyItem(17);  
      public  B2DataElementKeyItem    unterKonto1   = new B2DataElementKeyItem(7);
      public  B2DataElementKeyItem    unterKonto2   = new B2DataElementKeyItem(10);


      public IeUnterKonto( B2LayoutDef ld )
      throws Exception
      {
         super(ld);
      }

     /*
      GK060102    XX     UKBST               002;008;005        string  17  [P]
      GK060103    XX     KTONR               002;013;010        string  7   [P]
      GK060104    XX     KTONR               002;023;013        string  10  [P]
      GK060105    XX     UKBETR              002;036;014        int     14  [P]
      */

      public void analyseLineGK0601( B2LineEDA lin ) throws Exception
         {
            // Five consecutive field codes (005 to 025) fill the key, hülNr, both account parts
            // and the amount; repeated calls overwrite them.
            buchStelle .fromExternalString(lin.getFieldContent("005"));
            hülNr      .fromExternalString(lin.getFieldContent("010"));
            unterKonto1.fromExternalString(lin.getFieldContent("015"));
            unterKonto2.fromExternalString(lin.getFieldContent("020"));
            betrag     .fromExternalString(lin.getFieldContent("025"));
         }

   }

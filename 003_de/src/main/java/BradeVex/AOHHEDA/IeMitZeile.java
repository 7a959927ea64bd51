/*
 * Holds one deduction line read from EDA print lines. analyseLinePO0105 copies the key, two
 * account parts and two amounts from field codes 010 to 050 into fixed-width data items.
 * analyseLinePO0106 fills only the sub-account string from field 060. Each call overwrites what an
 * earlier call stored in the same items. The layout definition is kept from construction, and
 * parent is a public link that this class never assigns.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IeMitZeile extends B2InfoElement
   {
      public  B2DataElementKeyItem    buchStelle    = new B2DataElementKeyItem(15);            // MITSNR
      /**
       * Same decimal shape as betrag2; the block comment below lists both amounts as 10.2 fields.
       */
      public  B2DataElementDecimalItem betrag1       = new B2DataElementDecimalItem(10,2,1,true,false);  // ABZBETRAG

      public  B2DataElementKeyItem    konto1        = new B2DataElementKeyItem(13);
      public  B2DataElementKeyItem    konto2        = new B2DataElementKeyItem(19);            // MITKTONR
      public  B2DataElementDecimalItem betrag2       = new B2DataElementDecimalItem(10,2,1,true,false);  // ABZBETRAG
      public  B2DataElementStringItem unterKonto     = new B2DataElementStringItem(15);

      public  B2LayoutDef             layoutDef;
      public  IeAnordnung             parent;


      public IeMitZeile( B2LayoutDef ld )
      {
         layoutDef = ld;
      }


      /*
      GK030110    XX     MITSNR              002;008;015        string  15  [P]
      TS ABZBETRAG               002;023;010        double     10.2[P]
      GK030103    XX     MITKTONR            002;037;013        string  13  [P]
      GK030104    XX     MITKTONR            002;050;019        string  19  [P]
      TS-ABZBETRAG               002;069;010        double     10.2[P]
      */

      public void analyseLinePO0105( B2LineEDA lin ) throws Exception
         {                                                      // Abzugszeile 1

            // Fields are looked up by their code in the line, not by the column positions listed
            // in the block comment above; any field code missing from the line decides what
            // fromExternalString receives.
            buchStelle.fromExternalString(lin.getFieldContent("010"));
            betrag1   .fromExternalString(lin.getFieldContent("020"));

            konto1    .fromExternalString(lin.getFieldContent("030"));
            konto2    .fromExternalString(lin.getFieldContent("040"));
            betrag2   .fromExternalString(lin.getFieldContent("050"));
         }

      /**
       * Leaves every field set by analyseLinePO0105 unchanged, so the two line types can arrive in
       * either order.
       */
      public void analyseLinePO0106( B2LineEDA lin ) throws Exception
         {
            unterKonto.fromExternalString(lin.getFieldContent("060"));
         }
   }

/*
 * Builds printed funding-request pages from identifier-tagged input lines, one page for each
 * account record that holds values. analyseI is fed the lines in file order and builds IeMittelAnf
 * records in masUnsortiert, each with IeVorjahr prior-year rows and IeArt groups holding IeZeile
 * rows. preparePrint is then called once: it files records whose two keys differ under a parent
 * keyed by getKeyA, walks the records in sort-key order and composes each page from the paper
 * elements declared as fields. The build methods reinitialise and refill these shared elements, so
 * each one's content must be placed on the page before the same element is built again.
 */
package BradeVex.MMHHEDAM;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class LayoutDef extends B2LayoutDefEDA implements B2Constants
 {
   /**
    * Records in the order analyseI accepted them; preparePrint reads this list twice and never
    * changes it.
    */
   private Vector      masUnsortiert = new Vector ();
   /**
    * Parent records by key, filled in preparePrint's first pass by getKeyB and in its second pass
    * by getKeyA, so child records can find their parent.
    */
   private HashMap     masHash       = new HashMap();
   /**
    * The same parent records keyed by getSortKey; iterating its keys gives the page order,
    * ascending by sort key.
    */
   private TreeMap     masSortiert   = new TreeMap ();

   /**
    * Parse cursors: the record, prior-year row, type group and amount row that following lines
    * attach to.
    */
   private IeMittelAnf currentIeMittelAnf;
   private IeVorjahr   currentIeVorjahr;
   private IeArt       currentIeArt;
   private IeZeile     currentIeZeile;

   /**
    * parseIeMittelAnf is the record still being read; it becomes currentIeMittelAnf only once a
    * 2PO0105 or 2PO0170 line completes it.
    */
   private IeMittelAnf parseIeMittelAnf;
   private IeArt       parseIeArt;

   //---------------------------------------------------------------------------
   private int[]      col01    = { 2, 1617, 10 };
   /**
    * Whole-page element; ieMittelAnfPreparePrint reinitialises it for every record and places the
    * smaller elements into column 1.
    */
   public B2PaperElement peSeite  = new B2PaperElement(this, col01);
   //---------------------------------------------------------------------------
   private int[]      col02    = { 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10, 30, 10};
   /**
    * Input grid of 23 columns alternating 10 and 30; buildEingabe draws it once, and the block
    * builders embed it in their amount columns.
    */
   public B2PaperElement peEingabe  = new B2PaperElement(this, col02);
   //---------------------------------------------------------------------------
   private int[]      col03    = { 10, 250, 50, 500, 807, 10};
   public B2PaperElement peGrund  = new B2PaperElement(this, col03);
   //---------------------------------------------------------------------------
   private int[]      col04    = { 20, 1000, 20, 280, 287, 20};
   /**
    * Header and footer share the col04 array instance; only the header is built here.
    */
   public B2PaperElement peSeitenKopf  = new B2PaperElement(this, col04);
   public B2PaperElement peSeitenFuss  = new B2PaperElement(this, col04);
   //---------------------------------------------------------------------------
   private int[]      col05    = { 10, 157, 20, 440, 40, 440, 70, 440, 10};
   /**
    * Prior-year table and plan-year block use nine columns whose text sits in the odd columns 1,
    * 3, 5 and 7.
    */
   public B2PaperElement peVorjahre  = new B2PaperElement(this, col05);
   //---------------------------------------------------------------------------
   private int[]      col06    = { 10, 507, 20, 90, 40, 440, 70, 440, 10};
   public B2PaperElement peBlock  = new B2PaperElement(this, col06);
   //---------------------------------------------------------------------------
   private int[]      col07    = { 10, 770, 67, 770, 10};
   /**
    * Master-data element with two content columns, 1 and 3, which receive peStammdatenA and
    * peStammdatenB.
    */
   public B2PaperElement peStammdaten  = new B2PaperElement(this, col07);
   //---------------------------------------------------------------------------
   private int[]      col08    = { 390, 30, 200, 50, 100};
   public B2PaperElement peStammdatenA  = new B2PaperElement(this, col08);
   //---------------------------------------------------------------------------
   private int[]      col09    = { 300, 30, 440};
   public B2PaperElement peStammdatenB  = new B2PaperElement(this, col09);
   //---------------------------------------------------------------------------

   public LayoutDef() throws Exception
    {
      super();
      // Set in the constructor so the orientation is in place before any element is composed.
      setDefaultOrientation(1);
    }

   //===========================================================================
   public void analyseI(B2LineEDA lin) throws Exception
    {
      // The identifier picks the branch below; an identifier that matches no branch leaves all
      // parse state untouched.
      String identifier= lin.linedef.identifier;
      //------------------------------------------------------------------------
      if (identifier.equals("2PO0101"))
       {
         // A 2PO0101 line starts a fresh record, so each record must begin with 2PO0101 before
         // 2PO0103, 2PO0105 or 2PO0170 lines can be read into it.
         parseIeMittelAnf= new IeMittelAnf();
       }
      else
      if (identifier.equals("2PO0103"))
      { parseIeMittelAnf.analyseLine103(lin); }
      else
      //------------------------------------------------------------------------
      if (identifier.equals("2PO0105"))
       {
         parseIeMittelAnf.analyseLine105(lin);

         // The completed record is kept only when it is not equal to the current one; an equal
         // record is dropped and later lines keep attaching to the earlier one.
         if ((currentIeMittelAnf == null) || (parseIeMittelAnf.equals(currentIeMittelAnf) == false))
          {
            currentIeMittelAnf= parseIeMittelAnf;
            masUnsortiert.add(currentIeMittelAnf);
            // Clearing the type group means the next 2PO0121 line after a new record must carry
            // non-blank text to open a group, since its row is added to currentIeArt.
            currentIeArt= null;
          }
       }
      else
      if (identifier.equals("2PO0170"))
       {
         // The 2PO0170 line closes a record the same way as 2PO0105, with the same duplicate
         // check.
         parseIeMittelAnf.analyseLine170(lin);

         if ((currentIeMittelAnf == null) || (parseIeMittelAnf.equals(currentIeMittelAnf) == false))
          {
            currentIeMittelAnf= parseIeMittelAnf;
            masUnsortiert.add(currentIeMittelAnf);
            currentIeArt= null;
          }
       }
      else
      //------------------------------------------------------------------------
      if (identifier.equals("2PO0106"))
      { currentIeMittelAnf.analyseLine106(lin); }
      else
      if (identifier.equals("2PO0108"))
      { currentIeMittelAnf.analyseLine108(lin); }
      else
      if (identifier.equals("2PO0111"))
      { currentIeMittelAnf.analyseLine111(lin); }
      else
      if (identifier.equals("2PO0165"))
      { currentIeMittelAnf.analyseLine165(lin); }
      else
      if (identifier.equals("2PO0157"))
      { currentIeMittelAnf.analyseLine157(lin); }
      else
      if (identifier.equals("2PO0154"))
      { currentIeMittelAnf.analyseLine154(lin); }
      else
      if (identifier.equals("2PO0151"))
      { currentIeMittelAnf.analyseLine151(lin); }
      else
      if (identifier.equals("2PO0115"))
      { currentIeMittelAnf.analyseLine115(lin); }
      else
      if (identifier.equals("2PO0117"))
      { currentIeMittelAnf.analyseLine117(lin); }
      else
      if (identifier.equals("2PO0133"))
      { currentIeMittelAnf.analyseLine133(lin); }
      else
      if (identifier.equals("2PO0135"))
      { currentIeMittelAnf.analyseLine135(lin); }
      else
      if (identifier.equals("2PO0126"))
      { currentIeMittelAnf.analyseLine126(lin); }
      else
      if (identifier.equals("2PO0127"))
      { currentIeMittelAnf.analyseLine127(lin); }
      else
      //------------------------------------------------------------------------
      if (identifier.equals("2PO0120"))
       {
         // Each 2PO0120 line is one prior-year row, appended in input order.
         currentIeVorjahr= new IeVorjahr();
         currentIeMittelAnf.vorjahre.add(currentIeVorjahr);

         currentIeVorjahr.analyseLine120(lin);

         // The flag is ORed, so a record stays marked as holding values once any of its rows has
         // values; preparePrint skips records whose flag is still false.
         currentIeMittelAnf.hasValues|= currentIeVorjahr.hasValues;
       }
      else
      if (identifier.equals("2PO0121"))
       {
         parseIeArt= new IeArt();
         parseIeArt.analyseLine121(lin);

         // Only a line with non-blank type text opens a new group; a blank-text line continues the
         // previous group. For example, lines with text "Haushaltsansatz", blank and blank yield
         // one group of three rows.
         if (parseIeArt.text.toString().trim().length() > 0)
          {
            currentIeArt= parseIeArt;

            currentIeMittelAnf.arten.add(currentIeArt);
          }

         currentIeZeile= new IeZeile();
         // The same 2PO0121 line is parsed a second time as the amount row, so every such line
         // adds exactly one IeZeile.
         currentIeZeile.analyseLine121(lin);

         currentIeArt.zeilen.add(currentIeZeile);

         currentIeMittelAnf.hasValues|= currentIeZeile.hasValues;
       }
    }

   //===========================================================================
   public void preparePrint() throws Exception
    {
      int ix1;
      IeMittelAnf ie, iem, iec;

      //------------------------------------------------------------------------
      for (ix1= 0; ix1 < masUnsortiert.size(); ix1++)
       {
         // First pass: records whose keys agree are standalone or parent accounts and are
         // registered under both maps; a later record with the same key replaces an earlier one.
         ie= (IeMittelAnf) masUnsortiert.get(ix1);

         if (ie.getKeyB().equals(ie.getKeyA()) == true)
          {
            masHash   .put(ie.getKeyB(), ie);
            masSortiert.put(ie.getSortKey(), ie);
          }
       }
      //------------------------------------------------------------------------
      for (ix1= 0; ix1 < masUnsortiert.size(); ix1++)
       {
         // Second pass runs after all parents are registered, so a child finds its parent wherever
         // the parent appeared in the input.
         ie= (IeMittelAnf) masUnsortiert.get(ix1);

         if (ie.getKeyB().equals(ie.getKeyA()) == false)
          {
            iem= (IeMittelAnf) masHash.get(ie.getKeyA());

            // When no parent with the child's getKeyA exists, one is built from the child and
            // registered under both maps, so later children with that key join it.
            if (iem == null)
             {
               iem= new IeMittelAnf(ie);

               masHash   .put(iem.getKeyA(),iem);
               masSortiert.put(iem.getSortKey(),iem);
             }

            // einordnen unter d. guelt. uebergeordneten Konto
            iem.addChild(ie);
          }
       }

      //------------------------------------------------------------------------
      buildEingabe();
      //------------------------------------------------------------------------
      Iterator it1= masSortiert.keySet().iterator();

      while (it1.hasNext() == true)
       {
         // Pages follow ascending sort key, each parent page followed by pages for its children
         // that have values.
         ie= (IeMittelAnf) masSortiert.get(it1.next());

         if (ie.hasValues == false)
         { continue; }

         // Seitenvorspann eines eigenstaendigen Kontos -----------------------
         ieMittelAnfPreparePrint(ie);

         // Seitenvorspann untergeordneter Konten -----------------------------
         Iterator it2= ie.children.keySet().iterator();

         while (it2.hasNext() == true)
          {
            // Children are reached only through their parent, so a child whose parent has no
            // values gets no page.
            iec= (IeMittelAnf) ie.children.get(it2.next());

            if (iec.hasValues == false)
            { continue; }

            ieMittelAnfPreparePrint(iec);
          }
       }
    }

   //===========================================================================
   private void ieMittelAnfPreparePrint(IeMittelAnf ie) throws Exception
    {
      // Reinitialising per record lets each call compose exactly one page, handed on by
      // collectPage at the end.
      peSeite.initialize();

      buildSeitenKopf(ie);

      peSeite.   put(1, peSeitenKopf);
      // After placing a sub-element the page moves down by its height so the next content starts
      // below it; the same put, down, newLine pattern repeats through this method.
      peSeite.  down(peSeitenKopf.getTomsHeight());
      peSeite.newLine(1.0);

      // A parent with children gets a note that it summarises the subaccounts.
      if (ie.children.size() > 0)
       {
         peSeite.newLine(1.0);
         peSeite.   put(  1, 1,  13, "Zusammenfassung der Unterkonten bei Bezirken", 2);
         peSeite.newLine(1.5);
       }

      peSeite.   put(  1, 1,  10, "Alle Betr\u00e4ge in Euro", 1);
      peSeite.newLine(0.25);

      if (ie.vorjahre.size() > 0)
       {
         buildVorjahre_Ueberschrift();

         peSeite.   put(  1, peVorjahre);
         peSeite.  down(peVorjahre.getTomsHeight());
         peSeite.newLine();
       }

      // Zeilen bilden --------------------------------------------------------
      for (int ix1= 0; ix1 < ie.vorjahre.size(); ix1++)
       {
         // buildVorjahre_Detail refills peVorjahre, so each row is placed before the next one is
         // built.
         buildVorjahre_Detail((IeVorjahr) ie.vorjahre.get(ix1));

         peSeite.   put(  1, peVorjahre);
         peSeite.  down(peVorjahre.getTomsHeight());
         peSeite.newLine();
       }

      //------------------------------------------------------------------------
      if (ie.arten.size() > 0)
       {
         buildBlock_Ueberschrift();

         peSeite.   put(  1, peBlock);
         peSeite.  down(peBlock.getTomsHeight());
         peSeite.newLine(1.5);
       }

      for (int ix1= 0; ix1 < ie.arten.size(); ix1++)
       {
         // For a record whose sabute starts with "1", the groups "Gesamtbedarf" and "Bisher
         // bereitgestellt" are left out; sabute must not be empty here, or substring fails.
         if (ie.sabute.toString().substring(0,1).equals("1"))
          {
            String s= ((IeArt)ie.arten.get(ix1)).text.toString().trim();

            if ((s.equalsIgnoreCase("Gesamtbedarf") == true) || (s.equalsIgnoreCase("Bisher bereitgestellt") == true))
            { continue; }
          }

         // For categories 1 and 3 any group whose text contains "VE" anywhere, case-sensitive, is
         // left out, for example "VE voraus".
         if ((ie.kategorie() == 1) || (ie.kategorie() == 3))
          {
            String s= ((IeArt)ie.arten.get(ix1)).text.toString().trim();

            if (s.indexOf("VE") >= 0)
            { continue; }
          }

         buildBlock_Detail((IeArt) ie.arten.get(ix1));

         peSeite.   put(  1, peBlock);
         peSeite.  down(peBlock.getTomsHeight());
         peSeite.newLine(0.5);
       }

      // Stammdaten -----------------------------------------------------------
      if (ie.ukto.toString().trim().length() == 0)
       {
         buildBlock_UeberschriftS();

         peSeite.   put(  1, peBlock);
         peSeite.  down(peBlock.getTomsHeight());
         peSeite.newLine(1.0);

         buildStammdaten(ie);

         peSeite.   put(1, peStammdaten);
         peSeite.  down(peStammdaten.getTomsHeight());
         peSeite.newLine();
       }

      //------------------------------------------------------------------------
      if (ie.children.size() == 0)
       {
         buildGrund(ie);

         peSeite.   put(1, peGrund);
         peSeite.  down(peGrund.getTomsHeight());
         peSeite.newLine(2.0);

         buildBlock_UeberschriftK(ie);

         peSeite.   put(  1, peBlock);
         peSeite.  down(peBlock.getTomsHeight());
         peSeite.newLine(1.5);

         for (int ix1= 0; ix1 < ie.arten.size(); ix1++)
          {
            String s= ((IeArt)ie.arten.get(ix1)).text.toString().trim();

            // Of the treasury rows only the groups "Haushaltsansatz" and "Finanzplanung" are
            // repeated, compared case-insensitively after trimming.
            if ((s.equalsIgnoreCase("Haushaltsansatz") == true) ||
                (s.equalsIgnoreCase("Finanzplanung")   == true))
             {
               buildBlock_DetailK(ie,(IeArt)ie.arten.get(ix1));

               peSeite.   put(1, peBlock);
               peSeite.  down(peBlock.getTomsHeight());
               peSeite.newLine(0.5);
             }
          }
       }

      //------------------------------------------------------------------------
      peSeite.newLine(0.5);
      collectPage(peSeite);
    }

   //===========================================================================
   public void buildSeitenKopf(IeMittelAnf ie) throws Exception
    {
      // kategorie() indexes this array directly, so it must return 0 to 3.
      String [] kategorie= { "Verwaltungshaushalt - Ausgabe",
                             "Verwaltungshaushalt - Einnahme",
                             "Verm\u00f6genshaushalt - Ausgabe",
                             "Verm\u00f6genshaushalt - Einnahme"};

      int      bottom;

      peSeitenKopf.initialize();

      // obere Spalten, Kopf --------------------------------------------------
      peSeitenKopf.putHLine(  0, 6, 1);

      // The box points sit on column 0 and column 5, the first and last entries of col04, and are
      // painted as a frame at the end.
      peSeitenKopf.setVPoint("HEAD", 0, 1, 2, 0, 0 );
      peSeitenKopf.setVPoint("HEAD", 5, 1, 2, 1, 0 );

      peSeitenKopf.newLine (1.2);
      peSeitenKopf.put     (3,  1, 10, "Haushaltsstelle", 0);
      peSeitenKopf.put     (4,  1, 13, ie.sabute + "  " +ie.glieder.toString().trim() + "  " +ie.grupie.toString().trim(),0);
      peSeitenKopf.newLine (0.95);

      if (ie.ukto.toString().trim().length() > 0)
       {
      peSeitenKopf.put     (3,  1, 10, "Unterkonto", 0);
      peSeitenKopf.put     (4,  1, 13, ie.ukto, 0);
      peSeitenKopf.newLine (0.95);
       }

      // Labels go in column 3 and values in column 4; this right-hand stack is written first from
      // the top.
      peSeitenKopf.put     (3,  1, 10, "Kassenzeichen", 0);
      peSeitenKopf.put     (4,  1, 13, ie.kassenzeichen(),0);
      peSeitenKopf.newLine (0.95);
      peSeitenKopf.put     (3,  1, 10, "Zust.Org.-Einheit", 0);
      peSeitenKopf.put     (4,  1, 13, ie.zusOrgA +"  " +ie.zusOrgB, 0);
      peSeitenKopf.newLine (0.95);
      peSeitenKopf.put     (3,  1, 10, "Bew.Org.-Einheit", 0);
      peSeitenKopf.put     (4,  1, 13, ie.bewOrgA +"  " +ie.bewOrgB, 0);
      peSeitenKopf.newLine (0.95);
      peSeitenKopf.put     (3,  1, 10, "Sachbearbeiter", 0);
      peSeitenKopf.put     (4,  1, 13, "__________", 0);
      peSeitenKopf.newLine (0.95);
      peSeitenKopf.put     (3,  1, 10, "Telefon", 0);
      peSeitenKopf.put     (4,  1, 13, "__________", 0);

      // Records the height of the right-hand stack before returning to the top to write the title
      // stack in column 1.
      bottom= peSeitenKopf.currentY;

      peSeitenKopf.setPosition (0);
      peSeitenKopf.newLine (1.7);

      peSeitenKopf.put     (1,  1, 17, "Mittelanforderung " +ie.hhJahr, 0);
      peSeitenKopf.newLine (1.4);

      peSeitenKopf.put     (1,  1, 15, kategorie[ie.kategorie()], 0);
      peSeitenKopf.newLine (1.4);
      peSeitenKopf.put     (1,  1, 12, ie.bez1, 0);

      if (ie.masbez.toString().trim().length() > 0)
       {
      peSeitenKopf.newLine (1.0);
      peSeitenKopf.put     (1,  1, 12, ie.masbez, 0);
       }

      peSeitenKopf.newLine (1.0);
      peSeitenKopf.put     (1,  1, 12, ie.bez2, 0);
      //------------------------------------------------------------------------
      peSeitenKopf.setPosition (Math.max(peSeitenKopf.currentY,bottom));
      peSeitenKopf.newLine (0.5);
      //------------------------------------------------------------------------
      peSeitenKopf.paintBox("HEAD");
    }

   //===========================================================================
   public void buildVorjahre_Ueberschrift() throws Exception
    {
      peVorjahre.initialize();

      // The heading box spans columns 0 to 8, the first and last of col05, and is filled as a
      // shaded band.
      peVorjahre.setVPoint("ANSATZ", 0, 1, 2, 0, 0 );
      peVorjahre.setVPoint("ANSATZ", 8, 1, 2, 1, 0 );

      peVorjahre.newLine (0.9);
      peVorjahre.put     (1,  1, 13, "Vorjahre"   , 0);
      peVorjahre.put     (3,  1, 12, "Haushaltsansatz", 1);
      peVorjahre.put     (5,  1, 12, "RE bzw. Gesamt AOS", 1);
      peVorjahre.put     (7,  1, 12, "HR aus Vorjahr" , 1);

      peVorjahre.newLine (0.3);
      //------------------------------------------------------------------------
      peVorjahre.fillBox("ANSATZ");
    }

   //===========================================================================
   public void buildVorjahre_Detail(IeVorjahr ie) throws Exception
    {
      peVorjahre.initialize();

      // One prior-year row: year in column 1, three amounts in columns 3, 5 and 7; the heading is
      // built separately.
      peVorjahre.put (1,  1, 12, ie.jahr, 0);
      peVorjahre.put (3,  1, 12, ie.ansatz, 1);
      peVorjahre.put (5,  1, 12, ie.recerg, 1);
      peVorjahre.put (7,  1, 12, ie.hrverf, 1);
    }

   //===========================================================================
   public void buildBlock_Ueberschrift() throws Exception
    {
      peBlock.initialize();

      // Heading for the plan-year block; column 3, which holds the year in detail rows, gets no
      // heading.
      peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0 );
      peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0 );

      peBlock.newLine (0.9);
      peBlock.put     (1,  1, 13, "Planjahre"   , 0);
      peBlock.put     (5,  1, 12, "Vorgabe gem. Finanzplanung", 1);
      peBlock.put     (7,  1, 12, "Ansatz neu" , 1);

      peBlock.newLine (0.3);
      //------------------------------------------------------------------------
      peBlock.fillBox("UEBERSCHRIFT");
    }

   //===========================================================================
   public void buildBlock_Detail(IeArt ie) throws Exception
    {
      int limit;

      peBlock.initialize();

      peBlock.put (1, 1, 13, ie.text, 0);

      // A group whose text begins with "VE voraus", case-insensitive, shows at most three rows;
      // the nine-character match covers exactly that prefix. For example, five rows give a limit
      // of 3.
      if (ie.text.toString().trim().regionMatches(true, 0, "VE voraus", 0, 9))
       {
         limit= Math.min(3,ie.zeilen.size());
       }
      else
       {
         limit= ie.zeilen.size();
       }

      for (int ix1= 0; ix1 < limit; ix1++)
       {
         IeZeile iez= (IeZeile) ie.zeilen.get(ix1);

         // Year in column 3 and the stated amount in column 5, right-aligned.
         peBlock.put (3, 1, 12, iez.jahr.toString().trim(), 1);
         peBlock.put (5, 1, 12, iez.betrag, 1);

         // The input grid is raised by its own height, placed in column 7 and the position
         // restored, so the row advances only through newLine.
         peBlock.down(-peEingabe.getTomsHeight());
         peBlock.put (7, peEingabe);
         peBlock.down( peEingabe.getTomsHeight());

         peBlock.newLine(1.2);
       }
    }

   //===========================================================================
   public void buildBlock_UeberschriftK(IeMittelAnf ie) throws Exception
    {
      peBlock.initialize();

      peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0 );
      peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0 );

      peBlock.newLine (0.9);
      peBlock.put     (1,  1, 13, "\u00c4nderungen durch die K\u00e4mmerei"   , 0);
      // The "VE" heading over column 5 appears only for category 2.
      if (ie.kategorie() == 2)
      peBlock.put     (5,  1, 12, "VE" , 1);
      peBlock.put     (7,  1, 12, "Ansatz" , 1);

      peBlock.newLine (0.3);
      //------------------------------------------------------------------------
      peBlock.fillBox("UEBERSCHRIFT");
    }

   //===========================================================================
   public void buildBlock_DetailK(IeMittelAnf iem, IeArt ie) throws Exception
    {
      int limit;
      peBlock.initialize();

      peBlock.put (1, 1, 13, ie.text, 0);

      // Same "VE voraus" three-row limit as buildBlock_Detail; these rows show only the year and
      // empty input grids, with no stated amount.
      if (ie.text.toString().trim().regionMatches(true, 0, "VE voraus", 0, 9))
       {
         limit= Math.min(3,ie.zeilen.size());
       }
      else
       {
         limit= ie.zeilen.size();
       }
      for (int ix1= 0; ix1 < limit; ix1++)
       {
         IeZeile iez= (IeZeile) ie.zeilen.get(ix1);

         peBlock.put (3, 1, 12, iez.jahr.toString().trim(), 1);

         peBlock.down(-peEingabe.getTomsHeight());
         // Column 5 gets an input grid for categories 0, 1 and 2 (not 3), and column 7 always gets
         // one.
         if (iem.kategorie() <= 1)
          { peBlock.put (5, peEingabe); }
         if (iem.kategorie() == 2)
          { peBlock.put (5, peEingabe); }
         peBlock.put (7, peEingabe);
         peBlock.down( peEingabe.getTomsHeight());

         peBlock.newLine(1.2);
       }
    }

   //===========================================================================
   public void buildBlock_UeberschriftS() throws Exception
    {
      peBlock.initialize();

      // Heading band for the master-data section, built like the other headings in peBlock.
      peBlock.setVPoint("UEBERSCHRIFT", 0, 1, 2, 0, 0 );
      peBlock.setVPoint("UEBERSCHRIFT", 8, 1, 2, 1, 0 );

      peBlock.newLine (0.9);
      peBlock.put     (1,  1, 13, "Stammdaten"   , 0);

      peBlock.newLine (0.3);
      //------------------------------------------------------------------------
      peBlock.fillBox("UEBERSCHRIFT");
    }

   //===========================================================================
   public void buildStammdaten(IeMittelAnf ie) throws Exception
    {
      peStammdaten.initialize();

      // The two sub-elements are built and placed side by side, A in column 1 and B in column 3.
      buildStammdatenA(ie);
      peStammdaten.put(1, peStammdatenA);
      buildStammdatenB(ie);
      peStammdaten.put(3, peStammdatenB);

      // Moves down by the taller of the two halves so the following content clears both.
      peStammdaten.down(Math.max(peStammdatenA.getTomsHeight(), peStammdatenB.getTomsHeight()));
    }

   //===========================================================================
   public void buildStammdatenA(IeMittelAnf ie) throws Exception
    {
      peStammdatenA.initialize();

      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Deckungsmittel Pr\u00fcfebene", 0);
      // Each row pairs a label in column 0 with an entry line in column 2 and, where known, the
      // current value in brackets in column 4.
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.put(  4,1, 11, "( " +ie.planun +" )", 0);
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Nutzung Unterkonto 1", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.put(  4,1, 11, "( " +ie.untkon1 +" )", 0);
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Ausschluss Vormerkungszwang", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Kfm. Mitkontierung", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Mehrwertsteuerkennzeichen", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Zust\u00e4ndiger Fachausschuss", 0);
      peStammdatenA.put(  2,1, 10, "____________", 0);
      peStammdatenA.newLine (1.2);
      //------------------------------------------------------------------------
      if (ie.children.size() == 0)
       {
         String s= ie.bezirk1.toString().trim()+ " " +ie.beztex1.toString().trim();

      peStammdatenA.put(  0,1, 10, "Zust\u00e4ndiger Stadtbezirk", 0);
      peStammdatenA.put(  2,1, 10, "____________", 0);
      peStammdatenA.put(  4,1, 11, "( " +s +" )", 0);
      peStammdatenA.newLine (0.9);
       }
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Bezirkskennung", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.put(  4,1, 11, "( " +ie.bezken +" )", 0);

      // The authorisation row is added only for category 3.
      if (ie.kategorie() == 3)
       {
      peStammdatenA.newLine (0.9);
      //------------------------------------------------------------------------
      peStammdatenA.put(  0,1, 10, "Berechtigung", 0);
      peStammdatenA.put(  2,1, 10, "__", 0);
      peStammdatenA.put(  4,1, 11, "( " +ie.bezber +" " +ie.bezbert.toString().trim() +" )", 0);
       }
    }

   //===========================================================================
   public void buildStammdatenB(IeMittelAnf ie) throws Exception
    {
      peStammdatenB.initialize();

      // Category 0 gets both cover notes and the disposition type, category 1 only the first cover
      // note and the disposition type, category 2 the investment fields, and category 3 leaves
      // this half empty.
      if (ie.kategorie() == 0)
       {
         peStammdatenB.put(  0,1, 10, "Deckungsvermerk gem\u00e4\u00df \u00a717 GemHVO", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "__  ________  ____", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.unechteDE1 +"  " +ie.unechteDE2 +"  " +ie.unechteDE3 +" )", 0);

         peStammdatenB.newLine (1.2);
         peStammdatenB.put(  0,1, 10, "Deckungsvermerk gem\u00e4\u00df \u00a718 GemHVO", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "__  ________  ____", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.gegensDE1 +"  " +ie.gegensDE2 +"  " +ie.gegensDE3 +" )", 0);

         peStammdatenB.newLine (1.2);
         peStammdatenB.put(  0,1, 10, "Dispositionsart", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "_____", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.disart +"  " +ie.disbez.toString().trim() +" )", 0);
       }
      else
      if (ie.kategorie() == 1)
       {
         peStammdatenB.put(  0,1, 10, "Deckungsvermerk gem\u00e4\u00df \u00a717 GemHVO", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "__  ________  ____", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.unechteDE1 +"  " +ie.unechteDE2 +"  " +ie.unechteDE3 +" )", 0);

         peStammdatenB.newLine (1.2);
         peStammdatenB.put(  0,1, 10, "Dispositionsart", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "_____", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.disart +"  " +ie.disbez.toString().trim() +" )", 0);
       }
      else
      if (ie.kategorie() == 2)
       {
         peStammdatenB.put(  0,1, 10, "Dispositionsart gem\u00e4\u00df HSK", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "______", 0);
         peStammdatenB.put(  2,1, 11, "( " +ie.disart +"  " +ie.disbez.toString().trim() +" )", 0);
         peStammdatenB.newLine (0.9);
         // Category 2 adds prompts for an attachment, an investment category, a legal basis and
         // follow-up costs.
         peStammdatenB.put(  0,1, 10, "Die f\u00fcr die Priorisierung erforderliche Anlage ist beizuf\u00fcgen.", 0);

         peStammdatenB.newLine (1.5);
         peStammdatenB.put(  0,1, 10, "Kategorie nach IM-Erlass", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10,"_________", 0);

         peStammdatenB.newLine (1.5);
         peStammdatenB.put(  0,1, 10, "Bei Kategorie 1 - Investitionen zur Erf\u00fcllung gesetzlicher", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "Pflichtaufgaben: Angabe der gesetzlichen Grundlage", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "_______________________________", 0);

         peStammdatenB.newLine (1.5);
         peStammdatenB.put(  0,1, 10, "Folgekosten", 0);
         peStammdatenB.newLine (0.9);
         peStammdatenB.put(  0,1, 10, "__________________", 0);
       }
      else
      if (ie.kategorie() == 3)
       {
       }
    }

   //===========================================================================
   public void buildEingabe() throws Exception
    {
      peEingabe.initialize();

      // The box points fall on all twelve even columns of col02, the 10-wide ones: CENT on 18,
      // LONG on 0, 6, 12 and 22, SHORT on the remaining seven.
      peEingabe.setVPoint("CENT", 18, 1, 2, 2, 0 );
      peEingabe.newLine (0.25);
      peEingabe.setVPoint("LONG",  0, 1, 2, 2, 0 );
      peEingabe.setVPoint("LONG",  6, 1, 2, 2, 0 );
      peEingabe.setVPoint("LONG", 12, 1, 2, 2, 0 );
      peEingabe.setVPoint("LONG", 22, 1, 2, 2, 0 );
      // The three groups start at increasing depths (0, 0.25 and 0.5 line) before being painted to
      // the bottom after a further 0.4 line.
      peEingabe.newLine (0.25);
      peEingabe.setVPoint("SHORT", 2, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT", 4, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT", 8, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT",10, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT",14, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT",16, 1, 2, 2, 0 );
      peEingabe.setVPoint("SHORT",20, 1, 2, 2, 0 );

      peEingabe.newLine (0.4);
      //------------------------------------------------------------------------
      peEingabe.paintBox("CENT");
      peEingabe.paintBox("LONG");
      peEingabe.paintBox("SHORT");
    }

   //===========================================================================
   public void buildGrund(IeMittelAnf ie) throws Exception
    {
      peGrund.initialize();

      // Shaded heading band over columns 0 to 5, the first and last of col03.
      peGrund.setVPoint("GRUND", 0, 1, 2, 0, 0 );
      peGrund.setVPoint("GRUND", 5, 1, 2, 1, 0 );

      peGrund.newLine (0.9);
      peGrund.put     (1,  1, 13, "Begr\u00fcndung der Mittelanforderung"   , 0);

      peGrund.newLine (0.3);
      //------------------------------------------------------------------------
      peGrund.fillBox("GRUND");
      //------------------------------------------------------------------------
      peGrund.newLine (1.65);

      // Category 2 points to a separate attachment; the others get five ruled lines to write on.
      if (ie.kategorie() == 2)
       {
         peGrund.put     (1,  1, 12, "( )   auf gesonderter Anlage", 0);
       }
      else
       {
      peGrund.putHLine(  1, 4, 2);
      peGrund.newLine (1.35);
      peGrund.putHLine(  1, 4, 2);
      peGrund.newLine (1.35);
      peGrund.putHLine(  1, 4, 2);
      peGrund.newLine (1.35);
      peGrund.putHLine(  1, 4, 2);
      peGrund.newLine (1.35);
      peGrund.putHLine(  1, 4, 2);
       }

      peGrund.newLine (2.5);

      // Signature lines under columns 1 and 3, labelled with the date on the left and the
      // signature on the right.
      peGrund.putHLine(  1, 1, 2);
      peGrund.putHLine(  3, 1, 2);
      peGrund.newLine ();
      peGrund.put     (1,  1, 12, "Datum"    , 2);
      peGrund.put     (3,  1, 12, "Unterschrift", 0);

    }

   //===========================================================================

 } // class LayoutDef

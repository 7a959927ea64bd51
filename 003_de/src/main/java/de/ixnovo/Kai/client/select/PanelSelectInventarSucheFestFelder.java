/*
 * Builds the tab of fixed search fields for an inventory selection by registering labels, inputs,
 * checkboxes and combo boxes bound to fields of ContextSelect. Which controls appear depends on
 * whether the search type is Muster and on the parent values already chosen in the context: main
 * type leads to subtype, building to floor to room, and org unit to area. Each combo box is filled
 * from a cache filtered by context.cacheFilterModesList. Whenever a combo box is not registered,
 * its bound context value is cleared to "", along with the values of the levels below it, so no
 * selection stays in the context without a visible control. Edits fire the actions "REFR" or
 * "TYPU", which the surrounding controller handles.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.inventar.CtrlInventar;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

import java.util.Map;

@SuppressWarnings("serial")
class PanelSelectInventarSucheFestFelder extends B2CustTabbedElement
{
  /**
   * Layout sizes handed to the B2CustTabbedElement constructor: 15 column entries here and 16 row
   * entries below. The coordinates given to each item refer to this grid.
   */
  static int[] myColumns = { 10, 80, 10, 80, 20, 165, 10, 95, 10, 110, 20, 100, 10, 80, 10 };
  static int[] myRows = {  6,  6,  2,  2,  6,  6,  2,  2,  6,  6,  2,  2,  6,  6,  2,  2 };

  public PanelSelectInventarSucheFestFelder(ContextSelect context) throws Exception
  {
    super(myRows, myColumns, context);
    
    DialogController dc = DialogController.getInstance();
    // The trimmed suchArt text is compared with the caption of SuchArt.M. The result changes the
    // first label, hides the foreign key field, and suppresses the Muster, location and org unit
    // selections.
    boolean isMuster = context.suchArt.toString().trim().equals(SuchArt.M.getCaption());

    registerItem("lblInventarNrSuchen", new B2CustPlainText( 1, 0, 3, 1, isMuster?"Muster-Nr.":"Inventar-Nr.", 1, context) );
    registerItem("edtInventarFelderSuchen", new B2CustInputField( 1, 1, 3, 1, context.invnummer, 1, 4, context) )
      .defineAction("REFR");
    if ( !isMuster)
    {
      registerItem("lblFremdNrSuchen", new B2CustPlainText( 5, 0, 1, 1, "Fremdschlüssel", 1, context) );
      registerItem("edtFremdFelderSuchen", new B2CustInputField( 5, 1, 1, 1, context.fremdschluessel, 1, 4, context) )
        .defineAction("REFR");
    }
      
    // Muster choices are offered only when a main type is already selected and the search is not
    // itself a Muster search. The lookup uses the user's mandant and Buchungskreis strings plus
    // the current main type and subtype.
    if ( !context.suchType.hauptTypeKey.haupttyp.isContentEmpty() && ! isMuster )
    {
      Map<String,DtaInv> musMap = CtrlInventar.getMuster( dc.con,
        dc.user.getMandantString(), dc.user.getBucKreisString(), 
        context.suchType.hauptTypeKey.haupttyp.toString(), context.suchType.untertyp.toString(), false );
      // An empty Muster map means no combo box is shown, so invmuster is cleared and cannot filter
      // the search unseen.
      if ( musMap.size() > 0 )
      {
        registerItem("lblMusterSuchen", new B2CustPlainText( 11, 0, 3, 1, "Muster", 1, context) );
        registerItem("cbxMusterSuchen", new B2CustComboBox( 11, 1, 3, 2, context.invmuster, 4, context) )
          .fuellen(musMap);
      }
      else
        context.invmuster.setContent("");
    }
    else
      context.invmuster.setContent("");
    
    registerItem("chbBezeichnungSuchen", new B2CustCheckBox( 1, 4, 3, 1, context.chkSucheBez, "Bezeichnung ", 1, context) )
      .defineAction("REFR");
    registerItem("chbBerschreibungSuchen", new B2CustCheckBox( 5, 4, 3, 1, context.chkSucheBesch, "Beschreibung", 1, context) )
      .defineAction("REFR");
    // The field is locked only when both checkboxes are false. This state is read once here, at
    // construction, from the checkbox values in the context.
    registerItem("edtBezeichnungSuchen", new B2CustInputField( 1, 5, 13, 2, context.invbez, 1, 4, context) )
      .sperren(context.chkSucheBez.isFalse() && context.chkSucheBesch.isFalse())
      .defineAction("REFR");
    
    // Main types are loaded from the cache for the user's getManHH() key. An empty map hides the
    // type controls and clears both type values.
    Map<String,DtaHType> htMap = dc.cacheManager.get(HTypenCache.class)
        .getAll(dc.user.getManHH(), context.cacheFilterModesList);
    if (htMap.size() > 0)
    {
      registerItem("lblTypSuchen", new B2CustPlainText( 1, 8, 1, 1, "Typ", 1, context) );
      // Unlike most inputs here, the type combo boxes fire "TYPU" instead of "REFR".
      registerItem("cbxHauptTypSuchen", new B2CustComboBox( 1, 9, 1, 2, context.suchType.hauptTypeKey.haupttyp, 4, context) )
        .defineAction("TYPU").fuellen(htMap);
      // Subtypes are looked up with the selected hauptTypeKey, so without a main type no subtype
      // list exists and untertyp is cleared.
      if (!context.suchType.hauptTypeKey.haupttyp.isContentEmpty())
      {
        Map<String,DtaUType> utMap = dc.cacheManager.get(UTypenCache.class)
            .getAll(context.suchType.hauptTypeKey, context.cacheFilterModesList);
        if (utMap.size() > 0)
        {
          registerItem("lblUTypSuchen", new B2CustPlainText( 3, 8, 1, 1, "U-Typ", 1, context) );
          registerItem("cbxUTypSuchen", new B2CustComboBox( 3, 9, 1, 2, context.suchType.untertyp, 4, context) )
            .defineAction("TYPU").fuellen(utMap);
        }
        else
          context.suchType.untertyp.setContent("");
      }
      else
        context.suchType.untertyp.setContent("");
    }
    else
    {
      // With no main types available, both levels are reset, because neither combo box exists to
      // show them.
      context.suchType.hauptTypeKey.haupttyp.setContent("");
      context.suchType.untertyp.setContent("");
    }

    // The building, floor and room chain is built only for non-Muster searches. Each level is
    // shown only if the level above has a value and its own cache lookup returns entries.
    if ( !isMuster )
    {
      Map<String,DtaGebaeude> gebMap = dc.cacheManager.get(GebaeudeCache.class)
          .getAll(dc.user.getManHH(), context.cacheFilterModesList);
      if (gebMap.size() > 0)
      {
        // The caption comes from the building designation in context.dtaMan.data rather than a
        // fixed string. The floor, room, org unit and area captions below are taken the same way.
        registerItem("lblGebaeudeSuchen", new B2CustPlainText( 5, 8, 1, 1, context.dtaMan.data.bezeichnungGebaeude.getContent().trim(), 1, context) );
        registerItem("cbxGebaeudeSuchen", new B2CustComboBox( 5, 9, 2, 2, context.suchRaum.etageKey.gebaeudeKey.gebaeude, 4, context) )
          .defineAction("REFR").fuellen(gebMap);
        // Example: a building is chosen but EtageCache returns an empty map for its key. Then
        // etage and raum are both cleared and neither combo box appears.
        if (!context.suchRaum.etageKey.gebaeudeKey.gebaeude.isContentEmpty()) 
        {
          Map<String,DtaEtage> etaMap = dc.cacheManager.get(EtageCache.class)
              .getAll(context.suchRaum.etageKey.gebaeudeKey, context.cacheFilterModesList);
          if (etaMap.size() > 0 )
          {
            registerItem("lblEtageSuchen", new B2CustPlainText( 7, 8, 1, 1, context.dtaMan.data.bezeichnungEtage.getContent().trim(), 1, context) );
            registerItem("cbxEtageSuchen", new B2CustComboBox( 7, 9, 1, 2, context.suchRaum.etageKey.etage, 4, context) )
              .defineAction("REFR").fuellen(etaMap);
            if ( !context.suchRaum.etageKey.etage.isContentEmpty() )
            {
              Map<String,DtaRaum> rauMap = dc.cacheManager.get(RaumCache.class)
                  .getAll(context.suchRaum.etageKey, context.cacheFilterModesList);
              if (rauMap.size() > 0)
              {
                registerItem("lblRaumSuchen", new B2CustPlainText( 9, 8, 1, 1, context.dtaMan.data.bezeichnungRaum.getContent().trim(), 1, context) );
                registerItem("cbxRaumSuchen", new B2CustComboBox( 9, 9, 1, 2, context.suchRaum.raum, 4, context) )
                  .defineAction("REFR").fuellen(rauMap);
              }
              else
                context.suchRaum.raum.setContent("");
            }
            else
              context.suchRaum.raum.setContent("");
          }
          else
          {
            // No floors exist for the chosen building, so the floor and the room under it are
            // reset together.
            context.suchRaum.raum.setContent("");
            context.suchRaum.etageKey.etage.setContent("");
          }
        }
        else
        {
          // No building is selected, so any floor or room left over from an earlier selection is
          // dropped.
          context.suchRaum.raum.setContent("");
          context.suchRaum.etageKey.etage.setContent("");
        }
      }
      else
      {
        // No buildings are available at all, so all three location values are cleared.
        context.suchRaum.etageKey.gebaeudeKey.gebaeude.setContent("");
        context.suchRaum.raum.setContent("");
        context.suchRaum.etageKey.etage.setContent("");
      }
    }
    else
    {
      // A Muster search never filters by location, so every location value is cleared.
      context.suchRaum.etageKey.gebaeudeKey.gebaeude.setContent("");
      context.suchRaum.raum.setContent("");
      context.suchRaum.etageKey.etage.setContent("");
    }
    
    // Same test as isMuster: the org unit and area selections exist only outside Muster searches.
    if ( !context.suchArt.toString().trim().equals(SuchArt.M.getCaption()) )
    {
      Map<String,DtaOrgEinheit> orgMap = dc.cacheManager.get(OrgeinheitCache.class)
          .getAll(dc.user.getManHH(), context.cacheFilterModesList);
      if ( orgMap.size() > 0)
      {
        registerItem("lblOrgEinheitSuchen", new B2CustPlainText( 5, 12, 1, 1, context.dtaMan.data.bezeichnungOrgeinheit.getContent().trim(), 1, context) );
        registerItem("cbxOrgeinheitSuchen", new B2CustComboBox( 5, 13, 1, 2, context.suchBereich.orgEinheitKey.orgeinheit, 4, context) )
          .defineAction("REFR").fuellen(orgMap);
        // Areas are loaded with the selected orgEinheitKey. Without an org unit, the area value is
        // cleared.
        if (!context.suchBereich.orgEinheitKey.orgeinheit.isContentEmpty()) 
        {
          Map<String,DtaBereich> berMap = dc.cacheManager.get(BereichCache.class)
              .getAll(context.suchBereich.orgEinheitKey, context.cacheFilterModesList);
          if (berMap.size() > 0)
          {
            registerItem("lblUEinheitSuchen", new B2CustPlainText( 7, 12, 1, 1, context.dtaMan.data.bezeichnungBereich.getContent().trim(), 1, context) );
            registerItem("cbxUEinheitSuchen", new B2CustComboBox( 7, 13, 1, 2, context.suchBereich.bereich, 4, context) )
              .defineAction("REFR").fuellen(berMap);
          }
          else
            context.suchBereich.bereich.setContent("");
        }
        else
          context.suchBereich.bereich.setContent("");
      }
      else
      {
        // No org units are available, so both the org unit value and the area value are reset.
        context.suchBereich.orgEinheitKey.orgeinheit.setContent("");
        context.suchBereich.bereich.setContent("");
      }
    }
    else
    {
      context.suchBereich.orgEinheitKey.orgeinheit.setContent("");
      context.suchBereich.bereich.setContent("");
    }
  }
}

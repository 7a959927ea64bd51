/*
 * Data columns of one inventory record: classification keys, location keys, dates, quantity,
 * status fields and a photo flag. The constructor first calls registerItems() and then gives each
 * column item its database field name. historyComment and fiNameWithError get no name, unlike
 * every other field. Several names differ from the Java field, so queries must use the database
 * name; for example bez maps to bezeichnung and beschreib to beschreibung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

/**
 * Datenteil der Inventartabelle. Das Foto liegt in der separaten Tabelle DTAINVFOTO.
 */

public class DtaInvData extends B3DataGroupItem {

  /**
   * Foreign key text, with the same 50-character width as fremdschluessel in DtaInvFremd and
   * DtaHTypeData.
   */
  public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
  /**
   * Three wide, the same width as haupttyp in DtaHTypePKey.
   */
  public B2DataElementKeyItem    hauptTyp        = new B2DataElementKeyItem(3);
  public B2DataElementKeyItem    unterTyp        = new B2DataElementKeyItem(3);
  public B2DataElementKeyItem    orgEinheit      = new B2DataElementKeyItem(10);
  public B2DataElementKeyItem    bereich         = new B2DataElementKeyItem(4);
  /**
   * Formatted through the same InvNumFormatterFactory instance as the inventory number in
   * DtaInvPKey, with a width of 30.
   */
  public B2DataElementFormatItem invMuster       = new B2DataElementFormatItem(30,
                                                     InvNumFormatterFactory
                                                         .getInstance());
  public B2DataElementStringItem bez             = new B2DataElementStringItem(50);
  public B2DataElementStringItem beschreib       = new B2DataElementStringItem(255);
  public B2DataElementKeyItem    gebaeude        = new B2DataElementKeyItem(10);
  public B2DataElementKeyItem    etage           = new B2DataElementKeyItem(4);
  public B2DataElementKeyItem    raum            = new B2DataElementKeyItem(6);
  public B2DataElementStringItem kzAbgang        = new B2DataElementStringItem(1);
  public B2DataElementDateItem   datumZugang     = new B2DataElementDateItem(4);
  public B2DataElementDateItem   datumAbgang     = new B2DataElementDateItem(4);
  public B2DataElementDecimalItem menge          = new B2DataElementDecimalItem(10, 2, 0, true,
                                                     false, true);
  public B2DataElementKeyItem    einheit         = new B2DataElementKeyItem(3);
  public B2DataElementBooleanItem noaAnlBu       = new B2DataElementBooleanItem();
  public B2DataElementStringItem applid          = new B2DataElementStringItem(4);
  public B2DataElementStringItem anlkey          = new B2DataElementStringItem(40);
  public B2DataElementStringItem batchnum        = new B2DataElementStringItem(18);
  public B2DataElementBooleanItem iskoppelnummer = new B2DataElementBooleanItem();
  public B2DataElementStringItem freeItemsData   = new B2DataElementStringItem(64000);
  public B2DataElementStringItem grundabgang     = new B2DataElementStringItem(50);
  public B2DataElementKeyItem abinummer = new B2DataElementKeyItem(10);
  
  public B2DataElementStringItem historyComment	= new B2DataElementStringItem(10);	// Kommentar zur Änderung bei History-Nutzung
  public B2DataElementStringItem fiNameWithError = new B2DataElementStringItem(8);  // Name des zugehörigen Feldes, falls eine Validierungen nicht erfolgt ist
  
  public B2DataElementDateItem datumLetzteInventur    = new B2DataElementDateItem(4);   
  public B2DataElementDateItem datumErfassung         = new B2DataElementDateItem(4);   
  public B2DataElementDateItem datumStatusAenderung   = new B2DataElementDateItem(4);
  /**
   * Fifty wide, like userid in DtaHisData.
   */
  public B2DataElementKeyItem  useridStatusAenderung  = new B2DataElementKeyItem(50);
	
	public B2DataElementBooleanItem withFoto = new B2DataElementBooleanItem();

  /**
   * The field initializers have already run when this body starts, so every item named below
   * exists; registerItems() is called before the names are set.
   */
  public DtaInvData() {
    super();
    registerItems();
    fremdschluessel.setDbFieldName("fremdschluessel");
    hauptTyp.setDbFieldName("haupttyp");
    unterTyp.setDbFieldName("untertyp");
    orgEinheit.setDbFieldName("orgeinheit");
    bereich.setDbFieldName("bereich");
    invMuster.setDbFieldName("invMuster");
    bez.setDbFieldName("bezeichnung");
    beschreib.setDbFieldName("beschreibung");
    gebaeude.setDbFieldName("gebaeude");
    etage.setDbFieldName("etage");
    raum.setDbFieldName("raum");
    kzAbgang.setDbFieldName("kzAbgang");
    datumZugang.setDbFieldName("datumZugang");
    datumAbgang.setDbFieldName("datumAbgang");
    menge.setDbFieldName("menge");
    einheit.setDbFieldName("einheit");
    // setDbFieldName returns an object that accepts setDbNativeType, so the native type is set in
    // the same expression; iskoppelnummer gets the same native type 1.
    noaAnlBu.setDbFieldName("noaanlbu").setDbNativeType(1);
    // The database column name has a doubled a, aapplid, and differs from the Java field name
    // applid.
    applid.setDbFieldName("aapplid");
    anlkey.setDbFieldName("anlkey");
    // Only anlkey changes these two settings, turning trimming off and empty-as-null on; every
    // other string field keeps the item defaults.
    anlkey.setDBTrimStrings(false);
    anlkey.setDBNullIfEmpty(true);
    batchnum.setDbFieldName("batchnum");
    iskoppelnummer.setDbFieldName("iskoppelnummer").setDbNativeType(
        1);
    freeItemsData.setDbFieldName("freeitemsdata");
    grundabgang.setDbFieldName("grundabgang");
    abinummer.setDbFieldName("abinummer");
    // The column name is shortened to datumletzteinvent, while the field is datumLetzteInventur.
    datumLetzteInventur.setDbFieldName("datumletzteinvent");
    datumErfassung.setDbFieldName("datumerfassung");
    datumStatusAenderung.setDbFieldName("datumstatusaenderung");
    useridStatusAenderung.setDbFieldName("useridstatusaenderung");
		withFoto.setDbFieldName("withfoto");
  }
}

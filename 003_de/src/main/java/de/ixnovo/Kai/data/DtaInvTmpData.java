/*
 * Describes one record of twenty-five typed items and, in its constructor, binds each item except
 * fiNameWithError to a database column name through setDbFieldName. registerItems() runs first,
 * then the naming calls act on the same field objects. Most column names match the field name in
 * lower or mixed case; bez, beschreib and applid are stored under different names.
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

public class DtaInvTmpData extends B3DataGroupItem {
  public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
  public B2DataElementKeyItem hauptTyp = new B2DataElementKeyItem(3);
  public B2DataElementKeyItem unterTyp = new B2DataElementKeyItem(3);
  public B2DataElementKeyItem orgEinheit = new B2DataElementKeyItem(10);
  public B2DataElementKeyItem bereich = new B2DataElementKeyItem(4);
  /**
   * Uses the formatter from InvNumFormatterFactory.getInstance(), as the number items in
   * DtaInventarNummernListe do.
   */
  public B2DataElementFormatItem invMuster = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
  public B2DataElementStringItem bez = new B2DataElementStringItem(50);
  public B2DataElementStringItem beschreib = new B2DataElementStringItem(255);
  public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
  public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
  public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
  public B2DataElementStringItem kzAbgang = new B2DataElementStringItem(1);
  public B2DataElementDateItem datumZugang = new B2DataElementDateItem(4);
  public B2DataElementDateItem datumAbgang = new B2DataElementDateItem(4);
  public B2DataElementDecimalItem menge = new B2DataElementDecimalItem(10, 2, 0, true, false, true);
  public B2DataElementKeyItem einheit = new B2DataElementKeyItem(3);
  public B2DataElementBooleanItem noaAnlBu = new B2DataElementBooleanItem();
  public B2DataElementStringItem applid = new B2DataElementStringItem(4);
  public B2DataElementStringItem anlkey = new B2DataElementStringItem(40);
  public B2DataElementStringItem batchnum = new B2DataElementStringItem(18);
  public B2DataElementBooleanItem iskoppelnummer = new B2DataElementBooleanItem();
  /**
   * By far the largest item in this record, created with size 64000.
   */
  public B2DataElementStringItem freeItemsData = new B2DataElementStringItem(64000);
  public B2DataElementStringItem grundabgang = new B2DataElementStringItem(50);
  /**
   * The only item that gets no setDbFieldName call in the constructor.
   */
  public B2DataElementStringItem fiNameWithError = new B2DataElementStringItem(8);
  public B2DataElementBooleanItem withFoto = new B2DataElementBooleanItem(); 
  
  public DtaInvTmpData() {
    super();
    this.registerItems();
    this.fremdschluessel.setDbFieldName("fremdschluessel");
    this.hauptTyp.setDbFieldName("haupttyp");
    this.unterTyp.setDbFieldName("untertyp");
    this.orgEinheit.setDbFieldName("orgeinheit");
    this.bereich.setDbFieldName("bereich");
    this.invMuster.setDbFieldName("invMuster");
    // bez and beschreib map to the longer column names bezeichnung and beschreibung.
    this.bez.setDbFieldName("bezeichnung");
    this.beschreib.setDbFieldName("beschreibung");
    this.gebaeude.setDbFieldName("gebaeude");
    this.etage.setDbFieldName("etage");
    this.raum.setDbFieldName("raum");
    this.kzAbgang.setDbFieldName("kzAbgang");
    this.datumZugang.setDbFieldName("datumZugang");
    this.datumAbgang.setDbFieldName("datumAbgang");
    this.menge.setDbFieldName("menge");
    this.einheit.setDbFieldName("einheit");
    // setDbFieldName returns an object that accepts the chained setDbNativeType(1); only noaAnlBu
    // and iskoppelnummer get it, while withFoto does not.
    this.noaAnlBu.setDbFieldName("noaanlbu").setDbNativeType(1);
    // The column for applid is aapplid, spelled with a doubled leading a.
    this.applid.setDbFieldName("aapplid");
    this.anlkey.setDbFieldName("anlkey");
    // anlkey is the only item given setDBTrimStrings(false) and setDBNullIfEmpty(true); every
    // other string item keeps its default.
    this.anlkey.setDBTrimStrings(false);
    this.anlkey.setDBNullIfEmpty(true);
    this.batchnum.setDbFieldName("batchnum");
    this.iskoppelnummer.setDbFieldName("iskoppelnummer").setDbNativeType(1);
    this.freeItemsData.setDbFieldName("freeitemsdata");
    this.grundabgang.setDbFieldName("grundabgang");
    this.withFoto.setDbFieldName("withfoto");
  }
}

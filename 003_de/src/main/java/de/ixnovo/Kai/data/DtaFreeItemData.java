/*
 * Describes one free item as a flat set of data items. It holds bezeichnung and datatyp, len and
 * scale, the boolean format options, keyformat, fillchar, alignment, dateformat and numtyp. It
 * also holds rubrik, pos, the pflichtfeld and suchfeldnr settings, kategorie, and the texts
 * formel, werte, aufteilung, musterflag, fremdschluessel and bemerkung.
 */
package de.ixnovo.Kai.data;

import java.sql.Types;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaFreeItemData extends B3DataGroupItem {

	public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(50);
	public B2DataElementStringItem datatyp = new B2DataElementStringItem(10);
	/**
	 * len, pflichtfeld, laptoppflichtfeld and suchfeldnr use the five-argument integer constructor
	 * with the same trailing arguments. pos uses a four-argument form, and scale a single
	 * argument.
	 */
	public B2DataElementIntegerItem len = new B2DataElementIntegerItem(5, 0, false, false, true);
	public B2DataElementIntegerItem scale = new B2DataElementIntegerItem(5);
	/**
	 * withthousandseparator is constructed with true. The other four boolean items are constructed
	 * with false.
	 */
	public B2DataElementBooleanItem withthousandseparator = new B2DataElementBooleanItem(true);
	public B2DataElementBooleanItem withleadingzeroes = new B2DataElementBooleanItem(false);
	public B2DataElementBooleanItem blankwhenzeroes = new B2DataElementBooleanItem(false);
	public B2DataElementBooleanItem withsign = new B2DataElementBooleanItem(false);
	public B2DataElementStringItem keyformat = new B2DataElementStringItem(12);
	/**
	 * fillchar and rubrik are key items, while the remaining text fields are plain string items.
	 */
	public B2DataElementKeyItem fillchar = new B2DataElementKeyItem(1);
	public B2DataElementStringItem alignment = new B2DataElementStringItem(12);
	public B2DataElementStringItem dateformat = new B2DataElementStringItem(10);
	public B2DataElementStringItem numtyp = new B2DataElementStringItem(10);
	public B2DataElementKeyItem rubrik = new B2DataElementKeyItem(8);
	public B2DataElementIntegerItem pos = new B2DataElementIntegerItem(3, 0, false, true);
	public B2DataElementIntegerItem pflichtfeld = new B2DataElementIntegerItem(1, 0, false, false, true);
	public B2DataElementIntegerItem laptoppflichtfeld = new B2DataElementIntegerItem(1, 0, false, false, true);
	public B2DataElementBooleanItem laptopsyncfeld = new B2DataElementBooleanItem(false);
	public B2DataElementIntegerItem suchfeldnr = new B2DataElementIntegerItem(2, 0, false, false, true);
	public B2DataElementStringItem kategorie = new B2DataElementStringItem(8);
	public B2DataElementStringItem formel = new B2DataElementStringItem(255);
	public B2DataElementStringItem werte = new B2DataElementStringItem(255);
	public B2DataElementStringItem aufteilung = new B2DataElementStringItem(20);
	public B2DataElementStringItem musterflag = new B2DataElementStringItem(1);
	public B2DataElementStringItem fremdschluessel = new B2DataElementStringItem(50);
	public B2DataElementStringItem bemerkung = new B2DataElementStringItem(255);
	
	public DtaFreeItemData() {
		super();
		registerItems(true);
		// Each of the five boolean items is given Types.INTEGER as its native database type after
		// registerItems has run.
		withthousandseparator.setDbNativeType(Types.INTEGER);
		withleadingzeroes.setDbNativeType(Types.INTEGER);
		blankwhenzeroes.setDbNativeType(Types.INTEGER);
		withsign.setDbNativeType(Types.INTEGER);
		laptopsyncfeld.setDbNativeType(Types.INTEGER);
	}

}

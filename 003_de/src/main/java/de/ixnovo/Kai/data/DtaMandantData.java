/*
 * Field group of settings for one mandant: fixed-width string items, four 8-wide key items and
 * three boolean items. The constructor registers them with registerItems(true) and then sets a
 * native database type on each boolean item; no other logic lives here.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMandantData extends B3DataGroupItem {

	/**
	 * Its trimmed text is what DtaMandant.toString returns.
	 */
	public B2DataElementStringItem bezeichnung = new B2DataElementStringItem(30);
	public B2DataElementStringItem barcodehead = new B2DataElementStringItem(255);
	public B2DataElementStringItem barcodefoot = new B2DataElementStringItem(255);
	public B2DataElementKeyItem conname = new B2DataElementKeyItem(8);
	public B2DataElementKeyItem dialogtab = new B2DataElementKeyItem(8);
	public B2DataElementKeyItem exporttab = new B2DataElementKeyItem(8);
	public B2DataElementStringItem invnumformatclass = new B2DataElementStringItem(255);
	public B2DataElementStringItem exportdir = new B2DataElementStringItem(255);
	/**
	 * extinherit, autoinvnum and noAnlBu are the only boolean items here; autoinvnum alone starts
	 * as true, the other two start as false.
	 */
	public B2DataElementBooleanItem extinherit = new B2DataElementBooleanItem(false);
	public B2DataElementBooleanItem autoinvnum = new B2DataElementBooleanItem(true);
	public B2DataElementStringItem etityp = new B2DataElementStringItem(20);
	public B2DataElementStringItem etilay = new B2DataElementStringItem(20);
	public B2DataElementStringItem invNummerVorb = new B2DataElementStringItem(30);
	public B2DataElementStringItem featurecode = new B2DataElementStringItem(255);
	public B2DataElementKeyItem importtab = new B2DataElementKeyItem(8);
	/**
	 * The ten bezeichnung items from here on are all 50 wide and come in pairs of similar names,
	 * such as bezeichnungRaum and bezeichnungRaeume.
	 */
	public B2DataElementStringItem bezeichnungGebaeude = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungGebaeude2 = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungEtage = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungEtagen = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungRaum = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungRaeume = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungOrgeinheiten = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungOrgeinheit = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungBereich = new B2DataElementStringItem(50);
	public B2DataElementStringItem bezeichnungBereiche = new B2DataElementStringItem(50);
	public B2DataElementBooleanItem noAnlBu = new B2DataElementBooleanItem(false);

	public DtaMandantData()
	{
		super();
		registerItems(true);
		// These calls run after registerItems(true) and cover exactly the three boolean items; a
		// boolean item added to this group would need its own matching call here to be typed the
		// same way.
		extinherit.setDbNativeType(4);
		autoinvnum.setDbNativeType(4);
		noAnlBu.setDbNativeType(4);
	}

}

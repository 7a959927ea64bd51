/*
 * Permission data group: five 1-wide integer items p_*, ten pairs of a 10-wide oe and a 4-wide be
 * key item, and five 1-wide key items ps_*. Rather than calling registerItems, the constructor
 * registers each item one by one, giving the p_, oe and be items explicit names. Along the way it
 * fills the oe and be arrays, so that index i holds the item whose suffix is i+1.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaPermData extends B3DataGroupItem {

	/**
	 * The five p_ items are integers of width 1, while their ps_ counterparts further down are
	 * 1-wide key items.
	 */
	public B2DataElementIntegerItem p_online = new B2DataElementIntegerItem(1);
	public B2DataElementIntegerItem p_offline = new B2DataElementIntegerItem(1);
	public B2DataElementIntegerItem p_anl = new B2DataElementIntegerItem(1);
	public B2DataElementIntegerItem p_config = new B2DataElementIntegerItem(1);
	public B2DataElementIntegerItem p_admin = new B2DataElementIntegerItem(1);
	
	public B2DataElementKeyItem oe01 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be01 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe02 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be02 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe03 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be03 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe04 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be04 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe05 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be05 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe06 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be06 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe07 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be07 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe08 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be08 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe09 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be09 = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem oe10 = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem be10 = new B2DataElementKeyItem(4);
	
	/**
	 * Both arrays start with ten null slots and are filled only inside the constructor; for
	 * example oe[9] ends up as oe10 and be[0] as be01, so loops over index 0 to 9 reach the same
	 * objects as the named fields.
	 */
	public B2DataElementKeyItem [] oe = new B2DataElementKeyItem[10];
	public B2DataElementKeyItem [] be = new B2DataElementKeyItem[10];
	
	public B2DataElementKeyItem ps_online = new B2DataElementKeyItem(1);
	public B2DataElementKeyItem ps_offline = new B2DataElementKeyItem(1);
	public B2DataElementKeyItem ps_anl = new B2DataElementKeyItem(1);
	public B2DataElementKeyItem ps_config = new B2DataElementKeyItem(1);
	public B2DataElementKeyItem ps_admin = new B2DataElementKeyItem(1);
	
	public DtaPermData()
	{
		super();
		
		// The order of these calls is the order in which the items are handed to the group, and
		// each one passes a name equal to the field name.
		registerItem(p_online,false,"p_online");
		registerItem(p_offline,false,"p_offline");
		registerItem(p_anl,false,"p_anl");
		registerItem(p_config,false,"p_config");
		registerItem(p_admin,false,"p_admin");
		// the arrays share the items with the single fields
		registerItem(oe[0] = oe01,false,"oe01");
		registerItem(oe[1] = oe02,false,"oe02");
		registerItem(oe[2] = oe03,false,"oe03");
		registerItem(oe[3] = oe04,false,"oe04");
		registerItem(oe[4] = oe05,false,"oe05");
		registerItem(oe[5] = oe06,false,"oe06");
		registerItem(oe[6] = oe07,false,"oe07");
		registerItem(oe[7] = oe08,false,"oe08");
		registerItem(oe[8] = oe09,false,"oe09");
		registerItem(oe[9] = oe10,false,"oe10");
		// Each assignment is evaluated first and yields the item, so registerItem receives be01
		// while be[0] already points to it.
		registerItem(be[0] = be01,false,"be01");
		registerItem(be[1] = be02,false,"be02");
		registerItem(be[2] = be03,false,"be03");
		registerItem(be[3] = be04,false,"be04");
		registerItem(be[4] = be05,false,"be05");
		registerItem(be[5] = be06,false,"be06");
		registerItem(be[6] = be07,false,"be07");
		registerItem(be[7] = be08,false,"be08");
		registerItem(be[8] = be09,false,"be09");
		registerItem(be[9] = be10,false,"be10");
		
		// The ps_ items use the two-argument registerItem form, with no name string, unlike all
		// the items above.
		registerItem(ps_online,false);
		registerItem(ps_offline,false);
		registerItem(ps_anl,false);
		registerItem(ps_config,false);
		registerItem(ps_admin,false);
		
		registerItem(ps_admin,false,null);
	}
}

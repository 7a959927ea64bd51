/*
 * Keeps the InventarCtrl behaviour unchanged and only reports its type as Muster.
 */
package de.ixnovo.Kai.filterCtrl;

public class MusterCtrl extends InventarCtrl {
	public MusterCtrl() {
		super();
	}
	
	@Override
	public String getType() {
		return "Muster";
	}
}

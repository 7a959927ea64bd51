/*
 * Orders B3DataGroupItem objects by the key string CtrlAnl.grp2Key builds for each, so two groups
 * with equal keys compare as 0 and share one entry in a TreeMap.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.client.KaiClient;

import java.util.Comparator;

/**
 * enthält Vergleichsmethode für AnlGruppen
 */
public class AnlComparator implements Comparator<B3DataGroupItem> {
	
	private static CtrlAnl ctrlAnl = KaiClient.getInstance().getCtrlAnl();

	public AnlComparator() {
	}

	@Override
	public int compare(B3DataGroupItem o1, B3DataGroupItem o2) {
		return CtrlAnl.grp2Key(o1).compareTo(CtrlAnl.grp2Key(o2));
	}

}

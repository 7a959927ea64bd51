/*
 * Orders tree nodes by their records' key parts key1 to key6 and then by haushalt, decided by
 * String.compareTo at the first value that differs. The TreeSets in TabellenViewDaten all use it,
 * so two nodes equal in all seven values count as one entry, and the later one is not added.
 */
package de.ixnovo.Kai.client.tabellen;

import java.util.Comparator;

public class TabellenViewDatenComparator implements Comparator<TabellenViewDaten>{
private static TabellenViewDatenComparator instance;
	
	private TabellenViewDatenComparator(){
		super();
	}
	
	/**
	 * Example: with key1 equal, key2 A against B returns a negative value whatever the later parts
	 * hold. Nothing besides the six key parts and the haushalt is compared, not even the record's
	 * data.
	 */
	public int compare(TabellenViewDaten o1, TabellenViewDaten o2) {
		if (o1.getDtaTabellen().pKey.key1.getContent().equals(o2.getDtaTabellen().pKey.key1.getContent())) {
			if (o1.getDtaTabellen().pKey.key2.getContent().equals(o2.getDtaTabellen().pKey.key2.getContent())) {
				if (o1.getDtaTabellen().pKey.key3.getContent().equals(o2.getDtaTabellen().pKey.key3.getContent())) {
					if (o1.getDtaTabellen().pKey.key4.getContent().equals(o2.getDtaTabellen().pKey.key4.getContent())) {
						if (o1.getDtaTabellen().pKey.key5.getContent().equals(o2.getDtaTabellen().pKey.key5.getContent())) {
							if (o1.getDtaTabellen().pKey.key6.getContent().equals(o2.getDtaTabellen().pKey.key6.getContent())) {
								if (o1.getDtaTabellen().pKey.manHH.haushalt.getContent().equals(o2.getDtaTabellen().pKey.manHH.haushalt.getContent())) {
									return 0;
								} else {
									return o1.getDtaTabellen().pKey.manHH.haushalt.getContent().compareTo(o2.getDtaTabellen().pKey.manHH.haushalt.getContent());
								}
							}
							else {
								return o1.getDtaTabellen().pKey.key6.getContent().compareTo(o2.getDtaTabellen().pKey.key6.getContent());
							}
						}
						else {
							return o1.getDtaTabellen().pKey.key5.getContent().compareTo(o2.getDtaTabellen().pKey.key5.getContent());
						}
					}
					else {
						return o1.getDtaTabellen().pKey.key4.getContent().compareTo(o2.getDtaTabellen().pKey.key4.getContent());
					}
				}
				else {
					return o1.getDtaTabellen().pKey.key3.getContent().compareTo(o2.getDtaTabellen().pKey.key3.getContent());
				}
			}
			else {
				return o1.getDtaTabellen().pKey.key2.getContent().compareTo(o2.getDtaTabellen().pKey.key2.getContent());
			}
		}
		else {
			return o1.getDtaTabellen().pKey.key1.getContent().compareTo(o2.getDtaTabellen().pKey.key1.getContent());
		}
	}

	/**
	 * Creates the shared instance on the first call. The method is synchronized on the class, so
	 * concurrent first calls create only one instance.
	 */
	public static synchronized TabellenViewDatenComparator getInstance(){
		if (instance == null) {
			instance = new TabellenViewDatenComparator();
		}
		return instance;
	}
}

/*
 * Orders the entries of a license tree, LizenzMandant, LizenzVersion and LizenzFeature, by mapping
 * each to a 1024-byte signature and comparing those. The owning Mandant's name goes at offset 0
 * and its Bezeichnung at offset 4, the version id at offset 104 and the feature id at 120, so
 * children follow their parent. Untouched bytes stay zero, which sorts below any digit, so a
 * Mandant precedes its versions and a version precedes its features.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

public class LizenzDialogComparator implements Comparator<Serializable> {

	private static LizenzDialogComparator instance;

	private LizenzDialogComparator() {
		super();
	}
	
	/**
	 * The two-digit format keeps ids ordered as text: 3 becomes "03" and sorts before "12".
	 */
	private static DecimalFormat df = new DecimalFormat("00");
	
	private String createSignature(Object o) {
		final byte[] result = new byte[1024];
		
		if (o instanceof LizenzMandant) {
			LizenzMandant m = (LizenzMandant) o;

			byte[] b1 = m.getName().getBytes();
			System.arraycopy(b1, 0, result, 0, b1.length);

			byte[] b2 = m.getBezeichnung().getBytes();
			System.arraycopy(b2, 0, result, 4, b2.length);
		} else if (o instanceof LizenzVersion) {
			LizenzVersion v = (LizenzVersion) o;

			byte[] b1 = v.getParent().getName().getBytes();
			System.arraycopy(b1, 0, result, 0, b1.length);

			byte[] b2 = v.getParent().getBezeichnung().getBytes();
			System.arraycopy(b2, 0, result, 4, b2.length);

			byte[] b3 = df.format(v.getId()).getBytes();
			System.arraycopy(b3, 0, result, 104, b3.length);
		} else if (o instanceof LizenzFeature) {
			LizenzFeature f = (LizenzFeature) o;

			byte[] b1 = f.getParent().getParent().getName().getBytes();
			System.arraycopy(b1, 0, result, 0, b1.length);

			byte[] b2 = f.getParent().getParent().getBezeichnung().getBytes();
			System.arraycopy(b2, 0, result, 4, b2.length);

			byte[] b3 = df.format(f.getParent().getId()).getBytes();
			System.arraycopy(b3, 0, result, 104, b3.length);

			byte[] b4 = df.format(f.getId()).getBytes();
			System.arraycopy(b4, 0, result, 120, b4.length);
		}
		
		// Any other type leaves every byte zero, so all such objects share one signature.
		return new String(result);
	}

	@Override
	public int compare(Serializable o1, Serializable o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		
		return createSignature(o1).compareTo(createSignature(o2));
	}

	/**
	 * getter
	 */
	synchronized public static LizenzDialogComparator getInstance() {
		if (instance == null) {
			instance = new LizenzDialogComparator();
		}
		return instance;
	}

}

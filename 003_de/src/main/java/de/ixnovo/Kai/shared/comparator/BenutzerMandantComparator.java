package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.User;

import java.util.Comparator;

/**
 * Sortiert nach {@link User}, erzeugt eine Signatur und vergleicht über die Signatur.<br>
 *
 */
public class BenutzerMandantComparator implements Comparator<User> {

	/**
	 * Instanz
	 */
	private static BenutzerMandantComparator instance;

	/**
	 * privater Konstruktor
	 */
	private BenutzerMandantComparator() {
		super();
	}

	/**
	 * Erzeugt aus einem Benutzer eine Signatur bestehend aus dem Mandanten (3 Zeichen) und der User-ID
	 *
	 * @param user der Benutzer
	 * @return die Signatur
	 */
	private String createSignature(User user) {
		StringBuilder sb = new StringBuilder();
		// The mandant is padded to a fixed width of 3, so the User-ID always starts at the same
		// column. For example, mandant "1" still takes three characters before its User-ID.
		sb.append(Methods.padRight(user.getMandant(), 3)).append(user.getUserid());
		return sb.toString();
	}
	
	@Override
	public int compare(User o1, User o2) {
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;

		// The whole order is a single string comparison: mandant first, then User-ID.
		return createSignature(o1).compareTo(createSignature(o2));
	}

	/**
	 * Getter
	 * 
	 * @return die Instanz
	 */
	synchronized public static BenutzerMandantComparator getInstance() {
		// Created lazily under the class lock, so all callers share one instance.
		if (instance == null) {
			instance = new BenutzerMandantComparator();
		}
		return instance;
	}
}

/*
 * Prints a user list: every user, the users of the selected mandant, or only the selected user,
 * each followed by a table of their own permissions. preparePrint loads all mandants and
 * Buchungskreise into sorted lookup maps, picks and sorts the users, builds the column header,
 * then calls druckBenutzer and printBerechtigung for each user. printBerechtigung reads manMap and
 * bucKrMap, so it only works after preparePrint has filled them. peZeile is reused for the header,
 * for each user row and for the spacer between users, so each use starts with initialize().
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.BenutzerComparator;
import de.ixnovo.Kai.shared.comparator.BenutzerMandantComparator;
import de.ixnovo.Kai.shared.comparator.PermissionComparator;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class LayoutBenutzerListe extends BaseLayoutDef<User>{
	private final Mandant selectedMandant;
	private Map<String, Mandant> manMap;
	private Map<String, Map<String, Buchungskreis>> bucKrMap;

	/**
	 * Column widths for permission rows; they add up to 2730, the same total as the user columns
	 * passed to the base class, so both tables span the same width.
	 */
	private int[] colBerech = {400, 100, 100,700,180, 1250};
	private B2PaperElement peBerechtigungZeile= new B2PaperElement(this, colBerech);

	public LayoutBenutzerListe(ServiceProvider serviceProvider, User user, Mandant selectedMandant, User selectedItem, ProgressListener listener) throws ServiceException {
		super(serviceProvider, user, null, selectedItem, false, false, listener, new int[]{ 400, 1000, 470, 480, 300, 80 });
		this.selectedMandant = selectedMandant;
	}

	@Override
	public int getOrientation() {
		return 0;
	}

	@Override
	public void preparePrint() throws Exception {
		if(listener != null) {
			listener.onProgress("Druckdaten laden", 0, 0);
		}

		// Mandants keyed by their code in sorted order; on a duplicate code the merge function
		// keeps the first one.
		manMap = serviceProvider.getMandantenService()
				.getAllMandanten(user, ManBuckrMode.ADMIN).stream()
				.collect(Collectors.toMap(k -> k.getMandant(), v -> v, (k, v) -> k, TreeMap::new));

		// Two-level lookup, mandant code then Buchungskreis code; a later Buchungskreis with the
		// same pair replaces the earlier one.
		bucKrMap = new TreeMap<>();
		for(Buchungskreis b : serviceProvider.getMandantenService().getAllBuchungskreise(user, ManBuckrMode.ADMIN)) {
			Map<String, Buchungskreis> buckrMap = bucKrMap.get(b.getMandant());
			if(buckrMap == null) {
				bucKrMap.put(b.getMandant(), buckrMap = new TreeMap<>());
			}
			buckrMap.put(b.getBuckr(), b);
		}

		List<User> userList;
		// A selected user wins over the mandant filter; otherwise the service list is sorted in
		// place, so it must be mutable.
		if(selectedItem == null) {
			if(selectedMandant == null) {
				userList = serviceProvider.getUserService().getAllUser(user);
				userList.sort(BenutzerMandantComparator.getInstance());
			} else {
				userList = serviceProvider.getUserService().getAllUserPerMandant(user, selectedMandant, false);
				userList.sort(BenutzerComparator.getInstance());
			}
		} else {
			userList = new ArrayList<>();
			userList.add(selectedItem);
		}

		// printTitle reads title when it builds the page head.
		title = "Benutzerliste";
		footerTitle="Liste über alle Benutzer";

		super.preparePrint();

		// Spaltenkopf
		peKopf.initialize();

		// The header row is built in peZeile, with a filled box between the "BOX" points of
		// columns 0 and 5, then copied into peKopf together with its height.
		peZeile.initialize();
		peZeile.down(30);
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 5, 1, 1, 1, 0);
		peZeile.down(40);
		peZeile.put(0, 1, 12, "Benutzer", 0, 0);
		peZeile.put(1, 1, 12, "Name", 0, 0);
		peZeile.put(2, 1, 12, "Rechte von", 0, 0);
		peZeile.put(3, 1, 12, "E-Mail", 0, 0);
		peZeile.put(4, 1, 12, "Letzte Anmeld.", 0, 0);
		peZeile.put(5, 1, 12, "Fehl.", 1, 0);
		peZeile.down(10);
		peZeile.fillBox("BOX");
		peZeile.down(45);

		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());

		// Zeilen
		int totalRecordCount = userList.size();
		int count = 0;
		for(User u : userList) {
			// Progress is reported every 100 users: at counts 0, 100 and 200 it shows 1, 101 and
			// 201 of the total.
			if(listener != null && (count % 100 == 0)) {
				listener.onProgress("Druckaufbereitung", count + 1, totalRecordCount);
			}
			count++;

			List<Permission> permList = new ArrayList<>();
			// Permissions are loaded only for users without a permission parent; for the others
			// the list stays empty, so no sub-header and no permission rows are printed.
			if(u.getPermissionparent() == null || u.getPermissionparent().isEmpty()) {
				permList.addAll(serviceProvider.getUserService()
						.getAllPermissions(user, u).stream().sorted(PermissionComparator.getInstance()).toList());
			}


			druckBenutzer(u, !permList.isEmpty());
			printBerechtigung(permList);

				peZeile.initialize();
				// The gap is 50 unless less room is left, e.g. usable height 2000, currentY 1900
				// and footer 40 give 2000-1900-40-30 = 30.
				peZeile.down(Math.min(50, getNutzHoehe() - peSeite.currentY - peFuss.getTomsHeight() - 30));
				printPe(peZeile);
		}

		// The last page is closed only if something was placed on it.
		if(peSeite.currentY > 0) {
			seiteEnde();
		}
	}

	@Override
	protected void printTitle() {
		StringBuilder sb = new StringBuilder();
		// The page head shows "Alle Mandanten" or "code - name", and the code part is dropped when
		// it is blank.
		if(selectedMandant == null) {
			sb.append("Alle Mandanten");
		} else {
			if(selectedMandant.getMandant() != null && !selectedMandant.getMandant().isBlank()) {
				sb.append(selectedMandant.getMandant()).append(" - ");
			}
			sb.append(selectedMandant.getBezeichnung());
		}

		peSeite.put(0, 1, 13, sb.toString(), 0);
		peSeite.put(0, 1, 17, title, 2);
		if(subtitle!=null){
			peSeite.newLine(1.2);
			peSeite.put(0, 1, 15, subtitle, 2);
			peSeite.newLine();
		}else{
			peSeite.newLine();
		}
	}

	public void druckBenutzer(User u, boolean hasPerm) throws Exception {
		// Each value is cut to the first line of its wrapped form, ending in "...", so every field
		// fits on a single line of its column.
		String name  = B2Utils.getWrappedString(u.getName(), col[1] - 10, getFont(13), "...")[0];
		String permfrom = B2Utils.getWrappedString(Optional.ofNullable(u.getPermissionparent()).orElse("").trim(), col[2], getFont(10), "...")[0];
		String email = B2Utils.getWrappedString(u.getEmail() == null ? "" : u.getEmail(), col[3], getFont(10), "...")[0];
		String lastlogin = B2Utils.getWrappedString(u.getLastlogindate() == null ? "" : Const.SDF_ddMMyyyyHHmmss.format(u.getLastlogindate()),col[4], getFont(10), "...")[0];
		String faultylogin = B2Utils.getWrappedString(""+u.getFaultylogin(),col[5], getFont(10), "...")[0];

		peLevel1Kopf.initialize();

		peLevel2Kopf.initialize();
		peZeile.initialize();
		// The mandant prefix is only needed when users of all mandants are listed together.
		if(selectedMandant == null && u.getMandant() != null && !u.getMandant().isEmpty()) {
			peZeile.put(0, 1, 13, u.getMandant() + "/" + u.getUserid(), 0, 0);
		} else {
			peZeile.put(0, 1, 13, u.getUserid(), 0, 0);
		}
		// A user id over 20 characters would run into the name column, so the other fields move to
		// the next line.
		if(u.getUserid().length() > 20) {
			peZeile.newLine();
		}
		peZeile.put(1, 1, 13, name, 0, 0);
		peZeile.put(2, 1, 10, permfrom, 0, 0);
		peZeile.put(3, 1, 10, email, 0, 0);
		peZeile.put(4, 1, 10, lastlogin, 0, 0);
		peZeile.put(5, 1, 10, faultylogin, 1, 0);

		peZeile.newLine();
		if(u.getGesperrt()){
			peZeile.put(0, 1, 10, "gesperrt", 0,0);
		}

		// peLevel2Kopf stays empty after initialize() unless the user has permissions.
		peLevel1Kopf.put(0, peZeile);
		peLevel1Kopf.down(peZeile.getTomsHeight());
		printPe(peLevel1Kopf);

		// Sub-header for the permission table, labels in columns 1 to 5 and a rule under them.
		if(hasPerm) {
			peBerechtigungZeile.initialize();
			peBerechtigungZeile.put(1, 1, 99, "Mandant", 0, 0);
			peBerechtigungZeile.put(2, 1, 99, "BucKr", 0, 0);
			peBerechtigungZeile.put(3, 1, 99, "Bezeichnung", 0, 0);
			peBerechtigungZeile.put(4, 1, 99, "Berechtigungen", 0, 0);
			peBerechtigungZeile.put(5, 1, 99, "Orgeinheiten", 0, 0);
			peBerechtigungZeile.newLine(0.2);
			peBerechtigungZeile.putHLine(1, 5, 2);
			peBerechtigungZeile.newLine(0.5);

			peLevel2Kopf.put(0, peBerechtigungZeile);
			printPe(peLevel2Kopf);
		}
	}

	private void printBerechtigung(List<Permission> permList) throws ServiceException {

		//Berechtigungen
		Mandant m = null;
		Buchungskreis b = null;

		// m and b hold the previous row's mandant and Buchungskreis and are looked up again only
		// when the codes change, which is cheap because the list is sorted.
		for(Permission p:permList) {

			if(m == null || !m.getMandant().equals(p.getMandant())) {
				b = null;
				if(p.getMandant() != null && !p.getMandant().isEmpty()) {
					// If the key is absent from manMap, m becomes null. In that case the
					// Buchungskreis lookup below is skipped and the row is not printed.
					m = manMap.get(p.getMandant());
				} else {
					// An empty mandant code stands for global permissions; its code "" is also
					// used for the Buchungskreis lookup.
					m = new Mandant();
					m.setMandant("");
					m.setBezeichnung("Globale Berechtigungen");
				}
			}

			// b is reset when the mandant changes, so a Buchungskreis is never carried over to
			// another mandant.
			if(b == null || !b.getMandant().equals(p.getMandant()) || !b.getBuckr().equals(p.getBuckr())) {
				Map<String, Buchungskreis> buckrMap = m != null ? bucKrMap.get(m.getMandant()) : null;
				if(buckrMap != null) {
					b = buckrMap.get(p.getBuckr());
				} else {
					b = null;
				}
			}

			peBerechtigungZeile.initialize();
			if(m != null || b != null) {
				// Without a matching Buchungskreis, for example a mandant-level permission, the
				// row shows only the mandant code and its name.
				if(m != null && b == null) {
					peBerechtigungZeile.put(1, 1, 99, m.getMandant(), 0, 0);
					peBerechtigungZeile.put(3, 1, 99, m.getBezeichnung(), 0, 0);
				} else if(m != null && b != null) {
					peBerechtigungZeile.put(1, 1, 99, m.getMandant(), 0, 0);
					peBerechtigungZeile.put(2, 1, 99, b.getBuckr(), 0, 0);
					peBerechtigungZeile.put(3, 1, 99, b.getBezeichnung(), 0, 0);
				}

				// The admin flag is added only when the permission has no Buchungskreis code.
				String profil = "" + p.getP_online() + p.getP_offline() + p.getP_anl() + p.getP_config() + ((p.getBuckr() == null || p.getBuckr().isEmpty()) ? p.getP_admin() : "");
				peBerechtigungZeile.put(4, 1, 99, profil, 0, 0);

				StringBuilder sb = new StringBuilder();
				// oeList and beList are read in parallel, so beList needs at least as many
				// entries; entries with an empty OE are skipped even if a BE is set.
				for(int i = 0; i < p.getOeList().length; i++) {
					String oe = p.getOeList()[i];
					if(oe==null) oe="";
					String be = p.getBeList()[i];
					if(be==null) be="";
					if(!"".equals(oe)) {
						sb.append(oe);
						if(!"".equals(be)) {
							sb.append("-").append(be);
						}
						sb.append(" | ");
					}
				}

				if(sb.length() > 0) {
					// For oe {"10","","20"} and be {"A","B",""} sb is "10-A | 20 | "; cutting 3
					// characters wraps "10-A | 20", and each wrapped line goes 24 units below the
					// one before.
					String[] sbArray = B2Utils.getWrappedString(sb.substring(0, sb.length() - 3), colBerech[5], getFont(99));
					if(sbArray.length > 1) {
						for(int i = 0; i < sbArray.length; i++) {
							peBerechtigungZeile.put(5, 1, 99, sbArray[i], 0, 0);
							if(i<sbArray.length-1) {
								peBerechtigungZeile.down(24);
							}
						}
					} else {
						// Here only 2 characters are cut, so the same example prints "10-A | 20 "
						// with its trailing space.
						peBerechtigungZeile.put(5, 1, 99, sb.substring(0, sb.length() - 2), 0, 0);
					}
				}

				// Adds the last line's height so the next row starts below it.
				peBerechtigungZeile.down(24);
				printPe(peBerechtigungZeile);
			}

		}
	}

}

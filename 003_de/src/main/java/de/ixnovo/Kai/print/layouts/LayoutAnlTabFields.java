/*
 * Builds a printed list of the field definitions of one tableau (AnlTab). preparePrint loads the
 * definitions from the tableau service and builds a lookup from mode codes to labels. It then lays
 * out a header block with the tableau's data and the column headings into peKopf, and calls
 * drucken once per definition. drucken fills the shared peZeile element with one definition's rows
 * and hands it to printPe. modesAndRefs has to be filled by preparePrint before drucken prints a
 * mode.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ApplMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.jdom2.Element;

public class LayoutAnlTabFields extends BaseLayoutDef<AnlTab> {
	/**
	 * Maps a mode code to the label printed after it in the Modus column; rebuilt on every
	 * preparePrint.
	 */
	private Map<String, String> modesAndRefs;

	public LayoutAnlTabFields(ServiceProvider serviceProvider, User user, Buchungskreis buckr,
							  AnlTab selectedItem, ProgressListener listener) throws ServiceException {
		super(serviceProvider, user, buckr, selectedItem, false, false, listener,
				new int[]{250, 750, 350, 300, 200});
	}

	@Override
	public void preparePrint() throws Exception {
		if (listener != null) {
			listener.onProgress("Druckdaten laden", 0, 0);
		}

		title = "Tableau Felddefinition";
		footerTitle = "Liste über Tableau Felddefinitionen";

		super.preparePrint();

		List<AnlTabFeldDef> atfdList = serviceProvider.getAnlagenTableauService().getAnlTabFeldDefs(user,
				buckr, selectedItem, "//feld", true);

		// The four fixed codes go in first; later puts with the same key overwrite, so entries
		// from atfdList win over XML entries of the same name.
		modesAndRefs = new TreeMap<>();
		modesAndRefs.put("A", "unsichtbar");
		modesAndRefs.put("B", "nur anzeigen");
		modesAndRefs.put("C", "änderbar");
		modesAndRefs.put("D", "Pflichteingabe");
		List<Element> elementList = XML.getResultList(selectedItem.getApplid(), selectedItem.getApplmode().toString(),
				"//feld");
		// Only fields whose name starts with Z and that are one-character text fields are added,
		// with name as code and bezeichnung as label; a null list skips this step.
		if (elementList != null)
			for (Element element: elementList) {
				String name = element.getAttributeValue("name");
				if (name.startsWith("Z")) {
					Element defElement = element.getChild("definition");
					if (defElement.getChildText("datatyp").equals("Text") && defElement.getChildText("len").equals("1")) {
						modesAndRefs.put(name, element.getChildText("bezeichnung"));
					}
				}
			}
		for (AnlTabFeldDef atfd: atfdList) {
			if (atfd.getFieldname().startsWith("Z") && atfd.getDatatyp().equals("Text") && atfd.getLen().intValue() == 1) {
				modesAndRefs.put(atfd.getFieldname(), atfd.getBezeichnung());
			}
		}

		// Header block: a boxed line with the tableau's name, description, application ID and
		// mode, then the column headings and a rule, assembled in peZeile and placed into peKopf.
		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX", 0, 1, 1, 0, 0);
		peZeile.setVPoint("BOX", 4, 1, 1, 1, 0);
		peZeile.down(40);
		peZeile.put(0, 1, 12, selectedItem.getTabname(), 0, 0);
		peZeile.put(1, 1, 12, selectedItem.getBezeichnung(), 0, 0);
		peZeile.put(2, 1, 12, "Appl.-ID: " + selectedItem.getApplid(), 0, 0);
		peZeile.put(3, 1, 12, "Art: " + selectedItem.getApplmode(), 0, 0);
		peZeile.down(10);
		peZeile.fillBox("BOX");

		peZeile.down(45);
		peZeile.put(0, 1, 12, "Name", 0, 0);
		peZeile.put(1, 1, 12, "Bezeichnung", 0, 0);
		peZeile.put(2, 1, 12, "Definition", 0, 0);
		// The Modus heading appears only for Dialog applications, matching drucken, which prints a
		// mode only in that case.
		if (selectedItem.getApplmode() == ApplMode.Dialog) {
			peZeile.put(3, 1, 12, "Modus", 0, 0);
		}
		peZeile.down(20);

		peZeile.putHLine(0, 5, 2);
		peZeile.newLine();
		peKopf.put(0, peZeile);
		peKopf.down(peZeile.getTomsHeight());



		int totalRecordCount = atfdList.size();
		int count = 0;

		// Progress fires when count is 0, 100, 200 before the increment, so 1, 101, 201 are
		// reported; without a listener count is never advanced.
		for (AnlTabFeldDef atfd : atfdList) {
			if (listener != null && count++ % 100 == 0)
				listener.onProgress("Druckaufbereitung", count, totalRecordCount);

			drucken(atfd);
		}

		// Closes the last page only if something was placed on it.
		if (peSeite.currentY > 0)
			seiteEnde();
	}

	public void drucken(AnlTabFeldDef atfd) {
		peZeile.initialize();
		peZeile.put(0, 1, 13, atfd.getFieldname(), 0, 0);

		// Datatype plus size: Zahlen with len 10 and scale 2 gives "Zahlen 10 2", Datum adds the
		// date format, other types show only their name.
		StringBuilder sb = new StringBuilder();
		sb.append(atfd.getDatatyp());
		if (atfd.getDatatyp().equals("Datum"))
			sb.append(" " + atfd.getDateformat());
		else if (atfd.getDatatyp().equals("Text") || atfd.getDatatyp().equals("Schlüssel"))
			sb.append(" " + atfd.getLen());
		else if (atfd.getDatatyp().equals("Zahlen")) {
			sb.append(" " + atfd.getLen());
			sb.append(" " + atfd.getScale());
		}
		peZeile.put(2, 1, 12, sb.toString().trim(), 0, 0);

		// Prints code and label, e.g. "C - änderbar"; a code with no map entry prints with null as
		// its label.
		if (selectedItem.getApplmode() == ApplMode.Dialog)
			if (!Optional.ofNullable(atfd.getModus()).orElse("").isBlank())
				peZeile.put(3, 1, 12, atfd.getModus() + " - " +  modesAndRefs.get(atfd.getModus()), 0, 0);

		// The description wraps to col[1] in font 13, one line every 40 units down; the position
		// then returns to y so the category starts relative to the row's top.
		int y = peZeile.currentY;
		String[] zeilen = B2Utils.getWrappedString(atfd.getBezeichnung(), col[1], getFont(13));
		for (String zeile : zeilen) {
			peZeile.put(1, 1, 13, zeile, 0, 0);
			peZeile.down(40);
		}
		peZeile.setPosition(y);

		peZeile.newLine();
		peZeile.put(0, 1, 12, atfd.getKategorie(), 0, 0);
		peZeile.setPosition(Math.max(peZeile.currentY, y));
        // split with limit -1 keeps trailing empty strings, so "a\n" yields two lines, the second
        // one empty.
        if (atfd.getKategorie().equals("Formel") || atfd.getKategorie().equals("Werte2")) {
			String value = atfd.getFormel();
			if (value != null) {
                String[] values = value.split("\n", -1);
                int maxLen = B2Convert.sum(col, 1, 3);
                // A one-line formula that fits maxLen takes a single cell; otherwise each line is
                // wrapped on its own, and an empty wrap result is kept as "\n" so a blank line
                // still takes a row.
                if (values.length <= 1 && B2Utils.getStringExtent(value, getFont(12)) <= maxLen)
                	peZeile.put(1, 1, 12, value, 0, 0);
                else {
                	List<String> valueList = new ArrayList<>();
                	for (String actValue: values) {
                		String[] ts = B2Utils.getWrappedString2(actValue, maxLen, getFont(12));
                		if (ts.length == 0)
                			valueList.add("\n");
                		else
                			valueList.addAll(Arrays.asList(ts));
					}
                	String[] ts = valueList.toArray(new String[0]);
                	if (ts.length > 1) {
						for (int iws = 0; iws < ts.length; iws++) {
							peZeile.put(1, 3, 12, ts[iws].trim(), 0, 0);
							if (iws < ts.length - 1)
								peZeile.newLine();
						}
					} else {
						// A single piece that still did not fit is cut up: ts[0] is printed and
						// its length removed from value until nothing is left; the loop ends only
						// because each ts[0] takes at least one character.
						ts = B2Utils.getWrappedString(value, maxLen, getFont(12), "");
						while (value.length() > 0) {
							peZeile.put(1, 3, 12, ts[0], 0, 0);
							peZeile.newLine();
							value = value.substring(ts[0].length());
							if (value.length() > 0)
								ts = B2Utils.getWrappedString(value, maxLen, getFont(12), "");
						}
					}
				}
			}
		}

		peZeile.newLine();
		// Each remark line is wrapped to maxLen; newLine follows every piece except the last piece
		// of the last line, and the closing newLine separates the remark from the next record.
		if (!Optional.ofNullable(atfd.getBemerkung()).orElse("").isBlank()) {
			peZeile.put(0, 1, 12, "Bemerkung", 0, 0);
			int maxLen = B2Convert.sum(col, 1, 3);
			zeilen = atfd.getBemerkung().split("\n", -1);
			for (int j = 0; j < zeilen.length; j++) {
				String[] bemerkung = B2Utils.getWrappedString2(zeilen[j], maxLen, getFont(12));
				for (int i = 0; i < bemerkung.length; i++) {
					peZeile.put(1, 3, 12, bemerkung[i].trim(), 0, 0);
					if (i < bemerkung.length - 1 || j < zeilen.length - 1)
						peZeile.newLine();
				}
			}
			peZeile.newLine();
		}

		peZeile.down(20);
		printPe(peZeile);
	}
}

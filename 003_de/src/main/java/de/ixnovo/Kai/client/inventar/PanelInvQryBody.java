/*
 * Fills the scrolling result area from contextInvQry.result. For each record it stacks a name line
 * and a type/location line. After those it may add a highlighted description line, a foreign-key
 * line and, for opened records, one line per visible free field grouped under rubric captions. A
 * running row counter places each panel and then sets the scroll height. All lines of one record
 * share one shading value and one click action.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.border.LineBorder;

class PanelInvQryBody extends B2CustScrollPanel {
	static int[] myColumns = {1};
	static int[] myRows = {100};

	/**
	 * Konstruktor
	 * 
	 * @param rows
	 * @param co
	 * @throws Exception 
	 */
	public PanelInvQryBody(int xins, int yins, int ww, int wh, int rows, B2DialogContext co) throws Exception {
		super(xins, yins, ww, wh, myRows, myColumns, rows, 1, co);
		ContextInvQry contextInvQry = (ContextInvQry) co;

		int i = 0;

		// alternate starts true and is flipped inside the first registration, so the first record
		// is shaded false and the next one true. The record's later lines reuse this value.
		boolean alternate = true;
		for (DtaInv inv : contextInvQry.result.keySet()) {

			// Bezeichnungszeile
			boolean more = contextInvQry.detailLines.contains(inv);
			String action = "GOGO;GO";
			String componentNameKey = "{" + inv.pKey.nummer.getContent().trim() + "}";
			this.registerItem("pnlInvQryBezeichnungZeile" + componentNameKey, new PanelInvQryBezeichnungZeile(0, i, 1, 3, inv, alternate = !alternate, more, componentNameKey, contextInvQry)).defineAction(action);
			i += 3;

			// Typ/Standort
			this.registerItem(new PanelInvQryTypStandortZeile(0, i, 1, 3, inv, alternate, componentNameKey, contextInvQry)).defineAction(action);
			i += 3;

			// Beschreibung
			if (contextInvQry.contextSelect.chkSucheBesch.isTrue() && !contextInvQry.contextSelect.invbesch.isContentEmpty()) {
				// '%' dient als Platzhalter und wird zu ".*"
				String suchText = contextInvQry.contextSelect.invbesch.toString().trim().replaceAll("[^a-zA-Z_0-9äöüÄÖÜß%]", ".").replaceAll("%", ".*");

				Pattern pattern = Pattern.compile(suchText, Pattern.CASE_INSENSITIVE);
				String orig = inv.data.beschreib.toString().trim();
				String[] s = orig.split("\n", -1);
				for (int j = 0; j < s.length; j++) {
					componentNameKey = "{" + inv.pKey.nummer.getContent().trim() + "-" + j + "}";
					Matcher m = pattern.matcher(s[j]);
					// Only the first line with a match is shown, with the match in bold. The three
					// parts are escaped separately, so the inserted tags are the only markup.
					if (m.find()) {
						String s1 = escapeHtml(s[j].substring(0, m.start()));
						String s2 = escapeHtml(s[j].substring(m.start(), m.end()));
						String s3 = escapeHtml(s[j].substring(m.end()));

						String ss = "<html><body><nobr>" + s1 + "<b>" + s2 + "</b>" + s3 + "</nobr></body></html>";
						this.registerItem("pnlInvQryBeschreibungZeile" + componentNameKey, new PanelInvQryBeschreibungZeile(0, i, 1, 3, inv, ss, alternate, componentNameKey, contextInvQry)).defineAction(action);
						i += 3;
						// nur die erste Zeile anzeigen
						break;
					}
				}
			}

			// Fremdschlüsselzeile
			if (!inv.data.fremdschluessel.isContentEmpty()) {
				this.registerItem("pnlInvQryFremdschluesselZeile" + componentNameKey, new PanelInvQryFremdschluesselZeile(0, i, 1, 3, inv, alternate, more, componentNameKey, contextInvQry)).defineAction(action);
				i += 3;
			}

			// freie Felder nach Rubriken
			if (more && contextInvQry.openLines.contains(inv)) {
				DialogController dc = DialogController.getInstance();
				Map<String, Boolean> rubrikSichtbarList = new HashMap<String, Boolean>();
				String rubrikBezeichnung = "";
				Map<String, FreeItem> fiMap = contextInvQry.result.get(inv);

				// fiMap2 starts from the record's cached free items and is then overlaid by name
				// with the result's items. This merged set is what the visibility formulas
				// evaluate.
				Map<String, FreeItem> fiMap2 = FidMethods.getFreeItems(dc.cacheManager, inv, null);
				for (FreeItem fi : fiMap.values()) {
					fiMap2.put(fi.getName(), fi);
				}
				for (Map.Entry<String, FreeItem> entry : fiMap.entrySet()) {
					String key = entry.getKey();
					FreeItem fi = entry.getValue();
					componentNameKey = "{" + inv.pKey.nummer.getContent().trim() + "-" + key.trim() + "}";
					String txtRubrikBezeichnung = "";
					DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(inv.pKey.manHH, fi.getRubrik()));
					// Visibility is computed once per household and rubric within this record,
					// then reused.
					Boolean rubrikSichtbar = rubrikSichtbarList.get(dtaRubrik.pKey.manHH.haushalt.toString() + dtaRubrik.pKey.rubrik.toString());
					if (rubrikSichtbar == null) {
						rubrikSichtbar = Methods.isRubrikSichtbar2(new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), inv), dtaRubrik, fiMap2);
						rubrikSichtbarList.put(dtaRubrik.pKey.manHH.haushalt.toString() + dtaRubrik.pKey.rubrik.toString(), rubrikSichtbar);
					}
					if (rubrikSichtbar) {
						// The rubric caption goes only to the first visible field of a run with
						// the same caption; the following fields get an empty caption.
						if (!rubrikBezeichnung.equals(dtaRubrik.data.bezeichnung.toString())) {
							rubrikBezeichnung = dtaRubrik.data.bezeichnung.toString();
							txtRubrikBezeichnung = rubrikBezeichnung;
						}

						if (action != null) {
							this.registerItem("pnlInvQryFreeLine" + key, new PanelInvQryFreeLine(0, i, 1, 4, inv, fi, txtRubrikBezeichnung, alternate, componentNameKey, contextInvQry)).defineAction(action);
						} else {
							this.registerItem("pnlInvQryFreeLine" + key, new PanelInvQryFreeLine(0, i, 1, 4, inv, fi, txtRubrikBezeichnung, alternate, componentNameKey, contextInvQry));
						}
						i += 3;
					}
				}
				i++;
			}

		}

		// Menge nicht genügend gefüllt, dann auf Standardwert vergrößern
		super.setRows(Math.max(i, rows));

		// Arbeitsbereich ein wenig umrahmen
		this.setBorder(new LineBorder(Color.darkGray));
		
		this.setContextID("PanelInvQry_SCROL_multiMark");
		contextInvQry.markContextID = childrenContextID;
	}

	// Text für die Anzeige in HTML-Labels maskieren
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}

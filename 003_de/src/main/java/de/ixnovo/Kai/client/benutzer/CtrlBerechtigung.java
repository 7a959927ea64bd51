/*
 * Drives a dialog for adding, changing, deleting or showing one Permission of a user.
 * onInitContext seeds a ContextBerechtigung from the calling ContextBenutzer: a working copy of
 * the permission, the Mandant and Buchungskreis maps, the user's other permissions, and the
 * initial Mandant and Buchungskreis selection. The UI then reads and writes the five permission
 * levels by index 0–4, using the text tables built from Const.PERMTEXT. Selection handlers keep
 * editValue's mandant and buckr in step with the combo boxes. insert and update validate before
 * closing the dialog by popping its context.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.spring.PojoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Component;

/**
 * Controller für die Berechtigungen
 */
@Component
public class CtrlBerechtigung extends SubCtrl {

	public CtrlBerechtigung() {
		super(ContextBerechtigung.class);
	}

	/**
	 * 1.Schritt: Context initialisieren
	 */
	@Override
	public void onInitContext(B2Action opeCod, B2DialogContext ctx) throws Throwable {
		if (ctx instanceof ContextBerechtigung) {
			ContextBerechtigung ctxB = (ContextBerechtigung) ctx;

			// The fields are seeded only when the dialog is opened from a ContextBenutzer;
			// otherwise only mode, caption and text tables are set below.
			if (opeCod.getContext() instanceof ContextBenutzer) {
				ContextBenutzer ctxBe = (ContextBenutzer) opeCod.getContext();
				ctxB.isGlobal = ctxBe.isGlobal;
				if (ctxBe.selectedValue instanceof Permission) {
					// The dialog edits a clone, so the user's selected row is not changed while
					// editing. For "!insertPerm" the Buchungskreis is cleared so a new one is
					// chosen from the copied values.
					ctxB.editValue = PojoHelper.createPojoClone(ctxBe.selectedValue);
					if (opeCod.getActionCode().equals("!insertPerm")) {
						ctxB.editValue.setBuckr(null);
					}
				} else {
					ctxB.editValue = new Permission();
					ctxB.editValue.setMandant(ctxBe.editValue.getMandant());
				}
				ctxB.mandant = ctxBe.mandant;
				ctxB.manMap = ctxBe.manMap;
				ctxB.bucKrMap = ctxBe.bucKrMap;
				ctxB.permList = new ArrayList<>();
				ctxB.permList.addAll(ctxBe.model.rowValues());

				// initiales selektieres Mandant und BuKr
				ctxB.selectedMandant = ctxBe.manMap.get(ctxB.editValue.getMandant());
				// The Mandant falls back to the first entry of manMap when editValue's mandant is
				// not a key there.
				if (ctxB.selectedMandant == null && !ctxBe.manMap.isEmpty())
					ctxB.selectedMandant = ctxBe.manMap.values().iterator().next();

				// Without a Buchungskreis, the first Buchungskreis of the selected Mandant is
				// taken. If that Mandant has none, the first Mandant in manMap with a non-empty
				// map is selected together with its first Buchungskreis. If no Mandant has one,
				// selectedBuckr stays unset.
				if (ctxB.editValue.getBuckr() == null) {
					Map<String, Buchungskreis> bucKrMap = ctxBe.bucKrMap.get(ctxB.selectedMandant.getMandant());
					if (bucKrMap == null || bucKrMap.isEmpty()) {
						for (Mandant mandant : ctxBe.manMap.values()) {
							bucKrMap = ctxBe.bucKrMap.get(mandant.getMandant());
							if (bucKrMap != null && !bucKrMap.isEmpty()) {
								ctxB.selectedMandant = mandant;
								ctxB.selectedBuckr = bucKrMap.values().iterator().next();
								break;
							}
						}
					} else {
						ctxB.selectedBuckr = bucKrMap.values().iterator().next();
					}
				} else {
					// An existing Buchungskreis is looked up in origBuckrMap rather than bucKrMap.
					ctxB.selectedBuckr = ctxBe.origBuckrMap.get(ctxB.selectedMandant.getMandant())
							.get(ctxB.editValue.getBuckr());
				}
			}

			// Dialog-Attribute initialisieren
			initDialog(opeCod, ctxB);

			// Auswahl und Buttons initialisieren
			if (opeCod.getActionCode().equals("!insertPerm")) {
				// An insert runs the same chain as a user choosing a Mandant, so editValue gets
				// the selected Mandant and its first Buchungskreis before the buttons are set.
				selectedMandantChanged(ctxB);
			} else {
				initButtons(ctxB);
			}
		}
	}

	/**
	 * Titel und Dialog-Modus setzen
	 *
	 * @param opeCod
	 * @param ctx
	 */
	private void initDialog(B2Action opeCod, ContextBerechtigung ctx) {
		if (opeCod.getActionCode().equals("!insertPerm")) {
			ctx.setModeInsert();
			ctx.setCaption("Berechtigung hinzufügen");
		} else if (opeCod.getActionCode().equals("!updatePerm")) {
			ctx.setModeUpdate();
			ctx.setCaption("Berechtigung ändern");
		} else if (opeCod.getActionCode().equals("!deletePerm")) {
			ctx.setModeDelete();
			ctx.setCaption("Berechtigung löschen");
		} else {
			ctx.setModeShow();
			ctx.setCaption("Berechtigung anzeigen");
		}

		// Builds one table per permission index i, mapping the level as a decimal string ("0",
		// "1", …) to Const.PERMTEXT[i][j]. These keys match the strings returned by
		// getBerechtigungsAttribut.
		ctx.berechtigungsAttribute = new TreeMap<>();
		for (int i = 0; i < Const.PERMTEXT.length; i++) {
			Map<String, String> bs = new TreeMap<>();
			ctx.berechtigungsAttribute.put(i, bs);
			for (int j = 0; j < Const.PERMTEXT[i].length; j++)
				bs.put(j + "", Const.PERMTEXT[i][j]);
		}
	}

	/**
	 * Status der Buttons und Auswahllisten aktualisieren
	 *
	 * @param ctx Context
	 */
	private void initButtons(ContextBerechtigung ctx) {
		// The Buchungskreis box is enabled only for a non-empty Mandant code. checkAdmin treats an
		// empty code as the global level.
		ctx.isCbxBuckrEnabled = !ctx.selectedMandant.getMandant().isEmpty();
	}

	/**
	 * Prüfung der Orgeinheiten und Ursprungseinheiten
	 *
	 * @throws ServiceValidationException Fehlermeldung
	 */
	private void checkOrgEinheiten(ContextBerechtigung ctx) throws ServiceValidationException {
		List<String> errorFields = new ArrayList<>();
		int idx = 0;
		String[] be = ctx.editValue.getBeList();
		// Slots are paired by position: a blank oe with a filled be at the same index flags both
		// fields, using the one-based index formatted by Const.DF_00. All bad pairs are collected
		// before one exception is thrown.
		for (String oe : ctx.editValue.getOeList()) {
			if ((oe == null || oe.trim().isEmpty()) && be[idx] != null && !be[idx].trim().isEmpty()) {
				errorFields.add("oe" + Const.DF_00.format(idx + 1));
				errorFields.add("be" + Const.DF_00.format(idx + 1));
			}
			idx++;
		}
		if (!errorFields.isEmpty())
			throw new ServiceValidationException(getLabelOrgeinheit(ctx) + " erforderlich.",
					errorFields.toArray(new String[0]));
	}

	/**
	 * Prüfung des global-admin-Berecht.
	 *
	 * @throws ServiceValidationException Fehlermeldung
	 */
	private void checkAdmin(ContextBerechtigung ctx) throws ServiceValidationException {
		// Only permissions without a Buchungskreis, at Mandant or global level, take part in the
		// admin rule.
		if (!ctx.editValue.getBuckr().isEmpty())
			return;

		Integer globalAdmin = null;
		Integer mandantAdmin = null;
		// For a Mandant-level entry, its own p_admin is compared with the first global entry
		// (empty mandant) in permList.
		if (!ctx.editValue.getMandant().isEmpty()) {
			mandantAdmin = ctx.editValue.getP_admin();
			for (Permission perm : ctx.permList)
				if (perm.getMandant().isEmpty()) {
					globalAdmin = perm.getP_admin();
					break;
				}
		} else {
			// For the global entry, its own p_admin is compared with the highest p_admin among
			// Mandant-level entries. Example: global 2 with Mandant entries 1 and 3 gives maximum
			// 3, so 2 > 3 is false and the entry passes.
			globalAdmin = ctx.editValue.getP_admin();
			for (Permission perm : ctx.permList) {
				if (!perm.getMandant().isEmpty() && perm.getBuckr().isEmpty()) {
					if (mandantAdmin == null || perm.getP_admin() > mandantAdmin)
						mandantAdmin = perm.getP_admin();
				}
			}
		}

		// Rejects when the global admin value exceeds the Mandant one, e.g. global 2 against
		// Mandant 1; the error is attached to field "p_admin".
		if (globalAdmin != null && mandantAdmin != null && globalAdmin > mandantAdmin) {
			throw new ServiceValidationException(
					"Einschränkung der Admin-Berechtigung bei einem Mandanten ist nicht zulässig.",
					getBerechtigungsName(4));
		}
	}

	/**
	 * Liste der Buchungskreise zurückgeben
	 *
	 * @param ctx Context
	 * @return Buchungkreisliste
	 */
	public List<Buchungskreis> getBuckrList(ContextBerechtigung ctx) {
		if (ctx.selectedMandant == null)
			return new ArrayList<>();
		// Returns a new list of the selected Mandant's Buchungskreise, in the map's order.
		return new ArrayList<>(ctx.bucKrMap.get(ctx.selectedMandant.getMandant()).values());
	}

	/**
	 * Name des Berechtigungsattributs zurückgeben
	 *
	 * @param idx Index
	 * @return Name
	 */
	public String getBerechtigungsName(Integer idx) {
		// Maps the index to the Permission field name. checkAdmin uses index 4 as its error field.
		if (idx == 0)
			return "p_online";
		if (idx == 1)
			return "p_offline";
		if (idx == 2)
			return "p_anl";
		if (idx == 3)
			return "p_config";
		if (idx == 4)
			return "p_admin";
		return "?";
	}

	/**
	 * Anzahl der Berechtigungsattribute
	 * Je nach Auswahl des Buchungskreises unterschiedlich
	 *
	 * @param ctx Context
	 * @return Anzahl
	 */
	public Integer getBerechtigungsCount(ContextBerechtigung ctx) {
		// An empty Buchungskreis code means Mandant or global level, where Administration (index
		// 4) is offered. Otherwise only indices 0–3 are counted.
		return ctx.selectedBuckr.getBuckr().isEmpty() ? 5 : 4;
	}

	/**
	 * Liefert den Beschriftungstext für ein Berechtigungsattribut
	 *
	 * @param idx index
	 * @return Labeltext
	 */
	public String getBerechtigungsLabel(Integer idx) {
		if (idx == 0)
			return "Online";
		if (idx == 1)
			return "Offline";
		if (idx == 2)
			return "Anlagenbuch";
		if (idx == 3)
			return "Konfiguration";
		if (idx == 4)
			return "Administration";
		return "?";
	}

	/**
	 * Liste mit den Berechtigungen für das angegebene Attribut
	 *
	 * @param idx Index
	 * @return Liste
	 */
	public Map<String, String> getBerechtigungsAttribute(ContextBerechtigung ctx, Integer idx) {
		return ctx.berechtigungsAttribute.get(idx);
	}

	/**
	 * setter für Berechtigungsattribute
	 *
	 * @param idx   Index
	 * @param value Wert
	 */
	public void setBerechtigungsAttribut(ContextBerechtigung ctx, Integer idx, String value) {
		// The value must be a decimal string, because Integer.valueOf is used. An index outside
		// 0–4 leaves editValue unchanged.
		if (idx == 0)
			ctx.editValue.setP_online(Integer.valueOf(value));
		else if (idx == 1)
			ctx.editValue.setP_offline(Integer.valueOf(value));
		else if (idx == 2)
			ctx.editValue.setP_anl(Integer.valueOf(value));
		else if (idx == 3)
			ctx.editValue.setP_config(Integer.valueOf(value));
		else if (idx == 4)
			ctx.editValue.setP_admin(Integer.valueOf(value));
	}

	/**
	 * getter für Berechtigungsattribute
	 *
	 * @param idx   Index
	 * @return Wert
	 */
	public String getBerechtigungsAttribut(ContextBerechtigung ctx, Integer idx) {
		// An unset level reads as "0". An index outside 0–4 gives null.
		if (idx == 0)
			return ctx.editValue.getP_online() == null ? "" + 0 : ctx.editValue.getP_online() + "";
		if (idx == 1)
			return ctx.editValue.getP_offline() == null ? "" + 0 : ctx.editValue.getP_offline() + "";
		if (idx == 2)
			return ctx.editValue.getP_anl() == null ? "" + 0 : ctx.editValue.getP_anl() + "";
		if (idx == 3)
			return ctx.editValue.getP_config() == null ? "" + 0 : ctx.editValue.getP_config() + "";
		if (idx == 4)
			return ctx.editValue.getP_admin() == null ? "" + 0 : ctx.editValue.getP_admin() + "";
		return null;
	}

	/**
	 * getter für den Berechtigungstext
	 *
	 * @param idx   Index
	 * @return text
	 */
	public String getBerechtigungsText(ContextBerechtigung ctx, Integer idx) {
		// Translates the stored level through the index's table. Example: p_anl = 2 gives "2",
		// which yields PERMTEXT[2][2]. A level without an entry in that table gives null.
		String bsidx = getBerechtigungsAttribut(ctx, idx);
		if (bsidx != null) {
			Map<String, String> bs = ctx.berechtigungsAttribute.get(idx);
			if (bs != null)
				return bs.get(bsidx);
		}
		return null;
	}

	/**
	 * Kontext: lblOrgeinheit
	 *
	 * @return
	 */
	public String getLabelOrgeinheit(ContextBerechtigung ctx) {
		// Falls back to the generic label when no Buchungskreis is selected or it carries no label
		// text.
		String result = ctx.selectedBuckr == null ? null : ctx.selectedBuckr.getBezeichnungorgeinheit();
		if (result == null || result.isEmpty())
			result = "Org.-Einheit";
		return result;
	}

	/**
	 * Kontext: lblBereich
	 *
	 * @return
	 */
	public String getLabelBereich(ContextBerechtigung ctx) {
		String result = ctx.selectedBuckr == null ? null : ctx.selectedBuckr.getBezeichnungbereich();
		if (result == null || result.isEmpty())
			result = "U.-Einheit";
		return result;
	}

	// Kontextaktionen

	/**
	 * Kontext: cbxMandant "selectedItemChanged"
	 */
	public void selectedMandantChanged(ContextBerechtigung ctx) {
		// Order matters: the Mandant is written first, then the first Buchungskreis of that
		// Mandant is selected, then selectedBuckrChanged copies it into editValue and refreshes
		// the buttons.
		ctx.editValue.setMandant(ctx.selectedMandant.getMandant());
		List<Buchungskreis> buckrList = getBuckrList(ctx);
		ctx.selectedBuckr = buckrList.isEmpty() ? null : buckrList.get(0);
		selectedBuckrChanged(ctx);
	}

	/**
	 * Kontext: cbxOrgeinheit "selectedItemChanged"
	 */
	public void selectedBuckrChanged(ContextBerechtigung ctx) {
		// Clearing the selection also clears editValue's buckr, so it never keeps a code from
		// another Mandant.
		if (ctx.selectedBuckr != null)
			ctx.editValue.setBuckr(ctx.selectedBuckr.getBuckr());
		else
			ctx.editValue.setBuckr(null);
		initButtons(ctx);
	}

	/**
	 * Kontext: INSERT_PERM
	 *
	 * @throws ServiceValidationException Fehlermeldung
	 */
	public void insert(ContextBerechtigung ctx) throws ServiceValidationException {
		// Both checks run before popContext. A ServiceValidationException leaves the dialog open
		// with the flagged fields.
		checkOrgEinheiten(ctx);
		checkAdmin(ctx);
		ctx.getWindow().popContext();
	}

	/**
	 * Kontext: UPDATE_PERM
	 *
	 * @throws ServiceValidationException Fehlermeldung
	 */
	public void update(ContextBerechtigung ctx) throws ServiceValidationException {
		checkOrgEinheiten(ctx);
		checkAdmin(ctx);
		ctx.getWindow().popContext();
	}

	/**
	 * Kontext: DELETE_PERM
	 */
	public void delete(ContextBerechtigung ctx) {
		// Deletion closes the dialog without any checks.
		ctx.getWindow().popContext();
	}
}

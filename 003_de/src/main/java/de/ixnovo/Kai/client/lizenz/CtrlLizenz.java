/*
 * Manages an editable license tree of mandants, versions and features in a dialog context.
 * onInitContext loads the stored license, matches its mandants against the database according to
 * the user's rights, and keeps two snapshots: origLizenz (state at open or last apply) and
 * lastSavedLizenz (state at last file save, load, clear or reset). Sub-dialogs are opened by
 * pushing new sub-contexts, and their results come back through onUpdateContext, which edits the
 * license and then rebuilds the model and buttons. The same order, initModel then initSelection
 * then initButtons, follows every structural change, because the button rules read the model.
 * Other methods move the license between files, the server and an Excel sheet, and supply row
 * icons, texts and colours to the view.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Images;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureKaidroid;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.LizenzDialogComparator;
import de.ixnovo.Kai.shared.comparator.LizenzMandantComparator;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.Translator.XLSWriter;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.spring.PojoHelper;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose state lives entirely in the ContextLizenz objects passed in; the only
 * field is the injected service provider, so one instance can serve several dialog contexts.
 */
@Component
public class CtrlLizenz extends SubCtrl {
	/**
	 * Supplies the rights, server info, license and mandant services used on opening and by
	 * applyLic.
	 */
	@Autowired
	private ServiceProvider serviceProvider;

	/**
	 * Konstruktor
	 */
	public CtrlLizenz() {
		// Hands the context class to SubCtrl; the overridden hooks below additionally check for
		// ContextLizenz themselves and ignore any other context.
		super(ContextLizenz.class);
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.client.SubCtrl#onInitContext(de.ixnovo.ScreenItems2.B2Action, de.ixnovo.ScreenItems2.B2DialogContext)
	 */
	@Override
	public void onInitContext(B2Action action, B2DialogContext newContext) throws ServiceException {
		// Other context types pass through untouched. The user is copied only from a select or
		// login context; for any other caller the context keeps whatever user it already had.
		if(newContext instanceof ContextLizenz) {
			ContextLizenz context = (ContextLizenz) newContext;
			if(action.getContext() instanceof ContextSelect) {
				ContextSelect contextSelect = (ContextSelect) action.getContext();
				context.user = contextSelect.user;
			}
			else if(action.getContext() instanceof ContextAnmeld) {
				ContextAnmeld contextAnmeld = (ContextAnmeld) action.getContext();
				context.user = contextAnmeld.user;
			}
			
			// Admin-Rechte prüfen
			context.darfLizenzErstellen = serviceProvider.getBerechtigungsService().darfLizenzErstellen(context.user);
			context.darfLizenzVerwalten = serviceProvider.getBerechtigungsService().darfLizenzVerwalten(context.user);
			// Server-Version holen
			// (InstanceInfo ist der Container für diese Info)
			InstanceInfo instanceInfo = serviceProvider.getServerInfoService().getServerInfo3(null, Methods.getRevision());
			context.version = instanceInfo.getRevision().split("-", -1)[0].trim();
			// ein Lizenzobjekt mit aktuellem Lizenznehmer holen
			// im Fehlerfall gibt es nur ein leeres Lizenzobjekt
			try {
				// Any failure while reading or decoding the stored license is shown in the status
				// bar, and the dialog continues with an empty Lizenz instead of failing to open.
				context.lizenz = PojoHelper.deserializeJSON2Object(Lizenz.class, serviceProvider.getLizenzService().getEncryptedLizenz(), Methods.convertLicenseToJSON);
			}
			catch (Exception e) {
				context.getWindow().setStatusText(e.getMessage());
				context.lizenz = new Lizenz();
			}
			// Sorted map keyed by mandant name; if two mandants share a name, the later one wins
			// because of the merge function.
			Map<String, Mandant> manMap = serviceProvider.getMandantenService().getAllMandanten(context.user, ManBuckrMode.ADMIN)
					.stream().collect(Collectors.toMap(Mandant::getMandant, v->v, (k1, k2)->k2, TreeMap::new));
			// Mandanten ergänzen
			if(context.darfLizenzVerwalten || context.darfLizenzErstellen) {
				// Users with either right get every database mandant that the license does not yet
				// name, so new mandants appear without manual entry.
				for(Mandant mandant : manMap.values()) {
					if(context.lizenz.getMandant(mandant) == null) {
						context.lizenz.addMandant(new LizenzMandant(mandant));
					}
				}
			}
			// nicht mehr vorhandene Mandanten entfernen
			if(!context.darfLizenzVerwalten) {
				// Users who may not manage licenses lose license entries for mandants that no
				// longer exist in the database; managers keep them.
				for(LizenzMandant lm : context.lizenz.getMandantList()) {
					if(!manMap.containsKey(lm.getName())) {
						context.lizenz.removeMandant(lm);
					}
				}
			}
			// Clones, so later edits to context.lizenz leave both snapshots untouched.
			// confirmChanges and the apply button compare against origLizenz, the reset button
			// against lastSavedLizenz.
			context.origLizenz = PojoHelper.createPojoClone(context.lizenz);
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			
			// Filter initialisieren
			context.rowFilter = new LizenzRowFilter<>(context);
			
			// Dialogdaten initialisieren
			initDialog(context);
			// Model initialisieren
			initModel(context);
			// Selection initialisieren
			initSelection(context);
			// Button-Sichtbarkeit setzen
			initButtons(context);
		}
	}

	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.client.SubCtrl#onUpdateContext(de.ixnovo.ScreenItems2.B2Action, de.ixnovo.ScreenItems2.B2DialogContext)
	 */
	@Override
	public void onUpdateContext(B2Action action, B2DialogContext newContext) throws ServiceException {
		// Only the confirm action of a sub-dialog changes anything here. The sub-context's class
		// picks the branch and its mode picks insert, update or delete; after any branch the
		// model, selection and buttons are rebuilt.
		if(newContext instanceof ContextLizenz && action.getActionCode().equals("!uebernehmen")) {
			ContextLizenz context = (ContextLizenz) newContext;
			if(action.getContext() instanceof ContextLizenzMandant) {
				ContextLizenzMandant contextLizenzMandant = (ContextLizenzMandant)action.getContext();
				if(contextLizenzMandant.isModeInsert()) {
					context.lizenz.addMandant(contextLizenzMandant.mandant);
				}
				else if(contextLizenzMandant.isModeUpdate()) {
					// The updated mandant returned by the license becomes the selection, so the
					// edited row stays selected after the rebuild.
					context.selectedValue = context.lizenz.updateMandantBezeichnung(contextLizenzMandant.mandant);
				}
				else if(contextLizenzMandant.isModeDelete()) {
					// The deleted mandant also leaves the open lists. Its versions are scanned
					// backwards by index so that removing an entry does not shift the ones still
					// to be checked.
					context.lizenz.removeMandant(contextLizenzMandant.mandant);
					// entfernten Mandanten aus den offenen Zeilen entfernen
					context.openMandantenLines.remove(contextLizenzMandant.mandant);
					// zugehörige Versionen entfernen
					for(int i = context.openVersionenLines.size() - 1; i >= 0 ; i--) {
						LizenzVersion lv = context.openVersionenLines.get(i);
						if(lv.getParent().equals(contextLizenzMandant.mandant))
							context.openVersionenLines.remove(i);
					}
					// zugehörige Zeilen entfernen
					int selectedRow = context.model.getRowIndexFrom(context.selectedValue);
					// Rows are removed from the deleted mandant's index until the next mandant row
					// or the end. With rows [M1, V1, F1, M2] and M1 at 0, rows M1, V1 and F1 go
					// and M2 moves to index 0, where the loop stops. These removals act on the old
					// model, which initModel replaces below.
					do {
						context.model.removeRow(selectedRow);
					}
					while(selectedRow < context.model.getRowCount() && !(context.model.getRowValue(selectedRow) instanceof LizenzMandant));
					// Zeiger neu justieren
					if(context.model.getRowCount() > 0) {
						while((--selectedRow >= 0) && !(context.model.getRowValue(selectedRow) instanceof LizenzMandant));
						// The backward walk above looks for the nearest earlier mandant row; if
						// none exists, as when the first mandant was deleted, row 0 (the next
						// mandant) is used instead.
						if(selectedRow < 0)
							selectedRow = 0;
						context.selectedValue = context.model.getRowValue(selectedRow);
					}
					else
						// kein Mandant: Anzeige neu initialisieren
						context.selectedValue = null;
				}
			}
			else if(action.getContext() instanceof ContextLizenzVersion) {
				ContextLizenzVersion contextLizenzVersion = (ContextLizenzVersion)action.getContext();
				// With a mandant selected, all its versions are replaced by the chosen one. The
				// clone keeps the old features so reorgLizenz can carry over dates and move
				// features missing from the new version into the extension.
				if(contextLizenzVersion.isModeUpdate()) {
					if(context.selectedValue instanceof LizenzMandant) {
						LizenzMandant mandant = (LizenzMandant) context.selectedValue;
						LizenzMandant oldMandant = PojoHelper.createPojoClone(mandant);
						// vorhandene Versionen löschen
						for(LizenzVersion lv : mandant.getVersionList()) {
							mandant.removeVersion(lv);
						}
						// neue Version ergänzen
						contextLizenzVersion.version = mandant.addVersion(contextLizenzVersion.version);
						// Features und Daten umkopieren
						reorgLizenz(oldMandant, mandant, contextLizenzVersion.isLicensedEnabled);
						// Treffer im Baum austauschen
						if(context.openVersionenLines.remove(oldMandant.getFeature(LizenzFeature.MAIN).getParent()))
							context.openVersionenLines.add(contextLizenzVersion.version);
					}
					else if(context.selectedValue instanceof LizenzVersion) {
						// A selected version is swapped for the new one, and the returned version
						// becomes the selection so it stays highlighted.
						context.selectedValue = changeVersionSettings(context, (LizenzVersion) context.selectedValue, contextLizenzVersion.version, contextLizenzVersion.isLicensedEnabled);
					}
					else if(context.selectedValue == null && contextLizenzVersion.alleVersionenAendern) {
						// With nothing selected and the "all versions" flag set, every version row
						// in the current model is switched, each through changeVersionSettings.
						context.model.rowValues().forEach(o -> {
							if(o instanceof LizenzVersion) {
								changeVersionSettings(context, (LizenzVersion) o, contextLizenzVersion.version, contextLizenzVersion.isLicensedEnabled);
							}
						});
					}
				}
				else if(contextLizenzVersion.isModeDelete()) {
					// Only a selected version can be deleted here, and the selection is cleared
					// afterwards because the row is gone.
					if(context.selectedValue instanceof LizenzVersion) {
						LizenzVersion lv = (LizenzVersion) context.selectedValue;
						lv.getParent().removeVersion(lv);
						context.openVersionenLines.remove(lv);
						// Selektion zurücksetzen
						context.selectedValue = null;
					}
				}
			}
			else if(action.getContext() instanceof ContextLizenzFeature) {
				ContextLizenzFeature contextLizenzFeature = (ContextLizenzFeature)action.getContext();
				// A new feature always goes into the mandant's extension version, which is created
				// on first use. That version is then marked open so the new feature is visible.
				if(contextLizenzFeature.isModeInsert()) {
					if(context.selectedValue instanceof LizenzMandant) {
						LizenzMandant lm = (LizenzMandant) context.selectedValue;
						LizenzVersion lv = lm.getVersion(LizenzVersion.ERWEITERUNG);
						if(lv == null)
							lv = lm.addVersion(LizenzVersion.ERWEITERUNG);
						lv.addFeature(contextLizenzFeature.feature);
						// Erw.Container zum Öffnen vormerken
						context.openVersionenLines.add(lv);
					}
				}
				else if (contextLizenzFeature.isModeUpdate()) {
					// The edited feature is removed and added back into the same version; the
					// stored result becomes the selection.
					if(context.selectedValue instanceof LizenzFeature) {
						LizenzFeature lf = (LizenzFeature) context.selectedValue;
						lf.getParent().removeFeature(lf);
						context.selectedValue = lf.getParent().addFeature(contextLizenzFeature.feature);
					}
				}
				else if(contextLizenzFeature.isModeDelete()) {
					// The parent is saved first because lf is detached by removeFeature. A version
					// left with no features is removed together with its open state.
					if(context.selectedValue instanceof LizenzFeature) {
						LizenzFeature lf = (LizenzFeature) context.selectedValue;
						LizenzVersion lv = lf.getParent();
						lf.getParent().removeFeature(lf);
						// wenn Container leer: Version entfernen
						if(lv.getFeatureList().isEmpty()) {
							lv.getParent().removeVersion(lv);
							context.openVersionenLines.remove(lv);
						}
						// Selektion zurücksetzen
						context.selectedValue = null;
					}
				}
			}
			
			// Daten neu aufbauen
			initModel(context);
			// Selection initialisieren
			initSelection(context);
			// Button-Sichtbarkeit setzen
			initButtons(context);
		}
	}

	// die Version für einen Mandanten umsetzen
	private LizenzVersion changeVersionSettings(ContextLizenz context, LizenzVersion lv, LizenzVersion newLv, boolean overrideGueltigBis) {
		// Replaces version lv of a mandant with newLv and returns the version as added to the
		// mandant. The parent is cloned first, so the old MAIN and KAIDROID values stay readable
		// after the old version and any extension are removed. reorgLizenz then rebuilds date
		// differences and the extension, and the maximum inventory count and device ID list are
		// copied from the old features when both the old and new versions have them.
		LizenzMandant oldMandant = PojoHelper.createPojoClone(lv.getParent());
		LizenzFeatureMain oldMain = (LizenzFeatureMain) oldMandant.getFeature(LizenzFeature.MAIN);
		LizenzFeatureKaidroid oldKaiDroid = (LizenzFeatureKaidroid) oldMandant.getFeature(LizenzFeature.KAIDROID);
		// alte Version löschen
		lv.getParent().removeVersion(lv);
		// vorhandene Erweiterung entfernen
		lv.getParent().removeVersion(LizenzVersion.ERWEITERUNG);
		// neue Version ergänzen
		newLv = lv.getParent().addVersion(newLv);
		// Features und Daten umkopieren
		reorgLizenz(oldMandant, lv.getParent(), overrideGueltigBis);
		// Werte übernehmen (max. Inventare)
		LizenzFeatureMain newMain = (LizenzFeatureMain) newLv.getParent().getFeature(LizenzFeature.MAIN);
		// Either side may lack a MAIN or KAIDROID feature; then the value is not carried over.
		if(oldMain != null && newMain != null)
			newMain.setMaxInventarAnzahl(oldMain.getMaxInventarAnzahl());
		// Werte übernehmen (ID-Liste)
		LizenzFeatureKaidroid newKaiDroid = (LizenzFeatureKaidroid) newLv.getParent().getFeature(LizenzFeature.KAIDROID);
		if(oldKaiDroid != null && newKaiDroid != null)
			newKaiDroid.setIdList(oldKaiDroid.getIdList());
		// Treffer im Baum austauschen
		if(context.openVersionenLines.remove(lv))
			context.openVersionenLines.add(newLv);
		
		return newLv;
	}
	
	@Override
	public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		// Leaving via "UP" while the license context is on top asks confirmChanges, whose false
		// return keeps the dialog open; every other removal is allowed.
		if(opecod.equals("UP") && contextStack.peek() instanceof ContextLizenz) {
			return confirmChanges((ContextLizenz) contextStack.peek());
		}
		
		return true;
	}

	/**
	 * Dialogdaten initialisieren
	 * 
	 * @param context
	 */
	private void initDialog(ContextLizenz context) {
		// Fresh lists collapse every row and drop the selection. Callers use this after the
		// license object is replaced, so that no open entry or selection points into the old
		// object tree.
		context.openMandantenLines= new ArrayList<LizenzMandant>();
		context.openVersionenLines= new ArrayList<LizenzVersion>();
		context.selectedValue = null;
	}
	
	/**
	 * Treemodel initialisieren
	 * 
	 * @param context
	 */
	private void initModel(ContextLizenz context) {
		// Flattens the tree depth first, with each mandant followed by its versions and each
		// version by its features, into a new model built with LizenzDialogComparator. Open and
		// closed state is not used here; the model always holds every row, and row indices from
		// the previous model no longer apply.
		List<Serializable> modelData = new ArrayList<Serializable>();
		for(LizenzMandant lm : context.lizenz.getMandantList()) {
			// jeder Mandant wird aufgenommen
			modelData.add(lm);
			for(LizenzVersion lv : lm.getVersionList()) {
				// jede Version wird angefügt
				modelData.add(lv);
				for(LizenzFeature lf : lv.getFeatureList())
					// und natürlich alle Features
					modelData.add(lf);
			}
		}
		
		context.model = new XmlTableModel<Serializable>(modelData, LizenzDialogComparator.getInstance());
	}
	
	/**
	 * Selektion initialisieren
	 * 
	 * @param context
	 */
	private void initSelection(ContextLizenz context) {
		if(context.selectedValue instanceof Mandant) {
		}
		else if(context.selectedValue instanceof LizenzVersion) {
		}
		else if(context.selectedValue instanceof LizenzFeature) {
		}
	}
	
	/**
	 * Buttons initialisieren
	 * 
	 * @param context
	 */
	private void initButtons(ContextLizenz context) {
		// Sichtbarkeit der Buttons setzen
		context.btnAddMandantVisible	 		= context.darfLizenzErstellen	&&	context.selectedValue == null;
		// Every edit button needs the create right. Which ones appear depends on the type of the
		// selected row; adding a mandant is offered only with no selection.
		context.btnUpdMandantVisible	 		= context.darfLizenzErstellen	&&	context.selectedValue instanceof LizenzMandant;
		context.btnDelMandantVisible	 		= context.darfLizenzErstellen	&&	context.selectedValue instanceof LizenzMandant;
		// A version can be changed from its mandant or on a regular version row, but not on the
		// extension version.
		context.btnUpdVersionVisible 			= context.darfLizenzErstellen	&&	(context.selectedValue instanceof LizenzMandant || (context.selectedValue instanceof LizenzVersion && !((LizenzVersion)context.selectedValue).isExtension()));
		// Changing all versions needs no selection and at least one row in the model, which is why
		// initModel must run before this method.
		context.btnUpdAlleVersionenVisible		= context.darfLizenzErstellen	&&	!context.model.isEmpty() && context.selectedValue == null;
		// Only the extension version can be deleted directly; regular versions are replaced
		// instead.
		context.btnDelVersionVisible 			= context.darfLizenzErstellen	&&	(context.selectedValue instanceof LizenzVersion && ((LizenzVersion)context.selectedValue).isExtension());
		// Users without the create right may only view features, on a feature row.
		context.btnShowFeatureVisible			=					!context.darfLizenzErstellen	&& 	context.selectedValue instanceof LizenzFeature;
		// Adding is offered only while some feature from the predefined versions is still missing
		// for the selected mandant.
		context.btnAddFeatureVisible			= context.darfLizenzErstellen	&&	context.selectedValue instanceof LizenzMandant && featuresRemaining((LizenzMandant)context.selectedValue);
		context.btnUpdFeatureVisible			= context.darfLizenzErstellen	&&	context.selectedValue instanceof LizenzFeature;
		// Only features in the extension can be deleted.
		context.btnDelFeatureVisible			= context.darfLizenzErstellen	&&	context.selectedValue instanceof LizenzFeature && ((LizenzFeature)context.selectedValue).getParent().isExtension();
		context.btnExportLicReqVisible 			= context.darfLizenzVerwalten	&&	context.lizenz.hasMandanten();
		context.btnImportLicReqVisible			= context.darfLizenzErstellen;
		context.btnExportLicVisible				= context.darfLizenzErstellen	&&	context.lizenz.hasMandanten();
		context.btnImportLicVisible				= context.darfLizenzVerwalten;
		// Creators can always apply. Other users can apply only after importing a license file
		// whose content differs from origLizenz.
		context.btnApplyLicVisible				= context.darfLizenzErstellen	||	(context.isLicImported &&	!context.lizenz.equals(context.origLizenz));
		// Reset is offered to managers once the displayed license differs from the last saved,
		// loaded, cleared or reset state.
		context.btnResetLicVisible				= context.darfLizenzVerwalten   &&	!context.lizenz.equals(context.lastSavedLizenz);
		context.btnClearLicVisible				= context.darfLizenzErstellen	&&	context.lizenz.hasMandanten();

		context.btnExportExcelLicVisible		= context.darfLizenzErstellen	&&	context.lizenz.hasMandanten();
	}

	private boolean featuresRemaining(LizenzMandant lm) {
		// Checks every feature of every predefined version and returns true at the first one the
		// mandant lacks; with no predefined versions the result is false.
		for(LizenzVersion lv : LizenzVersion.VERSIONEN) {
			for(LizenzFeature lf : lv.getFeatureList()) {
				if(lm.getFeature(lf) == null)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * benötigte Features eines Mandanten auf dem aktuellen Stand halten
	 * 
	 * @param oldMandant
	 * @param newMandant
	 * @param overrideGueltigBis
	 * 		false: abweichendes GueltigBis der alten Features übernehmen;
	 * 			   in der neuen Version nicht enthaltene Features
	 * 			   kommen in die Erweiterung.
	 * 		true: 
	 * 			   GueltigBis der alten Features nicht übernehmen
	 */
	private void reorgLizenz(LizenzMandant oldMandant, LizenzMandant newMandant, boolean overrideGueltigBis) {
		// Requires the new mandant to have a MAIN feature. Old features with no expiry date, or
		// one equal to the new main feature's date, are skipped. With main valid until A and an
		// old feature valid until B ≠ A: if the new mandant has that feature and it is not main,
		// it gets B unless override is set; if not, the feature goes into the extension, which is
		// created if needed, and gets B unless override is set.
		LizenzFeature mainFeature = newMandant.getFeature(LizenzFeature.MAIN);
		for(LizenzFeature lf : oldMandant.getFeatureList()) {
			// GueltigBis weicht vom Hauptfeature ab (Reste übernehmen)
			if(lf.getGueltigBis() != null && !lf.getGueltigBis().equals(mainFeature.getGueltigBis())) {
				// wenn das Feature schon in der neuen Lizenz enthalten ist
				// dann muss GueltigBis auf alten Wert gesetzt werden
				LizenzFeature newFeature = newMandant.getFeature(lf);
				if(newFeature != null) {
					// aber nur, wenn es nicht das Hauptfeature ist
					// und GueltigBis nicht überschrieben werden soll
					if(newFeature !=  mainFeature && !overrideGueltigBis)
						newFeature.setGueltigBis(lf.getGueltigBis());
				}
				// wenn das Feature noch nicht in der neuen Lizenz enthalten ist
				// Feature in die Erw. hängen
				else {
					// holt bzw. erzeugt die Version Erweiterung
					LizenzVersion lvExt = newMandant.getVersion(LizenzVersion.ERWEITERUNG);
					if(lvExt == null)
						lvExt = newMandant.addVersion(LizenzVersion.ERWEITERUNG);
					// jetzt das Feature ergänzen
					LizenzFeature newExtFeature = lvExt.addFeature(lf);
					// pauschale Übernahme verweigern?
					if(!overrideGueltigBis)
						newExtFeature.setGueltigBis(lf.getGueltigBis());
				}
			}
		}
	}

	/**
	 * Asks only when the license differs from origLizenz. The first text is used when applying is
	 * possible, the second otherwise. Any answer other than Yes, including closing the box,
	 * returns false and keeps the dialog.
	 */
	private boolean confirmChanges(ContextLizenz context) throws Exception {
		// wenn nicht gespeichert wurde
		if(!context.lizenz.equals(context.origLizenz)) {
			int rc = 0;
			// Lizenz erzeugen: Frage nach Übernahme
			if(context.btnApplyLicVisible && (context.darfLizenzErstellen || context.darfLizenzVerwalten))
				rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Die Lizenz wurde noch nicht übernommen.\n\nSoll der Dialog wirklich verlassen werden?", "Lizenz übernehmen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Lizenzanforderung erzeugen: Frage nach Speichern
			else
				rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Die Lizenzanforderung wurde noch nicht gespeichert.\n\nSoll der Dialog wirklich verlassen werden?", "Lizenz übernehmen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(rc != JOptionPane.YES_OPTION) {
				context.getWindow().setStatusText("Vorgang abgebrochen.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Selektion wurde geändert
	 * 
	 * @param context
	 */
	public void selectionChanged(ContextLizenz context) {
		// Only the button rules depend on the selection, so the model is not rebuilt.
		initButtons(context);
	}

	/**
	 * Detailzeilen öffnen bzw. schließen
	 * 
	 * @param context
	 * @throws DatabaseException
	 */
	public void toggleDetail(ContextLizenz context) throws DatabaseException {
		// The action object is the row whose toggle was clicked. Closing a mandant also closes its
		// versions, so they start closed when it is reopened. Only the open lists change here; the
		// model is not rebuilt.
		Object o = context.getAction().getActionObject();
		if(o instanceof LizenzMandant) {
			// Mandanten öffnen/schließen
			LizenzMandant lm = (LizenzMandant) o;
			// Zeile wird gerade geschlossen
			if(context.openMandantenLines.contains(lm)) {
				// die Zeile aus den offenen entfernen
				context.openMandantenLines.remove(lm);
				// zugehörige Zeilen entfernen
				for(LizenzVersion lv : lm.getVersionList()) {
					context.openVersionenLines.remove(lv);
				}
			}
			// Zeile wird gerade geöffnet
			else {
				context.openMandantenLines.add(lm);
			}
		}
		else if(o instanceof LizenzVersion) {
			// Version öffnen/schließen
			LizenzVersion lv = (LizenzVersion) o;
			// Zeile wird gerade geschlossen
			if(context.openVersionenLines.contains(lv)) {
				// die Zeile aus den offenen entfernen
				context.openVersionenLines.remove(lv);
			}
			// Zeile wird gerade geöffnet
			else {
				context.openVersionenLines.add(lv);
			}
		}
		
		// Selection initialisieren
		initSelection(context);
		// Button-Sichtbarkeit setzen
		initButtons(context);
	}
	
	public void toggleAllMandanten(ContextLizenz context) {
		// If any mandant is open, all are closed; otherwise all are opened. The versions' open
		// state is left as it is.
		if(context.openMandantenLines.size() > 0) {
			// schon mindestens ein Mandant geöffnet: alle schließen
			context.openMandantenLines.clear();
		}
		else {
			// alle Mandanten öffnen
			context.openMandantenLines.addAll(context.lizenz.getMandantList());
		}
		// Daten neu aufbauen
		initModel(context);
		// Selection initialisieren
		initSelection(context);
		// Button-Sichtbarkeit setzen
		initButtons(context);
	}
	
	public void toggleAllVersionen(ContextLizenz context) {
		// If any version is open, all are closed; otherwise only versions of open mandants are
		// opened.
		if(context.openVersionenLines.size() > 0) {
			// schon mindestens eine Version geöffnet: alle schließen
			context.openVersionenLines.clear();
		}
		else {
			// alle Versionen öffnen
			for(LizenzMandant lm : context.lizenz.getMandantList()) {
				if(context.openMandantenLines.contains(lm)) {
					context.openVersionenLines.addAll(lm.getVersionList());
				}
			}
		}
		// Daten neu aufbauen
		initModel(context);
		// Selection initialisieren
		initSelection(context);
		// Button-Sichtbarkeit setzen
		initButtons(context);
	}

	public void addMandant(ContextLizenz context) {
		// These methods only push a new, empty sub-context; the mode that onUpdateContext checks
		// is not set here. The result comes back through onUpdateContext with the "!uebernehmen"
		// action.
		context.getWindow().pushContext(new ContextLizenzMandant());
	}

	public void updateMandant(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzMandant());
	}

	public void deleteMandant(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzMandant());
	}

	public void updateVersion(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzVersion());
	}

	public void updateAlleVersionen(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzVersion());
	}

	public void deleteVersion(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzVersion());
	}

	public void showFeature(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzFeature());
	}

	public void addFeature(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzFeature());
	}

	public void updateFeature(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzFeature());
	}

	public void deleteFeature(ContextLizenz context) {
		context.getWindow().pushContext(new ContextLizenzFeature());
	}

	/**
	 * eine Lizenzanforderung in eine Datei schreiben
	 * 
	 * @param context
	 * @throws LizenzException
	 * @throws IOException
	 */
	public void exportLicReq(ContextLizenz context) throws LizenzException, IOException {
		// diese Lizenz soll verschickt werden
		Lizenz lizenz = PojoHelper.createPojoClone(context.lizenz);
		// The clone gets the server version stamped into it, so the displayed license stays
		// unchanged. The serialized form is capped at (1<<24)-1 = 16777215 characters, which is
		// the read buffer size of the import methods.
		lizenz.setVersion(context.version);
		// serialisiere diese Lizenz
		String encryptedLizenz = PojoHelper.serializeObject2JSON(lizenz);
		// Größe begrenzen
		if(encryptedLizenz.length() > (1<<24)-1)
			throw new LizenzException("Zuviele Lizenzdaten vorhanden.");			
		// Dateinamen erfragen
		String fileName = Methods2.showExportFileOpenDialog(context, context.user, "Lizenzanforderung speichern", null, "Speichern", "json", true, false, null);
		// A null file name means the user cancelled the file chooser.
		if(fileName != null) {
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName))) {
				// The file holds the pojo2json form in ISO-8859-1, which importLicReq reads back
				// with json2pojo and the same charset.
				bos.write(PojoHelper.pojo2json(lizenz).getBytes(StandardCharsets.ISO_8859_1));
			}
			// The state at saving becomes the reset target, which hides the reset button until the
			// next edit.
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			context.getWindow().setStatusText("Lizenzanforderung gespeichert.");
		}
		else 
			context.getWindow().setStatusText("Vorgang abgebrochen.");
	}

	/**
	 * eine Lizenzanforderung von der Platte laden
	 * 
	 * @param context
	 * @throws LizenzException
	 * @throws IOException
	 */
	public void importLicReq(ContextLizenz context) throws LizenzException, IOException {
		// vorhandene Daten überschreiben?
		if(context.lizenz.hasMandanten() && JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Die angezeigte Lizenz wird überschrieben.\n\nDie aktive Lizenz wird dadurch nicht verändert.\n\nFortfahren?", "Lizenzanforderung laden", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			// The overwrite question is asked only when the license already has mandants; an empty
			// license is replaced without asking.
			context.getWindow().setStatusText("Vorgang abgebrochen.");
			return;
		}
		// Dateinamen erfragen
		String fileName = Methods2.showImportFileOpenDialog(context, context.user, "Lizenzanforderung laden", "Laden", "json", true, null);
		// The buffer holds 16777215 bytes and is filled by a single read. An empty file makes read
		// return -1, and that is reported as unreadable.
		if(fileName != null) {
			// Lesepuffer mit maximaler Größe
			byte lic[] = new byte[(1<<24)-1];
			// jetzt die Datei öffnen
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName))) {
				// die Daten komplett einlesen
				int len = bis.read(lic, 0, lic.length);
				if(len <= 0)
					throw new LizenzException("Lizenzanforderung " + fileName + " kann nicht geladen werden.");
				// nur die gelesenen Daten übernehmen
				byte lic2[] = new byte[len];
				System.arraycopy(lic, 0, lic2, 0, len);
				// deserialisiere diese Lizenz
				try {
					// A request is not treated as an imported license, so for users without the
					// create right the apply button stays hidden.
					context.lizenz = PojoHelper.json2pojo(Lizenz.class, new String(lic2, StandardCharsets.ISO_8859_1), Methods.convertLicenseToJSON);
					context.isLicImported = false;
				}
				catch (Exception e) {
					throw new LizenzException("Datei " + fileName + " ist keine gültige Lizenzanforderung.");
				}
			}
			finally {
				// Dialog neu aufbauen
				initDialog(context);
				// Daten neu aufbauen
				initModel(context);
				// Selection initialisieren
				initSelection(context);
				// Button-Sichtbarkeit setzen
				initButtons(context);
			}
			// Reached only after a successful load. The finally block above rebuilds the dialog
			// even when loading failed, and in that case context.lizenz is still the previous
			// license.
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			context.getWindow().setStatusText("Lizenzanforderung geladen.");
		}
		else 
			context.getWindow().setStatusText("Vorgang abgebrochen.");
	}

	/**
	 * eine aktive Lizenz als Datei speichern
	 * 
	 * @param context
	 * 
	 * @throws LizenzException
	 * @throws IOException
	 */
	public void exportLic(ContextLizenz context) throws LizenzException, IOException {
		// serialisiere diese Lizenz
		String encryptedLizenz = PojoHelper.serializeObject2JSON(context.lizenz);
		// The same size limit as for requests. The file gets the serialized string in the platform
		// default charset, which importLic decodes with the same default.
		if(encryptedLizenz.length() > (1<<24)-1)
			throw new LizenzException("Zuviele Lizenzdaten vorhanden.");			
		// Dateinamen erfragen
		String fileName = Methods2.showExportFileOpenDialog(context, context.user, "Lizenz speichern", null, "Speichern", "lic", true, false, null);
		if(fileName != null) {
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName))) {
				bos.write(encryptedLizenz.getBytes());
			}
			context.getWindow().setStatusText("Lizenz gespeichert.");
		}
		else 
			context.getWindow().setStatusText("Vorgang abgebrochen.");
	}

	/**
	 * eine Lizenzdatei in die Anwendung einlesen
	 * 
	 * @param context
	 * @throws IOException
	 * @throws LizenzException
	 */
	public void importLic(ContextLizenz context) throws IOException, LizenzException {
		// vorhandene Daten überschreiben?
		if(context.lizenz.hasMandanten()  && JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Die angezeigte Lizenz wird überschrieben.\n\nDie aktive Lizenz wird dadurch nicht verändert.\n\nFortfahren?", "Lizenz laden", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			context.getWindow().setStatusText("Vorgang abgebrochen.");
			return;
		}
		// Dateinamen erfragen
		String fileName = Methods2.showImportFileOpenDialog(context, context.user, "Lizenz laden", "Laden", "lic", true, null);
		// A null file name means the user cancelled the file chooser.
		if(fileName != null) {
			// Lesepuffer mit maximaler Größe
			byte lic[] = new byte[(1<<24)-1];
			// jetzt die Lizenzdatei öffnen
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName))) {
				// die Daten komplett einlesen
				int len = bis.read(lic, 0, lic.length);
				// An empty file makes read return -1 and fails here.
				if(len <= 0)
					throw new LizenzException("Lizenzdatei " + fileName + " kann nicht gelesen werden.");
				// nur die gelesenen Daten übernehmen
				byte lic2[] = new byte[len];
				System.arraycopy(lic, 0, lic2, 0, len);
				// Decoded with the same call used for the stored license in onInitContext.
				context.lizenz = PojoHelper.deserializeJSON2Object(Lizenz.class, new String(lic2), Methods.convertLicenseToJSON);
				// Marks the content as an imported license, which lets users without the create
				// right apply it once it differs from origLizenz.
				context.isLicImported = true;
				// Writes the loaded tree to the protocol at the given level.
				dumpLizenz(140, context.lizenz);
				context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
				context.getWindow().setStatusText("Lizenz geladen.");
			}
			catch (Exception e) {
				// Any failure, including read and decode errors, becomes one LizenzException
				// naming the file. The finally block still rebuilds the dialog around whichever
				// license context.lizenz holds.
				throw new LizenzException("Datei " + fileName + " ist keine gültige Lizenz.");
			}
			finally {
				// Dialog neu aufbauen
				initDialog(context);
				// Daten neu aufbauen
				initModel(context);
				// Selection initialisieren
				initSelection(context);
				// Button-Sichtbarkeit setzen
				initButtons(context);
			}
		}
		else 
			context.getWindow().setStatusText("Vorgang abgebrochen.");
	}
	
	/**
	 * eine importierte Lizenz übernehmen
	 * 
	 * @param context
	 * @throws ServiceException 
	 * @throws ServiceValidationException 
	 */
	public void applyLic(ContextLizenz context) throws ServiceValidationException, ServiceException  {
		// Frage nach Lizenzübernahme stellen
		int choice = JOptionPane.showConfirmDialog(context.getController().getRootPane(), "Soll die angezeigte Lizenz übernommen werden?\n\nDie aktive Lizenz wird ersetzt.", "Lizenz übernehmen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only an explicit Yes applies. cleanup runs before serializing, so the stored license is
		// the cleaned-up form.
		if(choice == JOptionPane.YES_OPTION) {
			// Nachbereitung machen
			context.lizenz.cleanup();

			// jetzt die Lizenznehmerdaten übernehmen
			serviceProvider.getLizenzService().updateLizenz(context.user, PojoHelper.serializeObject2JSON(context.lizenz));
			// Lizenzänderung melden
			B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMetaReq);
			// Runs only after updateLizenz returned without throwing; if the update fails, the
			// message and the snapshot updates below are skipped.
			dc.con.anfragen3("META", "RELI", req, null);
			// Both snapshots now equal the applied license, so leaving the dialog no longer
			// triggers the unsaved-changes question.
			context.origLizenz = PojoHelper.createPojoClone(context.lizenz);
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			context.getWindow().setStatusText("Lizenz übernommen.");
		}
		else {
			context.getWindow().setStatusText("Vorgang abgebrochen.");
		}
	}

	/**
	 * Inhalte löschen
	 * 
	 * @param context
	 * @throws LizenzException 
	 * @throws DatabaseException 
	 */
	public void clearLic(ContextLizenz context) throws LizenzException, DatabaseException {
		// Frage nach Verwerfen stellen
		int choice = JOptionPane.showConfirmDialog(context.getController().getRootPane(), "Soll die angezeigte Lizenz gelöscht werden?\n\nDie aktive Lizenz wird dadurch nicht verändert.", "Lizenz löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Replaces the displayed license with an empty one and declares it saved. origLizenz is
		// kept, so confirmChanges still asks on exit if that differs, and resetLic can restore it.
		if(choice == JOptionPane.YES_OPTION) {
			// Lizenz löschen
			context.lizenz = new Lizenz();
			context.isLicImported = false;
			// als gespeichert deklarieren
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			// Dialog neu aufbauen
			initDialog(context);
			// und neu anzeigen
			initModel(context);
			// Selection initialisieren
			initSelection(context);
			// Button-Sichtbarkeit setzen
			initButtons(context);
			// Statusmeldung anzeigen
			context.getWindow().setStatusText("Lizenz gelöscht.");
		}
		else {
			// kein Verwerfen mehr
			context.getWindow().setStatusText("Vorgang abgebrochen.");
		}
	}

	/**
	 * letzten Stand wieder herstellen
	 * 
	 * @param context
	 * @throws LizenzException 
	 * @throws DatabaseException 
	 */
	public void resetLic(ContextLizenz context) throws LizenzException, DatabaseException {
		// Frage nach Zurücksetzen stellen
		int choice = JOptionPane.showConfirmDialog(context.getController().getRootPane(), "Soll die angezeigte Lizenz auf die zuletzt gespeicherte Version zurückgesetzt werden?\n\nDie aktive Lizenz wird dadurch nicht verändert.", "Lizenz zurücksetzen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Restores a clone of origLizenz, the state from opening or from the last applyLic, and
		// declares it saved. Later edits therefore do not touch the snapshot.
		if(choice == JOptionPane.YES_OPTION) {
			// Änderungen verwerfen
			context.lizenz = PojoHelper.createPojoClone(context.origLizenz);
			context.isLicImported = false;
			// als gespeichert deklarieren
			context.lastSavedLizenz = PojoHelper.createPojoClone(context.lizenz);
			// Dialog neu aufbauen
			initDialog(context);
			// und neu anzeigen
			initModel(context);
			// Selection initialisieren
			initSelection(context);
			// Button-Sichtbarkeit setzen
			initButtons(context);
			// Statusmeldung anzeigen
			context.getWindow().setStatusText("Lizenz zurückgesetzt.");
		}
		else {
			// kein Zurücksetzen mehr
			context.getWindow().setStatusText("Vorgang abgebrochen.");
		}
	}

	/**
	 * steht immer dann zur Verfügung, wenn Lizenzen erzeugt werden können
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void exportExcelLic(ContextLizenz context) throws Exception {
		// Der Recordaufbau für die Excel-Daten
		Map<Integer, String> recordDescriptor = new TreeMap<Integer, String>();
		// The numeric key sets the column order; the text is both the header and the key that
		// records use below.
		recordDescriptor.put(1, "Mandant");
		recordDescriptor.put(2, "Bezeichnung");
		recordDescriptor.put(3, "Lizenzart");
		recordDescriptor.put(4, "max. Inventare");
		recordDescriptor.put(5, "AdminConsole");
		recordDescriptor.put(6, "GRUND");
		recordDescriptor.put(7, "ANLBU");
		recordDescriptor.put(8, "BEWEG");
		recordDescriptor.put(9, "WEBCLIENT");
		recordDescriptor.put(10, "KAIDROID");
		recordDescriptor.put(11, "Anzahl");
		recordDescriptor.put(12, "IDs");
		
		// Datenformate spezifizieren
		Format DF_0 = new DecimalFormat("#");
		// Formats are looked up by column name: whole numbers for counts, day-month-year for
		// dates.
		Map<String, Format> columnFormate = new HashMap<String, Format>();
		columnFormate.put("max. Inventare", DF_0);
		columnFormate.put("GRUND", Const.SDF_ddMMyyyy);
		columnFormate.put("ANLBU", Const.SDF_ddMMyyyy);
		columnFormate.put("BEWEG", Const.SDF_ddMMyyyy);
		columnFormate.put("WEBCLIENT", Const.SDF_ddMMyyyy);
		columnFormate.put("KAIDROID", Const.SDF_ddMMyyyy);
		columnFormate.put("Anzahl", DF_0);

		// Dieser Aufbau nimmt alle für das Excel benötigten Informationen auf:
		// 1) Excel-Sheetname (Schlüssel)
		// 2) Column-Order (innere Map)
		Map<String, Map<Integer, String>> recordDescriptorList = new LinkedHashMap<String, Map<Integer, String>>();
		// The single sheet is named "Lizenz" and uses the column layout above.
		recordDescriptorList.put("Lizenz", recordDescriptor);
		
		// wie soll die Exportdatei heißen?
		String name = context.lizenz.getName();
		// File name example: name "X" and version "5.4" give "Lizenz-X-5.4-" plus a yyyyMMddHHmmss
		// timestamp. Empty parts are left out together with their hyphen.
		String version = context.lizenz.getVersion();
		StringBuilder sb = new StringBuilder();
		sb.append("Lizenz");
		if(!name.isEmpty()) {
			sb.append("-").append(name);
		}
		if(!version.isEmpty()) {
			sb.append("-").append(version);
		}
		sb.append("-").append(Const.SDF_yyyyMMddHHmmss.format(System.currentTimeMillis()));
			
		// Einrichtung des XLS-Writers mit unserem Format
		XLSWriter writer = new XLSWriter();
		writer.setDefaultFileName(sb.toString());
		// A false return means the user cancelled, and nothing is written.
		if(writer.open(context.getDialog(), null, recordDescriptorList, false)) {
			try {
				writer.setColumnFormate(columnFormate);
				
				// The list returned by getMandantList is sorted in place by the mandant
				// comparator.
				List<LizenzMandant> l2mList = context.lizenz.getMandantList();
				// nach Mandant sortieren
				l2mList.sort(LizenzMandantComparator.getInstance());
				
				for(LizenzMandant l2m : l2mList) {
					Map<String, Object> record = new HashMap<String, Object>();
					record.put("Mandant", l2m.getName());
					record.put("Bezeichnung", l2m.getBezeichnung());
					// The license type is the first version's name, so each mandant needs at least
					// one version here.
					record.put("Lizenzart", l2m.getVersionList().get(0).getName());
					
					// Each feature with an expiry date fills the column named after it.
					// Long.MAX_VALUE is written as "31.12.9999", and other dates are formatted as
					// day.month.year strings.
					l2m.getFeatureList().forEach(l2f -> {
						if(l2f.getGueltigBis() != null) {
							record.put(l2f.getName(), l2f.getGueltigBis().equals(Long.MAX_VALUE) ? "31.12.9999" : Const.SDF_ddMMyyyy.format(l2f.getGueltigBis()));
							
							if(l2f instanceof LizenzFeatureMain) {
								LizenzFeatureMain l2fMain = (LizenzFeatureMain)l2f;
								record.put("max. Inventare", l2fMain.getMaxInventarAnzahl());
								// A TRUE admin console flag shows as "X"; false or null leaves the
								// cell empty.
								record.put("AdminConsole", Boolean.TRUE.equals(l2fMain.getAdminConsole()) ? "X" : "");
							}
							if(l2f instanceof LizenzFeatureKaidroid) {
								LizenzFeatureKaidroid l2fDroid = (LizenzFeatureKaidroid)l2f;
								record.put("Anzahl", l2fDroid.getIdList().size());
								StringBuffer sbIdList = new StringBuffer();
								l2fDroid.getIdList().forEach(id ->{
									sbIdList.append(id).append(" | ");
								});
								// das abschließende Trennzeichen " | " ist überflüssig ...
								if(sbIdList.length() > 3) {
									sbIdList.delete(sbIdList.length()-3, sbIdList.length());
								}
								record.put("IDs", sbIdList.toString());
							}
						}
					});
					
					// One row per mandant; columns with no value in the record stay empty.
					writer.write(record);
				}
			
				context.getWindow().setStatusText("Lizenz exportiert.");
			}
			finally {
				// The writer is closed even when writing a row throws.
				writer.close();
			}
		}
		else 
			context.getWindow().setStatusText("Vorgang abgebrochen.");
	}

	/**
	 * gibt die gewünschte DoubleClick-Aktion zurück
	 * 
	 * @param context
	 * @return
	 */
	public String getDbClickAction(ContextLizenz context) {
		// ist es ein Mandant?
		if(context.selectedValue instanceof LizenzMandant) {
			// A double click opens the edit dialog for the row's type only if that edit button is
			// currently visible; otherwise the code "REFR" is returned.
			if(context.btnUpdMandantVisible)
				return "!updateMandant";
		}
		// ist es eine Version?
		else if(context.selectedValue instanceof LizenzVersion) {
			if(context.btnUpdVersionVisible)
				return "!updateVersion";
		}
		// ist es ein Feature?
		else if(context.selectedValue instanceof LizenzFeature) {
			if(context.btnUpdFeatureVisible)
				return "!updateFeature";
		}

		return "REFR";
	}
	
	/**
	 * wenn ein Lizenz-Objekt vorhanden ist,
	 * dann wird der aktuelle Wert gesetzt.
	 * 
	 * @param context
	 * @param attribute
	 * @param value
	 */
	public void setLizenzHeader(ContextLizenz context, String attribute, String value) {
		// Unknown attribute names change nothing, but the buttons are still recomputed, since name
		// and version take part in the equality checks for apply and reset.
		if(context.lizenz != null) {
			if(attribute.equals("name")) {
				context.lizenz.setName(value);
			}
			else if(attribute.equals("version")) {
				context.lizenz.setVersion(value);
			}
			initButtons(context);
		}
	}
	
	/**
	 * wenn ein Lizenz-Objekt vorhanden ist,
	 * dann wird der aktuelle Wert zurückgegeben.
	 * 
	 * @param context
	 * @param attribute
	 * @return
	 */
	public String getLizenzHeader(ContextLizenz context, String attribute) {
		String result = null;
		if(context.lizenz != null) {
			if(attribute.equals("name")) {
				result = context.lizenz.getName();
			}
			else if(attribute.equals("version")) {
				result = context.lizenz.getVersion();
			}
			else if(attribute.equals("warning")) {
				// A null license version counts as "". Server version "5.4" with license version
				// "5.3" produces the warning text, and equal versions give "".
				if(!Optional.ofNullable(context.lizenz.getVersion()).orElse("").equals(context.version)) {
					result = "Lizenz für Version " + context.version + " ungültig.";
				}
			}
		}
		// Never returns null; a missing license or an unknown attribute yields "".
		return result != null ? result : "";
	}
	
	/* ***********************************************************
	 * Hilfsmethoden für die Darstellung der Zeilen
	 * */

	public boolean isMandant(Object o) {
		// Row-type tests used by the view to choose how to render a row.
		return o instanceof LizenzMandant;
	}

	public boolean isVersion(Object o) {
		return o instanceof LizenzVersion;
	}

	public boolean isFeature(Object o) {
		return o instanceof LizenzFeature;
	}

	public javax.swing.Icon getButtonIconAllMandanten(ContextLizenz context) {
		// Plus while nothing is open, minus once anything is open, matching what the next toggle
		// click will do.
		return context.openMandantenLines.size() == 0 ? Images.IMG_PLUS_8x8 : Images.IMG_MINUS_8x8;
	}

	public javax.swing.Icon getButtonIconAllVersionen(ContextLizenz context) {
		return context.openVersionenLines.size() == 0 ? Images.IMG_PLUS_8x8 : Images.IMG_MINUS_8x8;
	}

	public boolean isButtonAllMandantenEnabled(ContextLizenz context) {
		// Toggling all mandants needs at least one row in the model.
		return !context.model.isEmpty();
	}

	public boolean isButtonAllVersionenEnabled(ContextLizenz context) {
		// Versions can only be toggled all at once while at least one mandant is open, because
		// toggleAllVersionen opens versions of open mandants only.
		return context.openMandantenLines.size() > 0;
	}

	public javax.swing.Icon getButtonIcon(ContextLizenz context, Object o) {
		// Mandant and version rows get plus or minus depending on their open state; feature rows
		// get no icon.
		if(o instanceof LizenzMandant) 
			return context.openMandantenLines.contains(o) ? Images.IMG_MINUS_8x8 : Images.IMG_PLUS_8x8;
		else if(o instanceof LizenzVersion)
			return context.openVersionenLines.contains(o) ? Images.IMG_MINUS_8x8 : Images.IMG_PLUS_8x8;
		else
			return null;
	}

	public String getButtonName(Object o) {
		// The name is built from hashCode, so objects with equal hash codes get the same name.
		return "btn" + o.hashCode();
	}

	public String getMandantBezeichnung(LizenzMandant lm) {
		// Cuts to at most 20 characters; a 23-character text keeps its first 20, and shorter texts
		// stay as they are.
		return lm.getBezeichnung().substring(0, Math.min(20, lm.getBezeichnung().length()));
	}

	public String getVersionText(ContextLizenz context, LizenzMandant lm) {
		// A closed mandant row shows its first version's name; an open one shows an empty string.
		if(!context.openMandantenLines.contains(lm))
			return lm.getVersionList().get(0).getName();
		else
			return "";
	}

	public String getStatusText(ContextLizenz context, LizenzMandant lm) {
		// A closed mandant row shows the status of its MAIN feature; an open one shows nothing.
		if(!context.openMandantenLines.contains(lm))
			return getStatusText(context, lm.getFeature(LizenzFeature.MAIN));
		else
			return "";
	}

	public Color getStatusTextColor(ContextLizenz context, LizenzMandant lm) {
		// Red marks a mandant that the license does not cover.
		if(context.lizenz.isLizenziert(lm))
			return Color.BLACK;
		else
			return Color.RED;
	}

	public String getStatusText(ContextLizenz context, LizenzVersion lv) {
		if(!context.openVersionenLines.contains(lv))
			return getStatusText(context, lv.getFeature(LizenzFeature.MAIN));
		else
			return "";
	}

	public Color getStatusTextColor(ContextLizenz context, LizenzVersion lv) {
		if(context.lizenz.isLizenziert(lv.getParent()))
			return Color.BLACK;
		else
			return Color.RED;
	}

	public String getStatusText(ContextLizenz context, LizenzFeature lf) {
		// Delegates to the same status text that dumpLizenz logs.
		return Lizenz.getStatusText(lf);
	}

	public Color getStatusTextColor(ContextLizenz context, LizenzFeature lf) {
		// A feature shows red when it is deprecated or not licensed for its mandant; the mandant
		// is reached through the feature's version.
		if(!lf.isDeprecated() && context.lizenz.isLizenziert(lf.getParent().getParent(), lf))
			return Color.BLACK;
		else
			return Color.RED;
	}

	/**
	 * Lizenzdaten dumpen
	 * 
	 * @param logLevel
	 * @param lizenz
	 */
	private void dumpLizenz(int logLevel, Lizenz lizenz) {
		// Logs the license holder, then each mandant, version and feature, indented by tabs per
		// level, with each feature's expiry value and status text.
		B2Protocol.getInstance().log(logLevel, "LizenzNehmer:\t\t\t" + lizenz.getName());
		for(LizenzMandant lm : lizenz.getMandantList()) {
			B2Protocol.getInstance().log(logLevel, "\tMandant:\t\t\t" + lm.toString());
			for(LizenzVersion lv : lm.getVersionList()) {
				B2Protocol.getInstance().log(logLevel, "\t\tVersion:\t\t" + lv.toString());
				for(LizenzFeature lf : lv.getFeatureList()) {
					B2Protocol.getInstance().log(logLevel, "\t\t\tKomponente:\t" + lf.toString() + "\t\t\t" + lf.getGueltigBis() + " => " + Lizenz.getStatusText(lf));
				}
			}
		}
	}
}

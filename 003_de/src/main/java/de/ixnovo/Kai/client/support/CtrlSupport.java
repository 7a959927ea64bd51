/*
 * Manages support packages ("Wartungspakete") through two dialog contexts: a list context that
 * shows the packages the server reports for the current mandant, and a detail context that
 * creates, imports or shows the contents of one package. onInitContext fills each new context from
 * the context that opened it, and handleContext dispatches the operation codes. initTable,
 * initButtons and initControls recompute the table model and the widget flags after every change.
 * Long transfers are run by B2ProgressBar, which calls the static importExportDump, downloadDump
 * or uploadDump by name with an Object[] whose order must match that method's casts. When the
 * detail dialog confirms, it only pops itself; onUpdateContext then queues the chosen code with
 * the package onto the list context, and handleContext does the work there.
 */
package de.ixnovo.Kai.client.support;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.SupportPackager;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaDownloadSuppRequest;
import de.ixnovo.Kai.data.DtaDownloadSuppResponse;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaSupportFileData;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.Kai.data.DtaSupportPackageRequest;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Kai.utils.comparator.DtaSupportPackageComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlSupport extends SubCtrl {
	
	/**
	 * Injected by Spring. It is passed as the first parameter to importExportDump because that
	 * static method cannot reach this field.
	 */
	@Autowired
	private ServiceProvider serviceProvider;
	
	/**
	 * Passes the list context class and the detail context class to SubCtrl.
	 */
	public CtrlSupport() {
		super(ContextSupport.class, ContextSupportAuswahl.class);
	}

	@Override
	public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newContext) {
		// The list context copies the mode, caption and user and loads the table only when it is
		// opened from a ContextSelect. On any other path the existing model and selection are
		// kept, but the button flags are recomputed every time.
		if (newContext instanceof ContextSupport) {
			ContextSupport contextSupport = (ContextSupport) newContext;
			if (context instanceof ContextSelect) {
				ContextSelect contextSelect = (ContextSelect) context;
				contextSupport.modus = opecod;
				contextSupport.setCaption("Wartungspakete verwalten");
				contextSupport.user = contextSelect.user;
				initTable(contextSupport);
			}
			initButtons(contextSupport);
		}
		else if (newContext instanceof ContextSupportAuswahl) {
			ContextSupportAuswahl contextSupportAuswahl = (ContextSupportAuswahl) newContext;
			if (context instanceof ContextSupport) {
				ContextSupport contextSupport = (ContextSupport) context;
				// The list's modus is stored as clientServerModus, and the op code that opened the
				// dialog becomes betriebsModus, which the isBetriebsModus* checks read.
				contextSupportAuswahl.clientServerModus = contextSupport.modus;
				contextSupportAuswahl.betriebsModus = opecod;
				contextSupportAuswahl.selectedItem = contextSupport.selectedItem;
				contextSupportAuswahl.dialogTitle = "Wartungspaket";
				// EXPO starts from a fresh package for the current mandant. It turns on config,
				// log files, master data, inventories, history and inventory counts, and turns
				// photos off. The event log, user and permission flags keep whatever
				// DtaSupportPackage starts with.
				if (opecod.equals("EXPO")) {
					contextSupportAuswahl.dtaSupportPackage = new DtaSupportPackage();
					contextSupportAuswahl.dtaSupportPackage.manHH.mandant.copyFrom(dc.user.getManHH().mandant);
					contextSupportAuswahl.dtaSupportPackage.flagConfig.setContent(true);
					contextSupportAuswahl.dtaSupportPackage.flagLogfiles.setContent(true);
					contextSupportAuswahl.dtaSupportPackage.flagStammdaten.setContent(true);
					contextSupportAuswahl.dtaSupportPackage.flagInventare.setContent(true);
					contextSupportAuswahl.dtaSupportPackage.flagFotos.setContent(false);
					contextSupportAuswahl.dtaSupportPackage.flagHistorie.setContent(true);
					contextSupportAuswahl.dtaSupportPackage.flagInventuren.setContent(true);
					contextSupportAuswahl.dialogTitle = contextSupportAuswahl.dialogTitle + " - Erstellen";
				}
				else if (opecod.equals("IMPO")) {
					// IMPO works on a new object filled by copyFrom from the selected row, whereas
					// INHA below uses the selected row object itself. Both need a selected item,
					// which the button flags require before these codes can be chosen.
					contextSupportAuswahl.dtaSupportPackage = new DtaSupportPackage();
					contextSupportAuswahl.dtaSupportPackage.copyFrom(contextSupport.selectedItem);
					contextSupportAuswahl.dialogTitle = contextSupportAuswahl.dialogTitle + " - Einspielen";
				}
				else if (opecod.equals("INHA")) {
					contextSupportAuswahl.dtaSupportPackage = contextSupport.selectedItem;
					contextSupportAuswahl.dialogTitle = contextSupportAuswahl.dialogTitle + " - Inhalt";
				}
			}
			// initControls reads dtaSupportPackage and, for import, selectedItem, so one of the
			// three branches above must have set the package.
			initControls(contextSupportAuswahl);
		}
	}

	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
		if (newContext instanceof ContextSupport) {
			ContextSupport contextSupport = (ContextSupport) newContext;
			if (oldContext instanceof ContextSupportAuswahl) {
				// Only a confirm (IMRT or EXRT) from the detail dialog is passed on. Cancelling
				// with ABBR pops the dialog without queuing anything. The queued action carries
				// the dialog's package as its data item.
				if (opecod.equals("IMRT") || opecod.equals("EXRT")) {
					ContextSupportAuswahl contextSupportAuswahl = (ContextSupportAuswahl) oldContext;
					B2ActionQueue.getInstance().addAndExecute(new B2Action(contextSupport, opecod, contextSupportAuswahl.dtaSupportPackage));
				}
			}
		}
	}
	
	
	/**
	 * Keeps the selection by position, not by identity. It remembers the row index of the current
	 * item in the old model, reloads from the server and picks the same index in the new list. For
	 * example, row 3 is kept if the new list still has at least 4 rows; otherwise the selection
	 * becomes null.
	 */
	private void initTable(ContextSupport context) {
		int selectedRow = -1;		
		if (context.model != null && context.selectedItem != null) {
			selectedRow = context.model.getRowIndexFrom(context.selectedItem);
		}
		// The filter is uppercased because getFilterText uppercases the text it compares against,
		// which makes matching case-insensitive.
		String filter = context.filterText.getContent().toUpperCase().trim();
		List<DtaSupportPackage> paketList = getServerSupportPackages(filter);
		context.model = new XmlTableModel<DtaSupportPackage>(paketList, DtaSupportPackageComparator.getInstance());
		if (selectedRow >= 0 && selectedRow < context.model.getRowCount()) {
			context.selectedItem = context.model.getRowValue(selectedRow);
		}
		else {
			context.selectedItem = null;
		}
	}
	

	private void initButtons(ContextSupport context) {
		// Import is offered only for a valid package that holds at least one data part. A package
		// with only configuration or log files cannot be imported, though it can still be
		// downloaded or deleted.
		context.isBtnImportVisible = context.selectedItem != null && context.selectedItem.isInvalid.isFalse() 
				&& (context.selectedItem.flagStammdaten.isTrue()
				|| context.selectedItem.flagInventare.isTrue()
				|| context.selectedItem.flagHistorie.isTrue()
				|| context.selectedItem.flagInventuren.isTrue()
				|| context.selectedItem.flagFotos.isTrue()
				|| context.selectedItem.flagEreignisprotokoll.isTrue()
				|| context.selectedItem.flagBenutzer.isTrue()
				|| context.selectedItem.flagBerechtigungen.isTrue());
		context.isBtnDownloadVisible = context.selectedItem != null;
		// Upload and export need no selection, so they are always visible.
		context.isBtnUploadVisible = true;
		context.isBtnExportVisible = true;
		context.isBtnLoeschenVisible = context.selectedItem != null;
		context.isBtnInhaltVisible = context.selectedItem != null && context.selectedItem.isInvalid.isFalse();
	}
	
	/**
	 * Sets the detail dialog's checkboxes in three steps: it resets every flag, applies the mode
	 * (export, import or contents), then applies the dependencies between parts. The dependency
	 * step also clears the package flags themselves, so the create button and the later transfer
	 * see the same choice the dialog shows. The CHK code re-runs this method after each checkbox
	 * change.
	 */
	private void initControls(ContextSupportAuswahl context) {
		
		// initialisiere Flags für Dialog
		context.isChkConfigEnabled = false;
		context.isChkLogfilesEnabled = false;
		context.isChkHistorieEnabled = false;
		context.isChkInventurenEnabled = false;
		context.isChkInventareEnabled = false;
		context.isChkFotosEnabled = false;
		context.isChkStammdatenEnabled = false;
		context.isChkEreignisprotokollEnabled = false;
		context.isChkBenutzerEnabled = false;
		context.isChkBerechtigungenEnabled = false;
		
		// Config and log-file boxes are shown in every mode but stay disabled unless exporting, so
		// import and contents views only display them.
		context.isChkConfigVisible = true;
		context.isChkLogfilesVisible = true;
		context.isChkHistorieVisible = false;
		context.isChkInventurenVisible = false;
		context.isChkInventareVisible = false;
		context.isChkFotosVisible = false;
		context.isChkStammdatenVisible = false;
		context.isChkEreignisprotokollVisible = false;
		context.isChkBenutzerVisible = false;
		context.isChkBerechtigungenVisible = false;
		context.isChkDeleteAnlbuVerbindungVisible = false;
		context.isKommentarEditable = false;
		
		if (isBetriebsModusExport(context)) {

			context.isChkLogfilesEnabled = true;
			context.isChkConfigEnabled = true;
			context.isChkHistorieVisible = true;
			context.isChkInventareVisible = true;
			// Photos are shown unless the parameter fotos.enabled holds something other than
			// "true" (any case); the default is "true". The box is enabled below regardless of
			// whether it is visible.
			context.isChkFotosVisible = B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
			context.isChkInventurenVisible = true;
			context.isChkStammdatenVisible = true;
			context.isChkEreignisprotokollVisible = true;
			context.isChkBenutzerVisible = true;
			context.isChkBerechtigungenVisible = true;

			context.isChkHistorieEnabled = true;
			context.isChkInventareEnabled = true;
			context.isChkFotosEnabled = true;
			context.isChkInventurenEnabled = true;
			context.isChkStammdatenEnabled = true;
			// The event-log box is the only export option that depends on a permission check of
			// the current user for the current manHH.
			context.isChkEreignisprotokollEnabled = dc.user.granted(dc.user.getManHH(), 1, 42);
			context.isChkBenutzerEnabled = true;
			context.isChkBerechtigungenEnabled = true;
			context.isKommentarEditable = true;
		}
		
		else if (isBetriebsModusImport(context)) {
			
			// In import mode the extra box for deleting the Anlbu link is shown too, and nothing
			// is made editable beyond the parts the package contains.
			context.isChkHistorieVisible = true;
			context.isChkInventareVisible = true;
			context.isChkFotosVisible = B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
			context.isChkInventurenVisible = true;
			context.isChkStammdatenVisible = true;
			context.isChkEreignisprotokollVisible = true;
			context.isChkBenutzerVisible = true;
			context.isChkBerechtigungenVisible = true;
			context.isChkDeleteAnlbuVerbindungVisible = true;
			
			// Each box is enabled only when the selected package actually contains that part. The
			// checked state lives in the dtaSupportPackage copy, so the user can drop parts but
			// not add any.
			context.isChkHistorieEnabled = context.selectedItem.flagHistorie.isTrue();
			context.isChkInventareEnabled = context.selectedItem.flagInventare.isTrue();
			context.isChkFotosEnabled = context.selectedItem.flagFotos.isTrue();
			context.isChkInventurenEnabled = context.selectedItem.flagInventuren.isTrue();
			context.isChkStammdatenEnabled = context.selectedItem.flagStammdaten.isTrue();
			context.isChkEreignisprotokollEnabled = context.selectedItem.flagEreignisprotokoll.isTrue();
			context.isChkBenutzerEnabled = context.selectedItem.flagBenutzer.isTrue();
			context.isChkBerechtigungenEnabled = context.selectedItem.flagBerechtigungen.isTrue();
			
		}

		else if (isBetriebsModusInhalt(context)) {
			
			// The contents view only shows boxes; all of them stay disabled because the reset
			// above is not undone.
			context.isChkHistorieVisible = true;
			context.isChkInventareVisible = true;
			context.isChkFotosVisible = B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
			context.isChkInventurenVisible = true;
			context.isChkStammdatenVisible = true;
			context.isChkEreignisprotokollVisible = true;
			context.isChkBenutzerVisible = true;
			context.isChkBerechtigungenVisible = true;
			
		}

		// Abhängigkeiten aktivieren
		if (context.dtaSupportPackage.flagStammdaten.isFalse()) {
			context.isChkInventareEnabled = false;
			context.isChkInventurenEnabled = false;
			context.dtaSupportPackage.flagInventare.setFalse();
			context.dtaSupportPackage.flagInventuren.setFalse();
		}
		
		if (context.dtaSupportPackage.flagInventare.isFalse()) {
			context.isChkFotosEnabled = false;
			context.isChkInventurenEnabled = false;
			context.isChkHistorieEnabled = false;
			context.dtaSupportPackage.flagFotos.setFalse();
			context.dtaSupportPackage.flagInventuren.setFalse();
			context.dtaSupportPackage.flagHistorie.setFalse();
		}
		
		// Permissions need users. After these rules, the create button is enabled only if at least
		// one flag is still set, config and logs included.
		if (context.dtaSupportPackage.flagBenutzer.isFalse()) {
			context.isChkBerechtigungenEnabled = false;
			context.dtaSupportPackage.flagBerechtigungen.setFalse();
		}
		
		// Buttons aktivieren
		context.isBtnErstellenEnabled = context.dtaSupportPackage.flagConfig.isTrue()
				|| context.dtaSupportPackage.flagLogfiles.isTrue()
				|| context.dtaSupportPackage.flagStammdaten.isTrue()
				|| context.dtaSupportPackage.flagInventare.isTrue()
				|| context.dtaSupportPackage.flagFotos.isTrue()
				|| context.dtaSupportPackage.flagHistorie.isTrue()
				|| context.dtaSupportPackage.flagInventuren.isTrue()
				|| context.dtaSupportPackage.flagEreignisprotokoll.isTrue()
				|| context.dtaSupportPackage.flagBenutzer.isTrue()
				|| context.dtaSupportPackage.flagBerechtigungen.isTrue();
	}
	

	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		// Returns true when the code was handled here and false to let the caller try elsewhere.
		// The detail dialog's EXRT, IMRT and ABBR only pop it; the work follows on the list
		// context through onUpdateContext.
		if (contextStack.peek() instanceof ContextSupportAuswahl) {
			ContextSupportAuswahl context = (ContextSupportAuswahl) contextStack.peek();
			if (opecod.equals("EXRT")) {
				context.getWindow().popContext();
				return true;
			}
			else if (opecod.equals("IMRT")) {
				context.getWindow().popContext();
				return true;
			}
			else if (opecod.equals("ABBR")) {
				context.getWindow().popContext();
				return true;
			}
			else if (opecod.equals("CHK")) {
				initControls(context);
				return true;
			}
		}
		else if (contextStack.peek() instanceof ContextSupport) {
			ContextSupport context = (ContextSupport) contextStack.peek();
			if (opecod.equals("IMPO")) {
				// IMPO and EXPO push an empty detail context; onInitContext fills it using the
				// same op code.
				context.getWindow().pushContext(new ContextSupportAuswahl());
				return true;
			}
			else if (opecod.equals("EXPO")) {
				context.getWindow().pushContext(new ContextSupportAuswahl());
				return true;
			}
			else if (opecod.equals("DELE")) {
				// A return value of 0 is the Yes answer. If delete throws, the method is left
				// before the selection and table are updated.
				if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Möchten Sie das Wartungspaket wirklich löschen?",
						"Wartungspaket löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
					delete(context.modus, context.selectedItem);
					// The item chosen here is only a position marker for initTable, which looks it
					// up in the old model and picks that index in the reloaded list. Deleting row
					// 2 of 5 selects the row that moves up into index 2. Deleting the last row 4
					// selects row 3. Deleting the only row clears the selection.
					int selectedRow = context.model.getRowIndexFrom(context.selectedItem);
					if (selectedRow == context.model.getRowCount()-1) {
						selectedRow--;
					}
					if (selectedRow >= 0 && selectedRow <= context.model.getRowCount()-1) {
						context.selectedItem = context.model.getRowValue(selectedRow);
					}
					else {
						context.selectedItem = null;
					}
					initTable(context);
					initButtons(context);
				}
				else {
					context.getWindow().setStatusText("Vorgang abgebrochen.");
				}
				return true;
			}
			else if (opecod.equals("DOWN")) {
				download(context);
				return true;
			}
			else if (opecod.equals("UPLO")) {
				// The table and buttons are refreshed even when upload throws, so a package stored
				// before the failure still shows up.
				try {
					upload(context);
				}
				finally {
					initTable(context);
					initButtons(context);
				}
				return true;
			}
			else if (opecod.equals("INHA")) {
				// Packages marked invalid open no contents dialog, matching the hidden button.
				if (context.selectedItem.isInvalid.isFalse()) {
					context.getWindow().pushContext(new ContextSupportAuswahl());
				}
				return true;
			}
			else if (opecod.equals("SELE")) {
				initButtons(context);
				return true;
			}
			else if (opecod.equals("FILT")) {
				initTable(context);
				initButtons(context);
				return true;
			}
			else if (opecod.equals("CC")) {
				// CC refreshes exactly like FILT.
				initTable(context);
				initButtons(context);
				return true;
			}
			else if (opecod.equals("IMRT")) {
				// Declining throws out of handleContext before anything is read or deleted.
				if(JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
						"ACHTUNG! Alle Daten des Mandanten " + dc.user.getManHH().mandant.toString().trim() + " werden überschrieben.\n\nFortfahren?",
						"Wartungspaket einspielen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0) {
					throw new Exception("Vorgang abgebrochen.");
				}
				// The mandant record is read before the import because importExportDump deletes
				// the mandant for IMPO. The finally block saves this copy back on success, error
				// and cancel alike.
				Mandant origMandant = serviceProvider.getMandantenService().getMandant(dc.user.getUser(), dc.user.getMandant().getMandant());
				B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putManReq);
				((DtaMandantPKey) req.getPKeyZeile(0)).mandant.copyFrom(dc.user.getManHH().mandant);
				try {
					DtaSupportPackage dtaSupportPackage = new DtaSupportPackage();
					// currentDataItem is the package carried by the action that onUpdateContext
					// queued.
					dtaSupportPackage.copyFrom(currentDataItem);
					// The array order must match the casts in importExportDump: service provider,
					// user, op code, package.
					B2ProgressBar pbar = new B2ProgressBar("Wartungspaket einspielen", CtrlSupport.class, "importExportDump", new Object[] {serviceProvider, context.user, "IMPO", dtaSupportPackage});
					pbar.start();						
					// After start() returns, an exception wins over a cancel, and only a clean run
					// shows the returned server message.
					if (pbar.getLastException() != null) {
						throw new Exception(pbar.getLastException().getMessage());
					}
					else if (pbar.isCancelled()) {
						throw new Exception("Vorgang abgebrochen.");
					}
					else if (pbar.getResult() != null) {
						context.getWindow().setStatusText((String) pbar.getResult());
					}
					// The mandant is selected again only after a successful import; error paths
					// jump to the catch and skip this.
					dc.user.setMandant(serviceProvider, origMandant.getMandant(), null);
				}
				catch (Exception e) {
					// Failures are shown as status text and reported as handled; the finally block
					// below still runs first.
					context.getWindow().setStatusText(e.getMessage());
					return true;
				}
				finally {
					// Mandant wieder zurücksetzen
					serviceProvider.getMandantenService().saveMandant(dc.user.getUser(), origMandant);
				}
				return true;
			}
			else if (opecod.equals("EXRT")) {
				try {
					DtaSupportPackage dtaSupportPackage = new DtaSupportPackage();
					dtaSupportPackage.copyFrom(currentDataItem);
					// The target mandant is recorded in the package; the local branch of
					// downloadDump later uses targetManHH to find the package's dump directory.
					dtaSupportPackage.targetManHH.mandant.copyFrom(dc.user.getManHH().mandant);
					B2ProgressBar pbar = new B2ProgressBar("Wartungspaket erstellen", CtrlSupport.class, "importExportDump", new Object[] {serviceProvider, context.user, "EXPO", dtaSupportPackage});
					pbar.start();						
					if (pbar.getLastException() != null) {
						throw new Exception(pbar.getLastException().getMessage());
					}
					else if (pbar.isCancelled()) {
						throw new Exception("Vorgang abgebrochen.");
					}
					else if (pbar.getResult() != null) {
						context.getWindow().setStatusText((String) pbar.getResult());
					}
				}
				finally {
					// The list is reloaded even when the export throws, and the exception then
					// leaves handleContext.
					initTable(context);
				}
				return true;
			}
		}
		return false;
	}

	
	public String getDatum(DtaSupportPackage dtaSupportPackage) {
		return dtaSupportPackage.datum.toExternalString();
	}
	
	public String getInhaltBeschreibung(DtaSupportPackage dtaSupportPackage) {
		// Joins the names of the included parts with ", " and cuts the trailing separator. For
		// example, config and logs give "Konfiguration, Logdateien", and no flags give an empty
		// string without any cut.
		StringBuffer sb = new StringBuffer();
		if (dtaSupportPackage.flagConfig.isTrue()) {
			sb.append("Konfiguration").append(", ");
		}
		if (dtaSupportPackage.flagLogfiles.isTrue()) {
			sb.append("Logdateien").append(", ");
		}
		if (dtaSupportPackage.flagStammdaten.isTrue()) {
			sb.append("Stammdaten").append(", ");
		}
		if (dtaSupportPackage.flagInventare.isTrue()) {
			sb.append("Inventare").append(", ");
		}
		if (dtaSupportPackage.flagFotos.isTrue()) {
			sb.append("Fotos").append(", ");
		}
		if (dtaSupportPackage.flagHistorie.isTrue()) {
			sb.append("Historie").append(", ");
		}
		if (dtaSupportPackage.flagInventuren.isTrue()) {
			sb.append("Inventuren").append(", ");
		}
		if (dtaSupportPackage.flagEreignisprotokoll.isTrue()) {
			sb.append("Ereignisprotokoll").append(", ");
		}
		if (dtaSupportPackage.flagBenutzer.isTrue()) {
			sb.append("Benutzer").append(", ");
		}
		if (dtaSupportPackage.flagBerechtigungen.isTrue()) {
			sb.append("Berechtigungen").append(", ");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length()-2, sb.length());
		}
		return sb.toString();
	}
	
	public String getUserid(DtaSupportPackage dtaSupportPackage) {
		return dtaSupportPackage.userPKey.userid.toString().trim();
	}
	
	public String getVersion(DtaSupportPackage dtaSupportPackage) {
		return dtaSupportPackage.version.toString().trim();
	}
	
	public String getKommentar(DtaSupportPackage dtaSupportPackage) {
		// Trims, then shortens anything over 20 characters to its first 20 plus "...". A
		// 25-character comment becomes 23 characters.
		String result = dtaSupportPackage.kommentar.toString().trim();
		if (result.length() > 20) {
			result = result.substring(0, 20) + "...";
		}
		return result;
	}
	
	public String getDateiname(DtaSupportPackage dtaSupportPackage) {
		return dtaSupportPackage.dateiname.toString().trim();
	}
	
	public String getDateiGroesse(DtaSupportPackage dtaSupportPackage) {
		// The size is shown with a " KB" suffix added to the value's external form.
		return dtaSupportPackage.dateigroesse.toExternalString() + " KB";
	}
	
	private static String getFilterText(DtaSupportPackage dtaSupportPackage) {
		// Builds the text the list filter searches: the date, mandant, time, user, version, file
		// name, comment and the name of each included part, joined by "|" and uppercased. Because
		// the filter is a plain substring test, a search for "FOTOS" or "UNGÜLTIGE DATEI" finds
		// packages by content or validity, and a filter can also match across a "|" boundary.
		StringBuffer sb = new StringBuffer();
		sb.append(dtaSupportPackage.datum.toString().trim());
		sb.append("|").append(dtaSupportPackage.manHH.mandant.toString().trim());
		sb.append("|").append(dtaSupportPackage.uhrzeit.toString().trim());
		sb.append("|").append(dtaSupportPackage.userPKey.userid.toString().trim());
		sb.append("|").append(dtaSupportPackage.version.toString().trim());
		sb.append("|").append(dtaSupportPackage.dateiname.toString().trim());
		sb.append("|").append(dtaSupportPackage.kommentar.toString().trim());
		if (dtaSupportPackage.flagConfig.isTrue()) {
			sb.append("|").append("Konfiguration");
		}
		if (dtaSupportPackage.flagLogfiles.isTrue()) {
			sb.append("|").append("Logdateien");
		}
		if (dtaSupportPackage.flagStammdaten.isTrue()) {
			sb.append("|").append("Stammdaten");
		}
		if (dtaSupportPackage.flagInventare.isTrue()) {
			sb.append("|").append("Inventare");
		}
		if (dtaSupportPackage.flagFotos.isTrue()) {
			sb.append("|").append("Fotos");
		}
		if (dtaSupportPackage.flagHistorie.isTrue()) {
			sb.append("|").append("Historie");
		}
		if (dtaSupportPackage.flagInventuren.isTrue()) {
			sb.append("|").append("Inventuren");
		}
		if (dtaSupportPackage.flagEreignisprotokoll.isTrue()) {
			sb.append("|").append("Ereignisprotokoll");
		}
		if (dtaSupportPackage.flagBenutzer.isTrue()) {
			sb.append("|").append("Benutzer");
		}
		if (dtaSupportPackage.flagBerechtigungen.isTrue()) {
			sb.append("|").append("Berechtigungen");
		}
		if (dtaSupportPackage.isInvalid.isTrue()) {
			sb.append("|").append("Ungültige Datei");
		}
		return sb.toString().toUpperCase(); 
	}

	private List<DtaSupportPackage> getServerSupportPackages(String filter) {
		// Reads the list page by page. Each response holds at most zeile.length rows, and a full
		// page is followed by a further request that carries the response token. With 50 rows per
		// page and 120 packages, pages of 50, 50 and 20 arrive and the short page ends the loop.
		// With exactly 100, a third request returns 0 rows.
		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qrySupportPackagesReq);
		((DtaSupportPackageRequest) req.sKey).mandant.setContent(dc.user.getMandantString());
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qrySupportPackagesResp);
		List<DtaSupportPackage> result = new ArrayList<DtaSupportPackage>();
		int rc = dc.con.anfragen3("SUPPQRY", "IQRY", req, resp);
		while (rc == 0 && resp.count.getContent() != 0) {
			for (int i=0; i<resp.count.getContent(); i++) {
				// Rows are cloned because the same response object is reused for the next page.
				DtaSupportPackage dtaSupportPackage = (DtaSupportPackage) resp.getZeile(i).clone();
				// Filtering happens on the client after each page arrives; an empty or blank
				// filter keeps every row.
				if (filter != null && filter.trim().length() > 0) {
					String filterText = getFilterText(dtaSupportPackage);
					if (filterText.indexOf(filter) != -1) {
						result.add(dtaSupportPackage);
					}
				}
				else {
					result.add(dtaSupportPackage);
				}
			}
			if (resp.count.getContent() < resp.zeile.length) {
				break;
			}
			req.token.copyFrom(resp.token);
			rc = dc.con.anfragen3("SUPPQRY", "IQRY", req, resp);
		}
		// A failed request keeps the rows collected so far and only records the connection
		// message; nothing is thrown.
		if (rc != 0) {
			dc.setFehlermeldung(dc.con.getMessage());
		}
		return result;
	}
	
	private void download(ContextSupport context) throws IOException {
		// The file dialog suggests the package's own file name as the target.
		String fileName = FileDialog.execute(dc.getParent(), 
				"Wartungspaket herunterladen", "Download", context.selectedItem.dateiname.toString().trim(), null, 0);
		if (fileName != null) {
			File file = new File(fileName);
			boolean existed = false;
			if (file.exists()) {
				int rc = JOptionPane.showConfirmDialog(
						context.getWindow().getDesktopPane(),
						"Die Datei\n\n" + file.getAbsolutePath()
								+ "\n\nexistiert bereits.\n Möchten Sie die vorhandene Datei überschreiben?",
						"Überschreiben ?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (rc != 0) {
					context.getWindow().setStatusText("Vorgang abgebrochen.");
					return;
				}
				// An existing file is replaced only after the user confirms overwriting and the
				// download has succeeded.
				existed = true;
			}
			// The array order must match the casts in downloadDump: mode, package, target file.
			B2ProgressBar pbar = new B2ProgressBar("Wartungspaket herunterladen", CtrlSupport.class, "downloadDump", new Object[] {context.modus, context.selectedItem, file});
			pbar.start();						
			// A failed or cancelled download deletes a partly written new target.
			if (pbar.getLastException() != null) {
				if (!existed) {
					file.delete();
				}
				context.getWindow().setStatusText(pbar.getLastException().getMessage());
			}
			else if (pbar.isCancelled()) {
				if (!existed) {
					file.delete();
				}
				context.getWindow().setStatusText("Vorgang abgebrochen.");
			}
			else if (pbar.getResult() != null) {
				context.getWindow().setStatusText((String) pbar.getResult());
			}
		}
		else {
			context.getWindow().setStatusText("Vorgang abgebrochen.");
		}
	}
	
	/**
	 * Lets the user pick a zip file, derives package data from it and hands both to uploadDump
	 * under a progress bar. A missing file stops with a status message before anything is sent.
	 */
	private void upload(ContextSupport context) {
		String fileName = FileDialog.execute(context.getWindow().getDesktopPane(),
				"Wartungspaket heraufladen", "Upload", "zip");
		if (fileName != null) {
			File file = new File(fileName);
			if (!file.exists()) {
				context.getWindow().setStatusText("Datei \"" + file.getAbsolutePath() + "\" existiert nicht.");
				return;
			}
			DtaSupportPackage dtaSupportPackage = null;
			String fehlermeldung = null;
			try {
				// Package data is tried from the zip's contents first, then from the old format.
				// If both give null or either throws (any Throwable), the finally block builds the
				// data from the file's attributes and appends any error message to the comment in
				// parentheses, so the upload still goes ahead.
				dtaSupportPackage = SupportPackager.createDtaSupportPackageFromZip(dc.user.getMandantString().trim(), file);
				if (dtaSupportPackage == null) {
					dtaSupportPackage = SupportPackager.createDtaSupportPackageOldStyle(dc.user.getMandantString().trim(), file);
				}
			}
			catch (Throwable t) {
				fehlermeldung = t.getMessage();
			}
			finally {
				if (dtaSupportPackage == null) {
					dtaSupportPackage = SupportPackager.createDtaSupportPackageFromFileAttr(dc.user.getMandantString().trim(), file);
					if (fehlermeldung != null) {
						dtaSupportPackage.kommentar.setContent(dtaSupportPackage.kommentar.getContent() + " (" + fehlermeldung + ")");
					}
				}
			}
			// The array order must match the casts in uploadDump: mode, package, source file.
			B2ProgressBar pbar = new B2ProgressBar("Wartungspaket heraufladen", CtrlSupport.class, "uploadDump", new Object[] {context.modus, dtaSupportPackage, file});
			pbar.start();						
			if (pbar.getLastException() != null) {
				context.getWindow().setStatusText(pbar.getLastException().getMessage());
			}
			else if (pbar.isCancelled()) {
				context.getWindow().setStatusText("Vorgang abgebrochen.");
			}
			else if (pbar.getResult() != null) {
				context.getWindow().setStatusText((String) pbar.getResult());
			}
		}
		else {
			context.getWindow().setStatusText("Vorgang abgebrochen.");
		}
	}
	
	private void delete(String modus, DtaSupportPackage dtaSupportPackage) {
		// Sends IDEL for the package key. A non-zero return code throws with the server message,
		// which the DELE branch lets escape before it refreshes. On success the connection message
		// is stored through setFehlermeldung.
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getSupportPackageReq);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
		req.pKey.copyFrom(dtaSupportPackage);
		int rc = dc.con.anfragen3("SUPPGET", "IDEL", req, resp);
		if (rc != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
		dc.setFehlermeldung(dc.con.getMessage());
	}
	
	public boolean isBetriebsModusExport(ContextSupportAuswahl context) {
		// betriebsModus holds the op code that opened the detail dialog, as stored in
		// onInitContext.
		return context.betriebsModus.equals("EXPO");
	}
	
	public boolean isBetriebsModusImport(ContextSupportAuswahl context) {
		return context.betriebsModus.equals("IMPO");
	}
	
	public boolean isBetriebsModusInhalt(ContextSupportAuswahl context) {
		return context.betriebsModus.equals("INHA");
	}
	
	/**
	 * Runs an import or export on the server inside the progress bar. For IMPO the current mandant
	 * is deleted through the service before the request is sent. After the op-code request
	 * succeeds, it polls STAT once a second while the return code stays 0 and the user has not
	 * cancelled. A code of 1 is an error. Any other code ends polling normally, and the message
	 * from the first request is returned.
	 */
	public static String importExportDump(B2ProgressBar sender, Object[] params) throws ServiceException {
		ServiceProvider serviceProvider = (ServiceProvider) params[0];
		User user = (User) params[1];
		String opCode = (String) params[2];
		DtaSupportPackage dtaSupportPackage = (DtaSupportPackage) params[3];
		DialogController dc = DialogController.getInstance();
		
		if (opCode.equals("IMPO")) {
			serviceProvider.getMandantenService().deleteMandant(user, dc.user.getMandant(), false, true);
		}
		
		try {
			B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getSupportPackageReq);
			B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
			req.pKey.copyFrom(dtaSupportPackage);
			int rc = dc.con.anfragen3("SUPPGET", opCode, req, resp);
			String result = dc.con.getMessage();
			if (rc == 0) {
				B3MessageGetRequest statreq = MessageFactory.newGetReq(MessageFactory.getSupportPackageReq);
				B3MessageGetResponse statresp = MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
				statreq.pKey.copyFrom(dtaSupportPackage);
				rc = dc.con.anfragen3("SUPPGET", "STAT", statreq, statresp);
				while (rc == 0 && sender.isCancelled() == false) {
					// An interrupted sleep is only logged; polling continues with the next STAT
					// request.
					try { Thread.sleep(1000); } catch (Exception e) { B2Protocol.getInstance().error(e); }
					rc = dc.con.anfragen3("SUPPGET", "STAT", statreq, statresp);
				}
				if (rc == 1) {
					throw new RuntimeException(dc.con.getMessage());
				}
				// On cancel the server is told to stop with IMPC or EXPC, and the method throws
				// that reply's message so the caller reports it.
				if (sender.isCancelled()) {
					B3MessageGetRequest cnclreq = MessageFactory.newGetReq(MessageFactory.getSupportPackageReq);
					B3MessageGetResponse cnclresp = MessageFactory.newGetResp(MessageFactory.getSupportPackageResp);
					cnclreq.pKey.copyFrom(dtaSupportPackage);
					dc.con.anfragen3("SUPPGET", opCode.equals("IMPO") ? "IMPC" : "EXPC", cnclreq, cnclresp);
					throw new RuntimeException(dc.con.getMessage());
				}
			}
			else {
				throw new RuntimeException(result);
			}
			return result;
		}
		finally {
			// The cache is cleared and Stapel reinitialised whatever the outcome, because an
			// import or a partial run may have changed the mandant's data.
			if (dc.cacheManager != null) {
				dc.cacheManager.clear();
			}
			Stapel.getInstance().init(true, SuchArt.I);
		}
		
	}
	
	public static String downloadDump(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		String modus = (String) params[0];
		DtaSupportPackage dtaSupportPackage = (DtaSupportPackage) params[1];
		File targetFile = (File) params[2];
		byte[] daten;
		try {
			// In mode SPS the package is fetched from the server in pieces. In any other mode it
			// is copied from the local dump directory of the package's target mandant.
			if (modus.equals("SPS")) {
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getDownloadSuppReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getDownloadSuppResp);
				((DtaDownloadSuppRequest) req.pKey).dtaSupportPackage.copyFrom(dtaSupportPackage);
				((DtaDownloadSuppRequest) req.pKey).pos.fromExternalString("0");
				int rc = dc.con.anfragen3("SUPPGET", "DWGT", req, resp);
				if (rc == 0) {
					String pruefZiffer = ((DtaDownloadSuppResponse) resp.data).pruefziffer.toString().trim();
					long fileSize = Long.parseLong(((DtaDownloadSuppResponse) resp.data).size.getContent().trim());
					int progressDivValue = 1;
					// The progress bar takes an int range, so large sizes are divided by 10 until
					// they fit, and positions are divided by the same factor. A size of
					// 5,000,000,000 becomes 500,000,000 with a factor of 10.
					while (fileSize > Integer.MAX_VALUE) {
						fileSize /= 10;
						progressDivValue *= 10;
					}
					sender.setProgressRange(0, (int) fileSize);
					daten = ((DtaDownloadSuppResponse) resp.data).daten.getByteContent();
					long actPosition = daten.length;
					// Data goes to a temporary file first and reaches the target only after the
					// checksum matches. The finally block below removes the temporary file in
					// every case.
					File tempFile = File.createTempFile("Kai-", null);
					try {
						FileOutputStream fos = new FileOutputStream(tempFile);
						try {
							while (daten.length > 0 && sender.isCancelled() == false) {
								fos.write(daten);
								((DtaDownloadSuppRequest) req.pKey).pos.fromExternalString(actPosition+"");
								rc = dc.con.anfragen3("SUPPGET", "DWGT", req, resp);
								if (rc == 0) {
									daten = ((DtaDownloadSuppResponse) resp.data).daten.getByteContent();
									actPosition += daten.length;
									sender.setProgressValue((int) (actPosition / progressDivValue));
								}
								else {
									throw new RuntimeException(dc.con.getMessage());
								}
							}
						}
						finally {
							fos.close();
						}
						if (!pruefZiffer.equals(Methods.getPruefzifferFromFile(tempFile))) {
							throw new RuntimeException("Download wurde fehlerhaft beendet.");
						}
						sender.setProgressRange(0, 0);
						if (!B2Utils.copyFile(tempFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
							throw new IOException("Datei " + tempFile.getAbsolutePath() + " kann nicht in " + targetFile.getAbsolutePath() + " umbenannt werden.");
						}
					}
					finally {
						tempFile.delete();
					}
				}
				else {
					throw new RuntimeException(dc.con.getMessage());
				}
			}
			else {
				sender.setProgressRange(0, 0);
				// The source is DumpDir (default "../dump") plus the package's target mandant and
				// its file name; uploadDump uses the user's current mandant instead.
				String dumpDir = dc.clientProperties.getProperty("DumpDir", "../dump") + "/" + dtaSupportPackage.targetManHH.getMandant().trim();
				File sourceFile = new File(dumpDir + "/" + dtaSupportPackage.dateiname.toString().trim());
				if (!B2Utils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
					throw new IOException("Datei " + sourceFile.getAbsolutePath() + " kann nicht in " + targetFile.getAbsolutePath() + " umbenannt werden.");
				}
			}
			return "Wartungspaket heruntergeladen.";
		}
		catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged, and checked ones are wrapped because the
			// method declares no checked exceptions.
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String uploadDump(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		String modus = (String) params[0];
		DtaSupportPackage dtaSupportPackage = (DtaSupportPackage) params[1];
		File sourceFile = (File) params[2];
		byte[] daten;
		int len;
		try {
			// In mode SPS, a first UPLD request sends only the package key. The file then follows
			// in pieces of up to Short.MAX_VALUE (32767) bytes, each in a fresh request with the
			// key and only the bytes actually read. A 70,000-byte file goes as 32767, 32767 and
			// 4466 bytes.
			if (modus.equals("SPS")) {
				FileInputStream fis = new FileInputStream(sourceFile);
				try {
					// The progress range is the file length cast to int, and progress advances by
					// the bytes sent.
					sender.setProgressRange(0, (int) sourceFile.length());
					B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putSupportPackageUploadReq);
					B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putSupportPackageUploadResp);
					req.getPKeyZeile(0).copyFrom(dtaSupportPackage);
					int rc = dc.con.anfragen3("SUPPPUT", "UPLD", req, resp);
					if (rc == 0) {
						int actLen = 0;
						daten = new byte[Short.MAX_VALUE];
						len = fis.read(daten);
						while (len != -1) {
							req = MessageFactory.newPutReq(MessageFactory.putSupportPackageUploadReq);
							resp = MessageFactory.newPutResp(MessageFactory.putSupportPackageUploadResp);
							req.getPKeyZeile(0).copyFrom(dtaSupportPackage);
							DtaSupportFileData dtaSupportFileData = (DtaSupportFileData) req.getDataZeile(0);
							dtaSupportFileData.daten.setByteContent(daten, len);
							rc = dc.con.anfragen3("SUPPPUT", "UPLD", req, resp);
							if (rc == 0) {
								actLen += len;
								sender.setProgressValue(actLen);
								// Cancel is checked after each accepted piece, so the server may
								// already hold part of the file when the exception is thrown.
								if (sender.isCancelled()) {
									throw new RuntimeException("Vorgang abgebrochen");
								}
								len = fis.read(daten);
							}
							else {
								throw new RuntimeException(dc.con.getMessage());
							}
						}
					}
					else {
						throw new RuntimeException(dc.con.getMessage());
					}
				}
				finally {
					fis.close();
				}
			}
			else {
				sender.setProgressRange(0, 0);
				// The target is DumpDir (default "../dump") plus the current mandant and the
				// package's file name.
				String dumpDir = dc.clientProperties.getProperty("DumpDir", "../dump") + "/" + dc.user.getMandantString().trim();
				File targetFile = new File(dumpDir + "/" + dtaSupportPackage.dateiname.toString().trim());
				if (!B2Utils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
					throw new IOException("Datei " + sourceFile.getAbsolutePath() + " kann nicht in " + targetFile.getAbsolutePath() + " umbenannt werden.");
				}
			}
			return "Wartungspaket heraufgeladen.";
		}
		catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged, and checked ones are wrapped because the
			// method declares no checked exceptions.
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		if (e.getID() == 401) {								// KEY_PRESSED
			if (e.isConsumed() == false) {
				// take care of refresh key - F5
				if (e.getKeyCode() == 116 && !e.isConsumed()) {
					// F5 reloads only on the list context: it refreshes the table and buttons,
					// queues a REFR action and consumes the key. The superclass handler is still
					// called afterwards for every key event.
					if (contextStack.peek() instanceof ContextSupport) {
						ContextSupport contextSupport = (ContextSupport) contextStack.peek();
						initTable(contextSupport);
						initButtons(contextSupport);
						B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "REFR", null));
						e.consume();
					}
				}
			}
		}
		return super.onKeyEvent(contextStack, e);
	}
	
}

/*
 * Drives the Rubrik maintenance dialog and its nested dialog for editing a rubric's visibility
 * formula (fsichtbar). onInitContext prepares each dialog when it is pushed, handleContext
 * dispatches the operation codes, and update sends insert, change, visibility and delete requests
 * to RubrikCache. editItem is a working copy built by resetEditFields, so selectedItem stays
 * untouched until a cache write succeeds. openLines and formelCount together track which rubrics
 * with a visibility formula are expanded in the list.
 */
package de.ixnovo.Kai.client.rubriken;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.print.layouts.LayoutStammRubriken;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.RubrikComparator2;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlRubrik extends SubCtrl {
	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlRubrik() {
		super(ContextRubrik.class, ContextSichtbarFormel.class);
	}	
	
	@Override
	public void onInitContext(String opecod, B2DialogContext context, B2DialogContext newDialog) throws ServiceException {
		if (newDialog instanceof ContextRubrik) {
			// The parent is cast to ContextSelect, so opening the Rubrik dialog from any other
			// parent throws ClassCastException.
			ContextSelect parentDialog = (ContextSelect) context;
			ContextRubrik rubrikDialog = (ContextRubrik) newDialog;

			rubrikDialog.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
			rubrikDialog.isFeatureBewegLicensed = dc.isFeatureBewegLicensed;
			resetEditFields(rubrikDialog);
			
			rubrikDialog.extended.setFalse();
			
			rubrikDialog.cacheFilterModesList = new ArrayList<>();
			
			// An 11-character sort key, preset to "Rubrik", that DRUC hands to RubrikComparator2
			// for the printed order.
			rubrikDialog.sortText = new B2DataElementStringItem(11);
			rubrikDialog.sortText.fromExternalString("Rubrik");
			
			initSichtbarFormelCount(rubrikDialog);
			
		} else if (newDialog instanceof ContextSichtbarFormel) {
			ContextRubrik parentDialog = (ContextRubrik) context;
			ContextSichtbarFormel myDialog = (ContextSichtbarFormel) newDialog;
			
			myDialog.editItem = parentDialog.editItem;
			
			// The formula dialog edits a trimmed text copy; editItem's fsichtbar changes only when
			// UEBE accepts the formula.
			myDialog.formel = parentDialog.editItem.data.fsichtbar.getContent().trim();

			// Editing is allowed only for a rubric whose manHH matches dc.user.getManHH(); others
			// open read-only. parentDialog.selectedItem must be set at this point.
			if (dc.user.getManHH().isContentEqual(parentDialog.selectedItem.pKey.manHH))
				myDialog.setModeUpdate();
			else
				myDialog.setModeShow();
		}
	}

	@Override
	public boolean handleContext( final String opecod, 
								  final B2DataItem currentDataItem, 
								  Stack<B2DialogContext> contextStack) throws Exception {
		if (contextStack.peek() instanceof ContextRubrik) {
			ContextRubrik context = (ContextRubrik) contextStack.peek();

			if (opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
				// After a successful write the edit fields are rebuilt from selectedItem, which
				// for IDEL is already the neighbour that update chose.
				if (update( opecod, context))
					resetEditFields(context);
			} else if (opecod.equals("SHAL")) {
				// SHAL toggles all formula lines: when every counted line is open, all are closed;
				// otherwise all are opened. Example: formelCount 3 with one line open gives 1
				// against 3, so the list is cleared and all three rubrics are added.
				if (context.openLines.size() == context.formelCount) {
					context.openLines.clear();
				} else {
					context.openLines.clear();
					
					Map<String,DtaRubrik> map = dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);
					
					context.formelCount = 0;
					for (DtaRubrik dtaRubrik : map.values()) {
						if( ! dtaRubrik.data.fsichtbar.isContentEmpty()) {
							context.openLines.add(dtaRubrik);
						}
					}
					
				}
				initSichtbarFormelCount(context);
			} else if (opecod.equals("SHOW")) {
				// SHOW toggles one line; contains and remove rely on DtaRubrik equality.
				if (context.openLines.contains(currentDataItem))
					context.openLines.remove(currentDataItem);
				else
					context.openLines.add((DtaRubrik) currentDataItem);
					
				initSichtbarFormelCount(context);
			} else if( opecod.equals("DRUC")) {
				// The layout's boolean argument is true unless the Buckr code equals "0000" and
				// the extended view is off.
				new Preview().execute(  null, "Rubriken", 1, 1, -1, new LayoutStammRubriken(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), !dc.user.getBuckr().getBuckr().equals("0000") || context.extended.isTrue(), new RubrikComparator2(context.sortText.toString()), null));
			}
			else if( opecod.equals("GO")) {
				context.selectedItem = (DtaRubrik) currentDataItem;
				resetEditFields(context);
			} else if( opecod.equals("EXT")) {
				// The selection is cleared before the EXTENDEDVIEW filter mode is switched to
				// match context.extended.
				resetDialog(context);
				
				if (context.extended.isTrue())
					context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
				else
					context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
			} else if( opecod.equals("CHKB")) {
				// After this check at least one of bewegung and aenderbar is true: when both are
				// false, aenderbar is set.
				if (context.editItem.data.bewegung.isFalse() && context.editItem.data.aenderbar.isFalse())
					context.editItem.data.aenderbar.setContent(true);
			} else if( opecod.equals("SFOR")) {
				context.getWindow().pushContext( new ContextSichtbarFormel());
			} else {
				return false;
			}
		} else if (contextStack.peek() instanceof ContextSichtbarFormel) {
			final ContextSichtbarFormel context = (ContextSichtbarFormel) contextStack.peek();

			if( opecod.equals("CNCL")) {
				context.getWindow().popContext();
			} else if( opecod.equals("UEBE")) {
				// The text is wrapped as a Schalter-type formula free item and checked against the
				// free items built for the current mandant and Buckreis.
				Map<String,FreeItem> fiMap = FidMethods.createFreeItems( dc.cacheManager, dc.user.getMandantString(), dc.user.getBucKreisString(), "", "", null);
				DtaFreeItem dfi = new DtaFreeItem();
				dfi.data.datatyp.fromExternalString("Schalter");
				dfi.data.kategorie.fromExternalString("Formel");
				dfi.data.formel.fromExternalString( context.formel.trim());
				FreeItem newFi = new FreeItem(dfi);
				
				try {
					FormelParser.checkFormel( newFi, fiMap, null, new FormelFunctions( KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()));
					// fsichtbar is written only after checkFormel passes; popContext must run
					// before peekContext so that the peek returns the underlying ContextRubrik
					// that update expects.
					context.editItem.data.fsichtbar.fromExternalString( context.formel.trim());
					context.getWindow().popContext();
					
					update( "SFOR", (ContextRubrik) context.getWindow().peekContext());
					
				} catch( FreeItemException fie) {
					// A rejected formula keeps the dialog open and shows the message; the
					// exception is logged only at log level 200 or above.
					if( B2Protocol.getLogLevel() >= 200) {
						B2Protocol.getInstance().error(fie);
					}
					
					context.getWindow().setStatusText( fie.getMessage());
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Builds a fresh working copy: with no selection only the manHH key is taken from dtaMandant
	 * for a new rubric, otherwise every field is copied from the selected rubric.
	 */
	private void resetEditFields(ContextRubrik context) {
		// Bearbeitetes Object angelegen
		context.editItem = new DtaRubrik();

		if (context.selectedItem == null) {
			context.editItem.pKey.manHH.copyFrom(context.dtaMandant.pKey);
			context.setFocusCandidateName("edtRubrik");
		} else {
			// Bearbeitung setzen
			context.editItem.copyFrom(context.selectedItem);

			context.setFocusCandidateName("edtBezeichnung");
		}
	}

	private void resetDialog(ContextRubrik context) {
		// setSelectedItem(null) deselects the list row, and its return value becomes the new
		// selectedItem before the edit fields are rebuilt.
		context.selectedItem = (DtaRubrik) context.scrollPanel.setSelectedItem(null);
		resetEditFields(context);
	}

	/**
	 * Counts rubrics with a non-empty visibility formula under the current filter modes; SHAL
	 * compares this count with the size of openLines.
	 */
	private void initSichtbarFormelCount(ContextRubrik context) {
		Map<String,DtaRubrik> map = 
				dc.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList);
		
		context.formelCount = 0;
		for (DtaRubrik dtaRubrik : map.values()) {
			if( ! dtaRubrik.data.fsichtbar.isContentEmpty())
				context.formelCount++;
		}
	}
	
	/**
	 * Returns true only when the cache accepted the request. Without a selection only IWRT is
	 * handled; with one, IUPD, SFOR and IDEL are. A failed insert marks the rubrik field, and a
	 * failed update marks the bezeichnung field, with attribute 'X', and the exception message is
	 * shown.
	 */
	private boolean update( String opeCod, ContextRubrik context) {
		RubrikCache cache = dc.cacheManager.get(RubrikCache.class);
		
		if (context.selectedItem == null) {
			if (opeCod.equals("IWRT")) {
				try {
					cache.insert(context.editItem);
					context.getWindow().setStatusText( cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.editItem.pKey.rubrik.setFAttribut('X');
					context.getWindow().setStatusText( e.getMessage());
				}
			}
		} else if (context.selectedItem instanceof DtaRubrik) {
			if (opeCod.equals("IUPD")) {
				try {
					cache.update(context.editItem);
					context.getWindow().setStatusText( cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.editItem.data.bezeichnung.setFAttribut('X');
					context.getWindow().setStatusText( e.getMessage());
				}
			} else if (opeCod.equals("SFOR")) {
				try {
					cache.updateSichtbarkeit(context.editItem);
					context.getWindow().setStatusText( cache.getLastMessage());
					return true;
				} catch (Exception e) {
					context.editItem.data.bezeichnung.setFAttribut('X');
					context.getWindow().setStatusText( e.getMessage());
				}
			}
			else if (opeCod.equals("IDEL")) {
				try {
					// The row to select after the delete is looked up before deleting: the next
					// one, or else the previous one; if neither exists, null clears the selection.
					DtaRubrik selectedRubrik = cache.getNext( context.selectedItem, context.cacheFilterModesList);
					if (selectedRubrik == null)
						selectedRubrik = cache.getPrev( context.selectedItem, context.cacheFilterModesList);

					cache.delete(context.selectedItem.pKey);
					context.selectedItem = (DtaRubrik) context.scrollPanel.setSelectedItem(selectedRubrik);
					context.getWindow().setStatusText( cache.getLastMessage());
				} catch (Exception e) {
					context.getWindow().setStatusText( e.getMessage());
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyEvent( Stack<B2DialogContext> contextStack, KeyEvent ke) {
		// F5 acts only on an unconsumed key press; the event goes to the superclass in every case.
		if (ke.getID() == KeyEvent.KEY_PRESSED) {
			if (!ke.isConsumed()) {
				// F5 - Reset Eingabefelder
				if (ke.getKeyCode() == KeyEvent.VK_F5 && contextStack.peek() instanceof ContextRubrik) {
					// F5 only resets while the Rubrik list is on top.
					resetDialog( (ContextRubrik) contextStack.peek());
				}
			}
		}
		return super.onKeyEvent(contextStack, ke);
	}
}

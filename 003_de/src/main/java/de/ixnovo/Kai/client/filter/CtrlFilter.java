/*
 * Drives a dialog that runs data import and export filters through three kinds of dialog context.
 * A ContextFilterQry lets the user pick a DtaFilter. On GOGO it builds a ContextXmlFilter around a
 * new FilterCtrl, pushes it and queues START, which either opens a pre-dialog or runs the filter.
 * The FilterCtrl's protocolList feeds the result table, its status feeds the error message, and
 * workMode decides whether the reader or the writer names the data source. Returning from a
 * ContextRubrikAuswahl with EXP reruns the filter with the chosen rubrics.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.DtaFilter;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.Kai.print.layouts.LayoutDatenImpExp;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Stack;

import org.springframework.stereotype.Component;

@Component
public class CtrlFilter extends SubCtrl {

	public CtrlFilter() {
		super(ContextXmlFilter.class, ContextFilterQry.class);
	}
	
	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
		if (newContext instanceof ContextXmlFilter) {
			ContextXmlFilter context = (ContextXmlFilter) newContext;
			// The user's manHH is the default, but a query context's value overrides it, and a
			// null there becomes an empty DtaMandantPKey rather than the user's key.
			context.manHH = DialogController.getInstance().user.getManHH();	
			
			if (oldContext instanceof ContextFilterQry) {
				ContextFilterQry contextFilterQry = (ContextFilterQry) oldContext;
				if (contextFilterQry.manHH != null) {
					context.manHH = contextFilterQry.manHH;
				} else {
					context.manHH = new DtaMandantPKey();
				}
			}
		}
	}

	@Override
	public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
		if (newContext instanceof ContextXmlFilter) {
			ContextXmlFilter context = (ContextXmlFilter) newContext;
			context.manHH = DialogController.getInstance().user.getManHH();
			
			if (oldContext instanceof ContextRubrikAuswahl) {
				ContextRubrikAuswahl contextRubrikAuswahl = (ContextRubrikAuswahl) oldContext;
				// After rubric selection, params are rebuilt as: first element kept, selected
				// rubric map at index 1, third element kept or null. For example, {a, b} becomes
				// {a, map, null}. This needs params to be an Object[] with at least one element.
				if (opecod.equals("EXP")) {
					// Nach Rubrikauswahl
					context.undoList.clear();
					Object[] oldParams = (Object[]) context.params;
					context.params = new Object[] { oldParams[0], contextRubrikAuswahl.selectedRubrikMap, oldParams.length > 2 ? oldParams[2] : null };
					context.filterCtrl.process(context.getWindow(), context.workMode, context.params);
				}
				else {
					// Any other opcode returning from rubric selection also pops the filter
					// context.
					context.getWindow().popContext();
				}
			}
		}
	}
	
	@Override
	public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
		if (contextStack.peek() instanceof ContextXmlFilter) {
			ContextXmlFilter context = (ContextXmlFilter) contextStack.peek();
			if (opecod.equals("START")) {
				// A pre-dialog is used only when the context has one and the filter allows it;
				// otherwise the filter runs directly.
				if (context.vorschaltDialogContext != null && context.filterCtrl.getFilter().canVorschaltDialog()) {
					contextStack.push(context.vorschaltDialogContext);
				} else {
					// The run is posted to the AWT event queue, so it starts after the events
					// already waiting there are handled.
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							context.undoList.clear();
							context.filterCtrl.process(context.getWindow(), context.workMode, context.params);
						}
					});
				}
			} else if (opecod.equals("UNDO")) {
				// Undo is run as its own work mode with null params, and the table model is
				// rebuilt so it shows the updated protocol list.
				context.filterCtrl.process(context.getWindow(), "Undo", null);
				context.model = new XmlTableModel<DtaProto>(context.filterCtrl.protocolList);
			} else if (opecod.equals("ENDE")) {
				// ENDE keeps the context open and only refreshes status and table, while CANCL
				// shows the status and leaves the context.
				dc.setFehlermeldung(context.filterCtrl.status);
				context.model = new XmlTableModel<DtaProto>(context.filterCtrl.protocolList);
			} else if (opecod.equals("CANCL")) {
				dc.setFehlermeldung(context.filterCtrl.status);
				contextStack.pop();
			} else if (opecod.equals("CHFIL")) {
				if (context.showErrorsOnly.isTrue()) {
					ArrayList<DtaProto> filterValues = new ArrayList<DtaProto>();
					for (int i = 0; i < context.filterCtrl.protocolList.size(); i++) {
						DtaProto item = context.filterCtrl.protocolList.get(i);
						// Only entries whose trimmed type is exactly "***" are kept, so " *** "
						// passes while "**" does not.
						if ((item.getType().trim()).equals("***"))
							filterValues.add(item);
					}
					context.model = new XmlTableModel<DtaProto>(filterValues);
				} else {
					context.model = new XmlTableModel<DtaProto>(context.filterCtrl.protocolList);
				}
			} else if (opecod.equals("DRUK")) {
				// Import and Reimport title the preview with the reader name; every other mode
				// uses the writer name.
				if (!context.workMode.equals("Import") && !context.workMode.equals("Reimport")) {
					new Preview().execute(null, context.filterCtrl.getWriter().getName(), 1, 1, -1, new LayoutDatenImpExp(context));
				} else {
					new Preview().execute(null, context.filterCtrl.getReader().getName(), 1, 1, -1, new LayoutDatenImpExp(context));
				}
			} else {
				// Opcodes not handled here return false, while every handled branch falls through
				// to return true.
				return false;
			}
		} else if (contextStack.peek() instanceof ContextFilterQry) {
			ContextFilterQry context = (ContextFilterQry) contextStack.peek();
			if (opecod.equals("GO")) {
				// GO only remembers the item; GOGO prefers this remembered item and falls back to
				// the current data item.
				context.selectedItem = (DtaFilter) currentDataItem;
			} else if (opecod.equals("GOGO")) {
				DtaFilter dtaFilter = context.selectedItem != null ? context.selectedItem : (DtaFilter) currentDataItem;
				ContextXmlFilter contextFilter = new ContextXmlFilter();
				contextFilter.workMode = context.workMode;
				// Each run gets a new FilterCtrl. The params and pre-dialog context are assigned
				// by reference, not copied.
				contextFilter.filterCtrl = FilterCtrl.createFilterCtrl(dtaFilter);
				contextFilter.params = context.params;
				contextFilter.vorschaltDialogContext = context.vorschaltDialogContext;
				contextStack.push(contextFilter);
				// START is queued for the new context, which is now on top of the stack and so is
				// handled by the ContextXmlFilter branch.
				B2ActionQueue.getInstance().addAndExecute(new B2Action(contextFilter, "START", null));
			}
		} else if (contextStack.peek() instanceof ContextRubrikAuswahl) {
			// Any opcode in rubric selection pops that context.
			contextStack.pop();
		} else {
			return false;
		}
		return true;
	}
	
	public String getFilterLabelText(ContextXmlFilter contextXmlFilter) {
		String workMode = contextXmlFilter.workMode;
		return workMode + " Filter";
	}
	
	public String getFilterName(ContextXmlFilter contextXmlFilter) {
		// Work modes other than these four yield an empty name.
		if (contextXmlFilter.workMode.equals("Import") || contextXmlFilter.workMode.equals("Reimport")) {
			return contextXmlFilter.filterCtrl.getFilter().getImportName();
		} else if (contextXmlFilter.workMode.equals("Export") || contextXmlFilter.workMode.equals("Zuordnung")) {
			return contextXmlFilter.filterCtrl.getFilter().getExportName();
		} else
			return "";
	}
	
	public String getDatenQuelleName(ContextXmlFilter contextXmlFilter) {
		if (contextXmlFilter.workMode.equals("Import") || contextXmlFilter.workMode.equals("Reimport")) {
			return contextXmlFilter.filterCtrl.getReader().getName();
		} else if (contextXmlFilter.workMode.equals("Export") || contextXmlFilter.workMode.equals("Zuordnung")) {
			return contextXmlFilter.filterCtrl.getWriter().getName();
		} else
			return "";
	}
	
	public boolean isRueckgaengigVisible(ContextXmlFilter contextXmlFilter) {
		// Undo is offered only if FilterCtrl's own undoList is non-empty and the filter is an
		// import filter in INSERT mode.
		return (contextXmlFilter.filterCtrl.undoList.size() > 0)
				&& (contextXmlFilter.filterCtrl.getFilter() instanceof IImportFilter)
				&& (((IImportFilter) contextXmlFilter.filterCtrl.getFilter()).getImportMode() == IImportFilter.INSERT);
	}
	
}

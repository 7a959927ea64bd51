/*
 * Builds one selectable row per filter in the selection context. It creates a FilterCtrl for each
 * filter to get its name and reader or writer name for the work mode, and always shows at least
 * twelve rows.
 */
package de.ixnovo.Kai.client.filter;

import de.ixnovo.Kai.filterCtrl.FilterCtrl;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;

import javax.swing.border.LineBorder;

class PanelFilterSelectScroll extends B2CustScrollPanel {
	static int[] myColumns = { 1 };
	static int[] myRows = { 1 };
	
	public PanelFilterSelectScroll(int x, int y, int width, int height, B2DialogContext dialogContext) throws Exception {
		super(x, y, width, height, myRows, myColumns, 12, 1, dialogContext);
		ContextFilterQry context = (ContextFilterQry) dialogContext;
		boolean alternate = true;
		int lineCount = 0;
		for (int i = 0; i < context.filterList.size(); i++) {
			FilterCtrl<?> filterCtrl = FilterCtrl.createFilterCtrl(context.filterList.get(i));
			String key = "";
			// For the import modes, the key joins import name and reader name, for example
			// {Name-Source}. Export and Zuordnung use the export and writer names, and other modes
			// leave the key empty.
			if (context.workMode.equals("Import") || context.workMode.equals("Reimport")) {
				key = "{" + filterCtrl.getFilter().getImportName() + "-" + filterCtrl.getReader().getName() + "}";
			} else if (context.workMode.equals("Export") || context.workMode.equals("Zuordnung")) {
				key = "{" + filterCtrl.getFilter().getExportName() + "-" + filterCtrl.getWriter().getName()	+ "}";
			}
			// alternate is flipped before each row is built, so the first row gets false and later
			// rows alternate. Each row answers GOGO and GO.
			registerItem("pnlFilterSelectZeile" + key, new PanelFilterSelectZeile(0, lineCount, 1, 1, context.filterList.get(i), filterCtrl, key, alternate = !alternate, dialogContext)).defineAction("GOGO;GO");
			lineCount++;
		}
		// Fewer than twelve filters still reserve twelve rows; for example, 3 filters give 12 rows
		// and 15 give 15.
		setRows(Math.max(lineCount, 12));
		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelFilterSelectQry_SCROL_singleMark");
	}
	
}

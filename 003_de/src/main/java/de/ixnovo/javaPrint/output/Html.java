/*
 * Writes HTML output by preparing the layout and then having it write the HTML; only the layout
 * argument is used here.
 */
package de.ixnovo.javaPrint.output;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LayoutDef;

public class Html {

	public void execute(String target,
                        String jobName,
						int startPageNum,
						int pageFrom,
						int pageTo,
						B2LayoutDef layoutDef) throws Exception {

		B2Protocol.protocol("+ Start HTML-Ausgabe.");

		// The layout has to be prepared before writeHtml can run.
		layoutDef.preparePrint();
		layoutDef.writeHtml();

		B2Protocol.protocol("  Ende  HTML-Ausgabe.");

	}
}

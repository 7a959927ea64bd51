/*
 * Builds a maintenance tab on a grid layout: six horizontal separators split it into sections, and
 * the label, input and button rows inside them appear only when the current user's rights or
 * configuration parameters allow. Each button gets an action code through defineAction, and the
 * log-level fields are bound to the context's logLevelClient and logLevelServer values.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustLabelText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedElement;

import java.awt.event.KeyEvent;

class PanelSelectWartung extends B2CustTabbedElement {
	/**
	 * Column and row sizes of the grid passed to the superclass; every position used below refers
	 * to these cells.
	 */
	static int[] myColumns = new int[] {2,25,1,8,1,8,1,8,1,8,1,15,1,15,1,15,1};
	static int[] myRows = new int[] {10,1,1,6,10,2,1,1,6,10,2,1,1,6,10,2,1,1,6,10,2,1,1,6,10,2,1,1,6,10,2,1,1};

	public PanelSelectWartung(ContextSelect context) {
		super(myRows,myColumns,context);

		DialogController dc = DialogController.getInstance();

		// Separators start five rows apart, each spanning 15 columns from column 1.
		registerItem(new B2CustHorizontalLine(1,1,15,context));
		registerItem(new B2CustHorizontalLine(1,6,15,context));
		registerItem(new B2CustHorizontalLine(1,11,15,context));
		registerItem(new B2CustHorizontalLine(1,16,15,context));
		registerItem(new B2CustHorizontalLine(1,21,15,context));
		registerItem(new B2CustHorizontalLine(1,26,15,context));
		
		if (dc.user.granted(UserSession.MANDANT,UserSession.ADMIN)) {
			registerItem("lblSPS",new B2CustLabelText(1,3,5,1,"Wartungspakete verwalten",1,context));
	        registerItem("btnSPS",new B2CustButton(15, 4, 1, 1, "Verwalten", 3, 1, context)).defineAction("SPS").setMnemonic(KeyEvent.VK_V);
	        
			// Zeile 2
			registerItem("lblProtokollStufe", new B2CustLabelText(1,8,5,1,"Protokollierungsstufe",1,context));
			// The "fat" profile matches in any letter case; an unset profile defaults to the empty
			// string and takes the else branch. In "fat" only the client field is shown, at column
			// 13, with no Client/Server captions.
			if (B2Parameter.getInstance().get("spring.profiles.active", "").equalsIgnoreCase("fat"))
				registerItem("edtProtokollStufeClient", new B2CustInputField(13,9,1,1,context.logLevelClient,1,4,context));
			else {
				registerItem("lblProtokollStufeClient", new B2CustPlainText(11,8,1,1,"Client",1,context));
				registerItem("edtProtokollStufeClient", new B2CustInputField(11,9,1,1,context.logLevelClient,1,4,context));
				// The server field also needs the GLOBAL admin right, on top of the MANDANT check
				// above.
				if (dc.user.granted(UserSession.GLOBAL,UserSession.ADMIN)) {
					registerItem("lblProtokollStufeServer", new B2CustPlainText(13,8,1,1,"Server",1,context));
					registerItem("edtProtokollStufeServer", new B2CustInputField(13,9,1,1,context.logLevelServer,1,4,context));
				}
			}
	        // The change button is registered whichever profile branch ran.
	        registerItem("btnProtokollStufeAendern",new B2CustButton(15, 9, 1, 1, "Ändern", 3, 1, context)).defineAction("LOGL").setMnemonic(KeyEvent.VK_N);
		}
        
		// Checked independently, so a GLOBAL admin without MANDANT rights still sees this row.
		if (dc.user.granted(UserSession.GLOBAL,UserSession.ADMIN)) {
			registerItem(new B2CustLabelText(1,13,5,1,"Benutzerinformation",1,context));
			registerItem(new B2CustButton(15, 14, 1, 1, "Verwalten", 3, 1, context)).defineAction("USRE");
		}

		// The default "false" hides this row unless createHelp is set to "true", in any case.
		if (B2Parameter.getInstance().get("createHelp","false").equalsIgnoreCase("true")) {
			registerItem(new B2CustLabelText(1,18,5,1,"Sprungmarken für F1-Hilfe erstellen",1,context));
			registerItem(new B2CustButton(15, 19, 1, 1, "Ausführen", 3, 1, context)).defineAction("JUMP");
		}
    }
}

/*
 * Builds the input grid for one Gang record, binding each field to the edit item held in the
 * shared ContextGang. Labels sit on rows 0 and 2 and their fields directly below on rows 1 and 3.
 * Every editable field except the Gang number gets sperren(context.mode==3). The status is shown
 * as text looked up from its code. Inventory-number range fields appear only when the active
 * formatter can increment, with extra check-digit fields when it has a checksum.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelGangBody extends B2CustSubPanel 
{
	/**
	 * Ones alternate with content widths, so content sits in odd columns 1 to 11 and the even
	 * columns act as spacers; for example, column 3 is 12 wide.
	 */
	static int[] myColumns = new int []{1, 6, 1, 12, 1, 15, 1, 15, 1, 22, 1, 22, 1};
	/**
	 * Label rows (0 and 2) are 2 high, and field rows (1 and 3) are 4 high.
	 */
	static int[] myRows = new int []{2, 4, 2, 4};
	
	public PanelGangBody (int iPosX, int iPosY, int columnSpan, int rowSpan, ContextGang context)
	{
		super(iPosX, iPosY, columnSpan, rowSpan, myRows, myColumns, context);
			
		registerItem("lblGangNr"		, new B2CustPlainText      (1,  0, 2, 1, "Gang-Nr.", 1, context));
		// The Gang number gets sperren(true) in every mode, unlike the other inputs, which pass
		// context.mode==3.
		registerItem("edtGangNr"		, new B2CustInputField     (1,  1, 1, 1, context.editItem.pKey.gangnr, 1, 4, context)).sperren(true);

		registerItem("lblGeraet"		, new B2CustPlainText      (3,  0, 2, 1, "Ger\u00e4t", 1, context));
		registerItem("edtGeraet"		, new B2CustInputField     (3,  1, 1, 1, context.editItem.data.resourceid, 1, 4, context)).sperren(context.mode==3);

		registerItem("lblStart"			, new B2CustPlainText      (5,  0, 1, 1, "Start", 1, context));
		registerItem("edtStart"			, new B2CustInputField     (5,  1, 1, 1, context.editItem.data.datumstart, 1, 4, context)).sperren(context.mode==3);
		
		registerItem("lblEnde"			, new B2CustPlainText      (7,  0, 1, 1, "Ende", 1, context));
		registerItem("edtEnde"			, new B2CustInputField     (7,  1, 1, 1, context.editItem.data.datumende, 1, 4, context)).sperren(context.mode==3);
		
		registerItem("lblAnsager"		, new B2CustPlainText      (9,  0, 1, 1, "Ansager", 1, context));
		registerItem("edtAnsager"		, new B2CustInputField     (9,  1, 1, 1, context.editItem.data.ansager, 1, 4, context)).sperren(context.mode==3);
		
		registerItem("lblAufschreiber"	, new B2CustPlainText      (11,  0, 1, 1, "Aufschreiber", 1, context));
		registerItem("edtAufschreiber"	, new B2CustInputField     (11,  1, 1, 1, context.editItem.data.aufschreiber, 1, 4, context)).sperren(context.mode==3);
		
		registerItem("lblGangStatus"	, new B2CustPlainText      (1,  2, 3, 1, "Status", 1, context));
		// The status code is used directly as an array index, so any value outside
		// Const.gangStatus throws at construction.
		String statusText = Const.gangStatus[context.editItem.data.status.getContent()];
		B2DataElementStringItem s = new B2DataElementStringItem(15);
		s.setContent(statusText);
		registerItem("edtGangStatus"	, new B2CustOutputField    (1,  3, 3, 1, s                             , 1, 4, context));

		IInvNumFormatter formatter = (IInvNumFormatter)InvNumFormatterFactory.getInstance().getFormatter();
		// When the formatter cannot increment, no inventory-number widgets are registered, and
		// columns 5 and 7 on rows 2 and 3 stay empty.
		if (formatter.canIncrement())
		{
			registerItem("lblInvNrVon"		, new B2CustPlainText      (5,  2, 2, 1, "Inventarnr. von", 1, context));
			registerItem("lblInvNrBis"		, new B2CustPlainText      (7,  2, 2, 1, "Inventarnr. bis", 1, context));
			if (formatter.hasCheckSum())
			{
					registerItem("edtInvNrVon"		, new B2CustInputField     (5,  3, 1, 1, context.numvon, 1, 4, context)).sperren(context.mode==3).defineAction("PZVON");
					// The check-digit output shares cell (5,3) with its input and is attached to
					// it with glueTo(1). The PZVON action on the input is defined alongside it.
					registerItem("edtInvNrVonPz"	, new B2CustOutputField    (5,  3, 1, 1, context.numvonpz, 1, 4, context)).glueTo(1);
					registerItem("edtInvNrBis"		, new B2CustInputField     (7,  3, 1, 1, context.numbis, 1, 4, context)).sperren(context.mode==3).defineAction("PZBIS");
					registerItem("edtInvNrBisPz"	, new B2CustOutputField    (7,  3, 1, 1, context.numbispz, 1, 4, context)).glueTo(1);
			}
			else
			{
					registerItem("edtInvNrVon"		, new B2CustInputField     (5,  3, 1, 1, context.numvon, 1, 4, context)).sperren(context.mode==3);
					registerItem("edtInvNrBis"		, new B2CustInputField     (7,  3, 1, 1, context.numbis, 1, 4, context)).sperren(context.mode==3);
			}
		}
		
		registerItem("lblKontrolleur"	, new B2CustPlainText      (9,  2, 1, 1, "Kontrolleur", 1, context));
		registerItem("edtKontrolleur"	, new B2CustInputField     (9,  3, 1, 1, context.editItem.data.kontrolleur, 1, 4, context)).sperren(context.mode==3);

		registerItem("lblInventurleiter", new B2CustPlainText      (11,  2, 1, 1, "Inventurleiter", 1, context));
		// This is an output field, so it gets no sperren call and is displayed the same way in
		// every mode.
		registerItem("edtInventurleiter", new B2CustOutputField    (11,  3, 1, 1, context.editItem.data.inventurleiter, 1, 4, context));
	}
}

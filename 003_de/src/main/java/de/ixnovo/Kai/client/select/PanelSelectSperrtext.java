/*
 * Shows the window's current status text as one centred HTML label, then resets the status text to
 * empty.
 */
package de.ixnovo.Kai.client.select;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

@SuppressWarnings("serial")
class PanelSelectSperrtext extends B2CustSubPanel
{
  static int[] myColumns = { 5, 70, 5 };
  static int[] myRows = { 50, 100 };

  public PanelSelectSperrtext(int x, int y, int width, int height, ContextSelect context)
  {
    super(x, y, width, height, myRows, myColumns, context);

    DialogController dc = (DialogController) context.controller;

		StringBuffer sb = new StringBuffer();
		sb.append("<html><center>");
		// The regex matches a literal backslash followed by n, not a newline character. The limit
		// of -1 keeps trailing empty parts, so "A\nB\n" splits into "A", "B" and "", giving three
		// lines that each end in <BR>.
		String[] s = context.getWindow().getStatusText().split("\\\\n",-1);
		for (int i=0; i<s.length; i++)
		{
			// Lines of more than 50 characters are wrapped by B2Utils.getWrappedString2 using
			// width 350 and the desktop pane's font. Each resulting piece gets its own <BR>.
			if (s[i].length() > 50)
			{
				String[] t = B2Utils.getWrappedString2(s[i], 350, dc.getWindow(context).getDesktopPane().getFont());
				for (int j=0; j<t.length; j++)
				{
					sb.append(t[j]).append("<BR>");
				}
			}
			else
			{
				sb.append(s[i]).append("<BR>");
			}
		}
		sb.append("</center></html>");
		
    registerItem("lblSperrtext", new B2CustPlainText3( 1, 1, 1, 1, sb.toString(), 3, context) );
    
    // The text is cleared only after it has been copied into the label.
    context.getWindow().setStatusText("");
	}
}

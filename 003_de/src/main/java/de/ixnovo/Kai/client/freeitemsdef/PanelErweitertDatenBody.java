/*
 * Scrolling panel that holds a single multi-line input for a note (bemerkung), locked in display
 * mode 3.
 */
package de.ixnovo.Kai.client.freeitemsdef;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputArea;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

class PanelErweitertDatenBody extends B2CustScrollPanel
{
   static int[] myColumns = {1, 98, 1};
   static int[] myRows = {1};

   public PanelErweitertDatenBody(int x, int y, int cols, int rows, ContextFid context)
   {
      // Convenience constructor that takes the note and mode from the ContextFid; editItem must be
      // set first, or this dereference throws NullPointerException.
      this(x, y, cols, rows, context.editItem.data.bemerkung, context.mode, context);
   }

   PanelErweitertDatenBody(int x, int y, int cols, int rows, B2DataElementStringItem bemerkung, int mode, B2DialogContext context)
   {
      super(x, y, cols, rows, myRows, myColumns, 100, myColumns.length, context);

      // Zeilennummer für die nachfolgend plazierten Items.
      int lineCount = 4;

      // im Anzeigemodus gesperrt
      boolean locked = mode == 3;

      registerItem("edtBemerkung", new B2CustInputArea(1, lineCount, 1, 92, 1, bemerkung, 1, 4, context)).sperren(locked);

      // Math.max with lineCount 4 always gives 100 here, so the panel gets 100 scroll rows, and
      // each scroll step moves 18 units.
      setRows(Math.max(lineCount, 100));
      setUnitIncrement(18);
      setContextID("PanelErweitertDatenBodyScroll_SCROLA");
   }
}

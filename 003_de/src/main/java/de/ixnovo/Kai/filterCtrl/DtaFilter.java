/*
 * Data group of five class names (controller, filter, reader, writer and error class), each a
 * string item of length 100 registered under its own field name. The constructor registers all
 * five, so the group always contains every item, even those left empty.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaFilter extends B3DataGroupItem
{
  public B2DataElementStringItem ctrlClassName = new B2DataElementStringItem(100);
  public B2DataElementStringItem filterClassName = new B2DataElementStringItem(100);
  public B2DataElementStringItem readerClassName = new B2DataElementStringItem(100);
  public B2DataElementStringItem writerClassName = new B2DataElementStringItem(100);
  public B2DataElementStringItem errorClassName = new B2DataElementStringItem(100);

  public DtaFilter()
  {
    registerItem(ctrlClassName, false, "ctrlClassName");
    registerItem(filterClassName, false, "filterClassName");
    registerItem(readerClassName, false, "readerClassName");
    registerItem(writerClassName, false, "writerClassName");
    registerItem(errorClassName, false, "errorClassName");
  }
}

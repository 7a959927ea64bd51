/*
 * Prints the pages of a B2LayoutDef through the Java print service API and acts itself as the
 * Printable that the services call back. execute can send all pages as one PrinterJob to the
 * printer stored under "drucker". With page attributes it instead splits the range into groups,
 * each starting at a page with its own attribute set. Each group goes out as its own DocPrintJob
 * to a printer chosen by the group's media tray. Either way startPages first limits the page
 * buffer, and print pulls pages one by one through getPage, using lastPage to tell a repeated call
 * from the next page.
 */
package de.ixnovo.javaPrint.output;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Iterator;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaTray;

public class Printer implements Printable {
	private B2LayoutDef layoutDef;
	private B2PaperElement page;
	/**
	 * Index of the page last fetched in the current job: -1 before the first, reset before each
	 * job.
	 */
	private int lastPage;
	private int startPageNum;
	/**
	 * Drawing offsets passed to page.draw; non-zero only during the execute overload that takes
	 * them.
	 */
	private int randOben = 0;
	private int randLinks = 0;

	// Schnittstelle execute mit zusätzlicher Randverschiebung
	public void execute(HashMap printerNames,
                        String jobName,
						int startPageNum,
						int pageFrom,
						int pageTo,
						B2LayoutDef layoutDef,
						int randOben,
						int randLinks)
	{
		// The offsets stay set only for this call, so later plain execute calls draw without any
		// offset.
		this.randOben  = randOben;
		this.randLinks = randLinks;
		execute(printerNames, jobName, startPageNum, pageFrom, pageTo, layoutDef);
		this.randOben  = 0;
		this.randLinks = 0;
	}

	// Verteiler für zwei verschiedene Druckarten
	public void execute(HashMap printerNames,
                        String jobName,
						int startPageNum,
						int pageFrom,
						int pageTo,
						B2LayoutDef layoutDef)
	{
		if (layoutDef.hasPageAttribs)
			internal_execute_multiPrintJob    (printerNames, jobName, startPageNum, pageFrom, pageTo, layoutDef);
		else
			internal_execute_singlePrintJob   (        (String) printerNames.get("drucker"), jobName, startPageNum, pageFrom, pageTo, layoutDef);
	}

	// Alle Seiten in einem Druckauftrag
	private void internal_execute_singlePrintJob(String printerName,
                                                 String jobName,
												 int startPageNum,
												 int pageFrom,
												 int pageTo,
												 B2LayoutDef layoutDef)
	{
		try
		{
			this.startPageNum = startPageNum;
			this.layoutDef    = layoutDef;
			lastPage        = -1;

			//----- Druckerauswahl -------------------------------------------

			PrintService printService  = getPrintService(printerName);
			// getPrintService has already logged the unknown name, so the job is dropped without
			// printing.
			if(printService == null)  			// falscher Druckername
				return ;

			PrinterJob printerJob    = PrinterJob.getPrinterJob();
			PageFormat  pageFormat   = printerJob.defaultPage();

			pageFormat.setOrientation(layoutDef.getOrientation());
			Paper paper = pageFormat.getPaper();
			// The imageable area spans the whole sheet, so only the layout's own margins place the
			// content.
			paper.setImageableArea(0,0,paper.getWidth(),paper.getHeight());
			pageFormat.setPaper(paper);

			printerJob.setPrintable(this, pageFormat);
			printerJob.setPrintService(printService);

			printerJob.setJobName(jobName);

			// Default-Papierformatgrößen eintragen 
			layoutDef.setPageDimension(pageFormat.getWidth(), pageFormat.getHeight());
			// Indexed by getOrientation, matching PageFormat.LANDSCAPE (0), PORTRAIT (1) and
			// REVERSE_LANDSCAPE (2).
			String[] orientation = { "Querformat", "Hochformat", "Querformat reverse"};

			B2Protocol.protocol(100,"Drucker ......... : " + printService.getName());
			B2Protocol.protocol(100,"  Ausrichtung ... : " + orientation[layoutDef.getOrientation()]);
			B2Protocol.protocol(100,"  Breite ........ : " + layoutDef.getPapierBreite() + " (" +
			layoutDef.getRandLinks() + " + " + layoutDef.getNutzBreite() + " + " + layoutDef.getRandRechts() + ")");
			B2Protocol.protocol(100,"  H\u00f6he .......... : " + layoutDef.getPapierHoehe() + " (" +
			layoutDef.getRandOben() + " + " + layoutDef.getNutzHoehe() + " + " + layoutDef.getRandUnten() + ")");

			B2Protocol.protocol(0,"+ Start Grafik-Druck.");

			// es wurden noch keine Seiten aufgebaut
			if (layoutDef.getPageCount()==0)
				layoutDef.preparePrint();		// Alles aufbauen 

			// Pages are built only when none exist yet; the buffer is then limited to
			// pageFrom..pageTo before print pulls pages from it.
			layoutDef.startPages(pageFrom, pageTo);	

			// Blocks while the service calls print for index 0, 1, ... until print returns
			// NO_SUCH_PAGE.
			printerJob.print();

			B2Protocol.protocol(0,"  Ende  Grafik-Druck.");
		}
		catch(Exception ex){
			B2Protocol.protocol(0,ex.toString());
			B2Protocol.getInstance().error(ex);
		}
	}

	// Jeder Dokumentprint mit dem Aufruf eines entsprechenden Papierseiteninhaltes
	private void internal_execute_multiPrintJob(HashMap printerNames,
			String jobName,
			int startPageNum,
			int pageFrom,
			int pageTo,
			B2LayoutDef layoutDef)
	{
		try
		{
			this.startPageNum = startPageNum;
			this.layoutDef    = layoutDef;

			//----- Druckerauswahl -------------------------------------------

			HashMap printServices = new HashMap();
			// Each key maps to the service named by its value, or to null when that name is
			// unknown, so a bad name only affects the pages routed to it.
			Iterator it = printerNames.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = printerNames.get(key).toString();
				printServices.put(key, getPrintService(value));
			}
			//--- Zur Not ein Default setzen, falls keine Drucker angegeben sind
			if(printServices.size() == 0)
				printServices.put("drucker",getPrintService(null));	

			// Papiergröße immer DIN A4
			MediaSize ms = MediaSize.ISO.A4;
			// A4 width in millimetres times ten (210 gives 2100), minus both side margins, plus
			// 250, divided by the scale: margins of 100 and 100 at scale 1 give 2150. Height works
			// the same from 2970 and adds 100.
			float w = ( ( (ms.getX(1000) * 10) - (layoutDef.getRandLinks() + layoutDef.getRandRechts()) ) + 250)/layoutDef.getScale();
			float h = ( ( (ms.getY(1000) * 10) - (layoutDef.getRandOben()  + layoutDef.getRandUnten()) ) + 100)/layoutDef.getScale();

			layoutDef.setPageDimension(w, h);
			String[] orientation = { "Querformat", "Hochformat", "Querformat reverse"};

			it = printerNames.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				B2Protocol.protocol(100,"Drucker " + key + " ...... : " + ((PrintService)printServices.get(key)).getName());
			}

			B2Protocol.protocol(100,"  Ausrichtung ... : " + orientation[layoutDef.getOrientation()]);
			B2Protocol.protocol(100,"  Breite ........ : " + layoutDef.getPapierBreite() + " (" +
			layoutDef.getRandLinks() + " + " + layoutDef.getNutzBreite() + " + " + layoutDef.getRandRechts() + ")");
			B2Protocol.protocol(100,"  H\u00f6he .......... : " + layoutDef.getPapierHoehe() + " (" +
			layoutDef.getRandOben() + " + " + layoutDef.getNutzHoehe() + " + " + layoutDef.getRandUnten() + ")");

			// ***** Dokument aufbauen

			B2Protocol.protocol(0,"+ Start Grafik-Druck.");

			layoutDef.preparePrint();			// Alles aufbauen, PageElements werden nur auf Anforderung gedruckt, siehe print(...)
			Doc                doc       = new SimpleDoc(this,DocFlavor.SERVICE_FORMATTED.PRINTABLE,null);  
			PrintRequestAttributeSet aset;
			int ix2;

			// Aufbauen der Indizes und ausdrucken
			for (int ix1=pageFrom; ix1<=Math.min(pageTo, layoutDef.getPageCount()); ix1 = ix2 + 1)
			{
				aset  = layoutDef.getAttribs(ix1-1);  			// Erwartet Offset ab 0, siehe getAttribs
				// Page ix1 may have no attributes, for example when pageFrom lies inside a group;
				// an empty set still carries the job name and printable area added below.
				if (aset==null) aset = new HashPrintRequestAttributeSet();  // Muss trotzdem wegen der folgenden dokumentspezifischen Sätze erzeugt werden

				// The group ends before the next page that has its own attribute set, and ix2--
				// turns that stop into the group's last page. Example: attributes on pages 1 and 4
				// with range 1..6 give jobs for pages 1-3 and 4-6.
				for (ix2 = ix1+1; ix2<=Math.min(pageTo, layoutDef.getPageCount()); ix2++)
				{
					if (layoutDef.getAttribs(ix2-1) != null) break;
				}

				ix2--;

				HashPrintRequestAttributeSet aset2 = new HashPrintRequestAttributeSet();

				// Copying leaves the page's own attribute set unchanged, so the Media read from
				// aset below still exists after it is removed from the copy.
				aset2.addAll(aset);
				// A leading * gives the rest of the info string as the job name; otherwise the
				// name is jobName, a dash, B2Convert.toChars(ix1, 7) and the info string.
				aset2.add(new JobName(((layoutDef.getDruckSeitenInfo(ix1-1).startsWith("*"))?layoutDef.getDruckSeitenInfo(ix1-1).substring(1):
					                                                                         jobName + "-" + new String(B2Convert.toChars(ix1, 7))+layoutDef.getDruckSeitenInfo(ix1-1)), null));
				// Ränder auf Null setzen, sind schon in der Seite enthalten
				aset2.add(new MediaPrintableArea(0, 0, ms.getX(1000), ms.getY(1000), 1000));
				aset2.remove(Media.class);  		// Media bestimmt nur die Druckerauswahl

				layoutDef.startPages(ix1, ix2);		// Seitenpufferverwaltung auf die aktuelle Seitenlaenge reduzieren
				// Gives startPageNum plus the 0-based index of the group's first page, the same
				// value single-job mode uses; print leaves it unchanged in this mode.
				layoutDef.pageCounter = startPageNum + ix1 - 1;  

				PrintService ps;
				Media media    = (Media)aset.get(Media.class); 
				// A tray name selects the printer entry stored under that key. A tray without an
				// entry, any other media, or none, uses "drucker".
				if (media == null || ! (media instanceof MediaTray) || ! printServices.containsKey(media.toString())) {
					ps      = ((PrintService)printServices.get("drucker"));
				} else {
					ps      = (PrintService)printServices.get(media.toString());
				}
				// A group without a usable printer is logged and skipped; ix2 is already set, so
				// the loop still moves on to the next group.
				if (ps == null) {
					B2Protocol.protocol("*** Kein Drucker f\u00fcr Seite " + ix1 + ".");
					continue;
				}
				DocPrintJob pj = ps.createPrintJob();   

				// Each DocPrintJob calls print again from index 0, so lastPage must restart at -1.
				lastPage   = -1;
				pj.print(doc,aset2);
			}

			B2Protocol.protocol(0,"  Ende  Grafik-Druck.");
		}
		catch(Exception ex){
			B2Protocol.protocol(0,ex.toString());
			B2Protocol.getInstance().error(ex);
		}
	}

	// Für jeden Seitenausdruck
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	throws PrinterException
	{
		Graphics2D g2d = (Graphics2D)graphics;

		// Draws in layout units by scaling the service's graphics by 1/getScale().
		g2d.scale(1.0/layoutDef.getScale(), 1.0/layoutDef.getScale());

		layoutDef.setGraphics2D(g2d);

		// Print services may call print several times for the same index, so only a new index
		// fetches the next page. That index must be exactly one more than the last, because
		// getPage hands out pages in sequence.
		if(pageIndex != lastPage)
		{
			if(pageIndex != lastPage+1)
				throw new PrinterException("falsche Seitenfolge beim Druck-Aufruf: " + pageIndex + ".");

			try { 
				page     = layoutDef.getPage();	
				lastPage++;
				if (!layoutDef.hasPageAttribs) layoutDef.pageCounter = startPageNum + lastPage;
			}
			catch(Exception ex) { 
				throw new PrinterException(ex.toString());
			}
		}

		// A null page from getPage marks the end of the buffered range and ends the job.
		if(page == null) return Printable.NO_SUCH_PAGE;

		page.draw(randLinks,randOben,g2d, layoutDef.getInitialContext());

		return Printable.PAGE_EXISTS;
	}

	/****************************************************************************************************/
	/*     Protected Functions                                                                          */
	/****************************************************************************************************/

	protected String[] getPrinterNames() { 
		// One name for each installed print service, in lookup order.
		PrintService[] printService = getPrintServices(); 
		String[]       result       = new String[printService.length]; 
		for (int i=0; i<result.length; i++)
			result[i] = printService[i].getName();
		return result; 
	}

	protected PrintService[] getPrintServices() {
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	/**
	 * Names must match exactly; null asks for the system default service, which is itself null
	 * when no printer is installed.
	 */
	protected PrintService getPrintService(String printerName) {
		if(printerName != null) {
			PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);
			for (int i=0; i<ps.length; i++)
				if (ps[i].getName().equals(printerName))
					return ps[i];

			B2Protocol.protocol("*** Drucker >" + printerName + "< unbekannt.");	
			return null;
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}

}

/*
 * Renders the pages of a B2LayoutDef into PDF files with iText, drawing each page through a
 * Graphics2D from the writer's direct content, scaled by 1/getScale(). execute picks one of two
 * paths. With page attributes, each run of consecutive pages sharing the same getDruckSeitenInfo
 * string goes into its own file; without them, all pages go into a single file. Both paths first
 * hand the A4 Document size to setPageDimension, then call preparePrint and startPages before any
 * page is drawn.
 */
package de.ixnovo.javaPrint.output;

import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LayoutDef;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;

public class Pdf {

	public void execute(String target,
                        String jobName,
						int startPageNum,
						int pageFrom,
						int pageTo,
						B2LayoutDef layoutDef) throws Exception
	{
		if (layoutDef.hasPageAttribs)
			internal_execute_multiPrintJob    (target, jobName, startPageNum, pageFrom, pageTo, layoutDef);
		else
			internal_execute_singlePrintJob   (target, jobName, startPageNum, pageFrom, pageTo, layoutDef);
	}

	private void internal_execute_multiPrintJob(String target,
                                                String jobName,
												int startPageNum,
												int pageFrom,
												int pageTo,
												B2LayoutDef layoutDef) throws Exception
	{
		// A4 in points, landscape unless the layout is portrait; margins are layout values divided
		// by the scale.
		float pw = 842f;  // A4 ->  841,9
		float ph = 595f;  // A4 ->  595,3

		if(layoutDef.getOrientation()==PageFormat.PORTRAIT){
			pw = 595.0f;   
			ph = 842.0f;
		}
		
		// Jetzt Default-Papierformat bestimmen (folgt aus den Seitenordnungsdefinitionen, die vor diesem Aufruf erstellt wurden). 
		// Das Format muss gleich beim Erzeugen des Dokuments angegeben werden.
		B2Protocol.protocol(0,"+ Start PDF-Druck.");
		Document doc  = new Document (new Rectangle(0f, 0f, pw,ph), layoutDef.getRandLinks()/layoutDef.getScale(), layoutDef.getRandRechts()/layoutDef.getScale(), layoutDef.getRandOben()/layoutDef.getScale(), layoutDef.getRandUnten()/layoutDef.getScale());
		
		// Default-Papierformatgrößen eintragen 
		layoutDef.setPageDimension(doc.getPageSize().getWidth(), doc.getPageSize().getHeight());

		// This first document only supplies the page size for setPageDimension and is closed
		// without ever being opened.
		doc.close();
		
		
		layoutDef.preparePrint(); 			// Alles ausgeben
		layoutDef.startPages(pageFrom, pageTo);		// Seitenpuffer erzeugen 
		BarcodeFontMapper fontMapper = new BarcodeFontMapper();
		PdfWriter pdfWriter = null;

		// getDruckSeitenInfo takes a 0-based index, so this is the info string of page pageFrom,
		// the key of the first group.
		String druckSeitenInfo = layoutDef.getDruckSeitenInfo(pageFrom-1);  	
		for (int i =pageFrom; i<=Math.min(pageTo, layoutDef.getPageCount()); i++)
		{
			int j = i+1;
			// Scans forward to the first page with a different info string, stores that string as
			// the next group's key and stops there. j-- then yields the group's last page; without
			// a change j ends one past the limit, which j-- also corrects. Example: pages 1..5
			// with infos A,A,B,B,B give files for pages 1-2 and 3-5.
			for (j=i+1; j<=Math.min(pageTo, layoutDef.getPageCount()); j++)
			{
				String dsi = layoutDef.getDruckSeitenInfo(j-1);
				if (dsi.equals(druckSeitenInfo)) continue;

				druckSeitenInfo = dsi;
				if (doc        != null)  {
					doc.close();			
				}	
				doc            = null;
				if (pdfWriter  != null) {
					pdfWriter.close();
				}	
				pdfWriter  = null;

				break;
			}
			j--;
			layoutDef.startPages(i,j);		// Seitenpufferverwaltung behalten, aber Seiten nur von i bis j

			doc  = new Document (new Rectangle(0f, 0f, pw,ph), layoutDef.getRandLinks()/layoutDef.getScale(), layoutDef.getRandRechts()/layoutDef.getScale(), layoutDef.getRandOben()/layoutDef.getScale(), layoutDef.getRandUnten()/layoutDef.getScale());

			// A leading * makes the rest of the info string the file name; otherwise the name is
			// jobName, a dash, B2Convert.toChars(i, 7) of the group's first page, and the info
			// string.
			String fileName = target + "/" + ((layoutDef.getDruckSeitenInfo(i-1).startsWith("*"))?layoutDef.getDruckSeitenInfo(i-1).substring(1):
				                                                                                 jobName + "-" + new String(B2Convert.toChars(i, 7))+layoutDef.getDruckSeitenInfo(i-1))+".pdf";
			pdfWriter = PdfWriter.getInstance(doc, new FileOutputStream(fileName));
			pdfWriter.setViewerPreferences(16777216);
			doc.open();

			// Draws pages i through j; the post-increment leaves i at j+1 when the loop stops, so
			// i-- restores j and the for loop's i++ moves on to the next group's first page.
			do {
				doc.newPage();			                
				Graphics2D printGraphics = pdfWriter.getDirectContent().
						createGraphics(doc.getPageSize().getWidth(),
						               doc.getPageSize().getHeight(),
						               fontMapper);
				printGraphics.scale(1.0/layoutDef.getScale(), 1.0/layoutDef.getScale());
				layoutDef.setGraphics2D(printGraphics);
				// pageCounter becomes startPageNum plus the 1-based page number before the page is
				// drawn.
				layoutDef.pageCounter = startPageNum + i;
				// getPage takes a 0-based index, hence i-1.
				layoutDef.getPage(i-1).draw(0, 0, printGraphics, layoutDef.getInitialContext());
				printGraphics.dispose();
			} while (i++<j);
			i--;

			if (doc != null)        {
				doc.close();			
			}
			if (pdfWriter != null)  {
				pdfWriter.close();
			}	
		}
		B2Protocol.protocol(0,"  Ende  PDF-Druck.");
	}

	private void internal_execute_singlePrintJob(String target,
                                                 String jobName,
												 int startPageNum,
												 int pageFrom,
												 int pageTo,
												 B2LayoutDef layoutDef) throws Exception
	{
		float pw = 842f;  // A4 ->  841,9
		float ph = 595f;  // A4 ->  595,3
		if(layoutDef.getOrientation()==PageFormat.PORTRAIT){
			pw = 595.0f;   
			ph = 842.0f;
		}
		
		Document doc  = new Document (new Rectangle(0f, 0f, pw,ph), layoutDef.getRandLinks()/layoutDef.getScale(), layoutDef.getRandRechts()/layoutDef.getScale(), layoutDef.getRandOben()/layoutDef.getScale(), layoutDef.getRandUnten()/layoutDef.getScale());
		B2Protocol.protocol(0,"+ Start PDF-Druck.");

		// Default-Papierformatgrößen eintragen 
		layoutDef.setPageDimension(doc.getPageSize().getWidth(), doc.getPageSize().getHeight());

		layoutDef.preparePrint();
		layoutDef.startPages(pageFrom, pageTo);	
		BarcodeFontMapper fontMapper = new BarcodeFontMapper();

		// A directory target gets a file named after jobName with colons replaced by spaces; any
		// other target is used as the file path itself.
		File file = new File(target);
		if (file.isDirectory())
			target += "/" + jobName.replace(':',' ') + ".pdf";

		PdfWriter pdfWriter = PdfWriter.getInstance(doc, new FileOutputStream(target));
		pdfWriter.setViewerPreferences(16777216);

		doc.open();
		
		// Draws pages at indexes 0 through pageNumber-2, each on a new PDF page, with pageCounter
		// set to startPageNum plus the index.
		for (int i = 0; i<layoutDef.pageNumber-1; i++)
		{
			doc.newPage();			                
			Graphics2D printGraphics = pdfWriter.getDirectContent().
					createGraphics(doc.getPageSize().getWidth(),
								   doc.getPageSize().getHeight(),
								   fontMapper);
			printGraphics.scale(1.0/layoutDef.getScale(), 1.0/layoutDef.getScale());
			layoutDef.setGraphics2D(printGraphics);
			layoutDef.pageCounter = startPageNum + i;
			layoutDef.getPage(i).draw(0, 0, printGraphics, layoutDef.getInitialContext());
			printGraphics.dispose();
		}

		// Closing the document completes the PDF file written by pdfWriter.
		doc.close();
		B2Protocol.protocol(0,"  Ende  PDF-Druck.");
	}

}

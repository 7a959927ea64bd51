/*
 * Prints the protocol of an import or export run. preparePrint resets the page count, builds the
 * footer and calls drucken. drucken prints the column header once, rebuilds it for continuation
 * pages, then prints each protocol entry line by line through printPe. printPe places an element
 * if it fits above the footer. Otherwise it closes the page with seiteEnde and starts a new one,
 * with the Mandant and Buchungskreis, a timestamp, a "page x of" line, a title and, except for the
 * first header, the repeated column header marked "Fortsetzung".
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.filter.ContextXmlFilter;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LayoutDatenImpExp extends B2LayoutDef implements B2Constants
{
	private DialogController dc;
	private ContextXmlFilter context;

    private int[] col = {200,570,1050};

    private B2PaperElement peFuss=new B2PaperElement(this,new int[]{1800});
    private B2PaperElement peZeile=new B2PaperElement(this,col);
    private B2PaperElement peKopf=new B2PaperElement(this,new int[]{1800});
    private B2PaperElement peSeite=new B2PaperElement(this,new int[]{100,1800});

  	//--- globale Daten ------------------------------------------------
  	private int seite = 0;
  	/**
  	 * The same container is referenced by every page's "Seite n von" text. Its string is
  	 * overwritten with each new page number, so after the run it holds the last page number.
  	 */
  	private B2InfoContainer lastPage;
  	private boolean seitenwechsel = false;

	public LayoutDatenImpExp(ContextXmlFilter context)
	{
	  this.context = context;
	}

	public int getOrientation(){return 1;}
	public int getRandLinks(){return 100;}
	public int getRandRechts(){return 0;}
	public int getRandOben(){return 0;}

	public void analyseLine(String zeile)
	{
	}

  	public void preparePrint() throws Exception
  	{
  		dc = DialogController.getInstance();

  		peSeite.initialize();

		seite = 0;
	  	lastPage = new B2InfoContainer("" + seite);
	  	buildFuss();

		drucken();
	  	if ( peSeite.currentY > 0 ) seiteEnde();
  	}

  	public void drucken() throws Exception{
  		// This first header is printed at once. Because seite is still 0, printPe opens page 1
  		// without a repeated header.
  		peKopf.initialize();

		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX",0,1,1,0,0);
		peZeile.setVPoint("BOX",2,1,1,1,0);
		peZeile.down(40);

		peZeile.put(0,1,12,"Typ",0,0);
		peZeile.put(1,1,12,"Schlüssel",0,0);
		peZeile.put(2,1,12,"Daten",0,0);
		peZeile.down(15);
		peZeile.fillBox("BOX");
		peZeile.down(45);

		peKopf.put(0,peZeile);
		peKopf.down(peZeile.getTomsHeight());
		printPe(peKopf);

		// The header is rebuilt with the same content but not printed. printPe reuses it at the
		// top of each continuation page.
		peKopf.initialize();
		peZeile.initialize();
		peZeile.down(-10);
		peZeile.setVPoint("BOX",0,1,1,0,0);
		peZeile.setVPoint("BOX",2,1,1,1,0);
		peZeile.down(40);

		peZeile.put(0,1,12,"Typ",0,0);
		peZeile.put(1,1,12,"Schlüssel",0,0);
		peZeile.put(2,1,12,"Daten",0,0);
		peZeile.down(15);
		peZeile.fillBox("BOX");
		peZeile.down(45);

		peKopf.put(0,peZeile);
		peKopf.down(peZeile.getTomsHeight());

		peZeile.initialize();

		for(int i = 0; i < context.filterCtrl.protocolList.size(); i++){
			DtaProto dta = context.filterCtrl.protocolList.get(i);

			//Wenn nur Fehler gedruckt werden sollen, dann
			//grundsätzlich nur Zeilen mit Typ ***
			if(!dta.getType().equals("***"))
				if(context.showErrorsOnly.isTrue())
					continue;

			peZeile.initialize();
			peZeile.put( 0,1,12,dta.getType(),0);

			// Entries without data print only their key, and the key is not shortened.
			if(dta.getData().length() == 0){
				peZeile.put(1,1,12,dta.getKey(),0);
				peZeile.newLine();
				printPe(peZeile);
				peZeile.initialize();
			}
			else{
				// The data is wrapped to 1000 units inside the 1050-unit column. The key, cut to
				// col[1]-5 = 565 units with "...", appears only beside the first line. Each line
				// is printed separately, so a page break can fall inside an entry.
				String[] zeilen = B2Utils.getWrappedString2(dta.getData(), 1000, getFont(12));
				for(int row = 0; row < zeilen.length; row++) {
					if(row == 0) {
						String key = B2Utils.getWrappedString(dta.getKey(), col[1]-5, getFont(12), "...")[0];
						peZeile.put(1,1,12,key,0);
					}

					peZeile.put(2,1,12,zeilen[row],0);
					peZeile.newLine();
					printPe(peZeile);
					peZeile.initialize();
				}


			}
    	}
  	}

  	public void printPe(B2PaperElement pe)
  	{
  		// While seitenwechsel is false, every element goes through the fit check below.
  		if ( ! seitenwechsel || pe != peKopf )
  		{

		  	if ( seite > 0 )
		  	{
		  		// The needed height is currentY plus the footer height plus 30, plus 40 for a
		  		// header, plus the element height. For example, 2000 + 80 + 30 + 50 = 2160 fits if
		  		// the usable height is at least 2160.
		  		int position = peSeite.currentY + peFuss.getTomsHeight() + 30;
				if ( pe == peKopf ) position+=40;
				position += pe.getTomsHeight();
		  		if ( position <= getNutzHoehe() )
		  		{
		  			peSeite.put(1,pe);
		  			peSeite.down(pe.getTomsHeight());
		  			return;
		  		}
		  		else seiteEnde();
		  	}
  		}
	  	seite++;

	  	//--- neue Seite --------------------------------------------------
	  	lastPage.setString("" + seite);
	  	B2PaperElement peManHH = new B2PaperElement(this, new int[]{965});
	    peManHH.initialize();
	    DtaMandant mandant = PojoConverter.convertToDataGroup(dc.user.getMandant(),   DtaMandant.class);
	    DtaMandant haushalt = PojoConverter.convertToDataGroup(dc.user.getBuckr(), DtaMandant.class);
		// The Mandant and Buchungskreis lines are left out for the export named "Mandanten".
		if(! context.filterCtrl.getFilter().getExportName().trim().equals("Mandanten")) {
			peManHH.put(0,1,13, dc.user.getMandantString() + " - " + mandant.data.bezeichnung.toString().trim(), 0, 0);
			peManHH.newLine();
			peManHH.put(0,1,13, dc.user.getBucKreisString() + " - " + haushalt.data.bezeichnung.toString().trim(), 0, 0);
		}

		peSeite.setPosition(150);
		peSeite.put(1,peManHH);
		peSeite.put(1,1,12,new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format (Calendar.getInstance().getTime()),1,0);
		peSeite.newLine();
		peSeite.put(1,1,12,new B2InfoContainer("Seite "+seite+" von ",lastPage),1,0);
		peSeite.newLine(2.0);

		// Import and Reimport runs are titled with the import name and the reader; all other modes
		// use the export name and the writer.
		if(context.workMode.equals("Import") || context.workMode.equals("Reimport")){
			peSeite.put(1,1,17,context.filterCtrl.getFilter().getImportName().trim(),2);
			peSeite.newLine(1.2);
			peSeite.put(1,1,15,context.filterCtrl.getReader().getName(), 2);
		}
		else{
			peSeite.put(1,1,17,context.filterCtrl.getFilter().getExportName().trim(),2);
			peSeite.newLine(1.2);
			peSeite.put(1,1,15,context.filterCtrl.getWriter().getName(), 2);
		}

		peSeite.newLine();
		peSeite.putHLine(1,1,2);
		peSeite.newLine(2.0);

		if ( pe != peKopf ) //-- auf Folgeseite Spaltenbezeichnungen drucken -------------------------------
		{
		  peSeite.put(1,peKopf);
		  peSeite.down(peKopf.getTomsHeight());
		  // The header is placed, then "Fortsetzung" is printed 55 units above its bottom edge,
		  // and the position returns below the header.
		  peSeite.down(-55);
		  peSeite.put(1,1,12,"Fortsetzung",1);
		  peSeite.down(55);
		}
		peSeite.put(1,pe);
		peSeite.down(pe.getTomsHeight());
  	}

  	private void seiteEnde()
  	{
  		// The footer is placed so that it ends 10 units above the usable height. The page is then
  		// collected and peSeite is cleared for the next page.
  		peSeite.setPosition(getNutzHoehe() - 10);
	  	peSeite.down(0 - peFuss.getTomsHeight());
	  	peSeite.put(1,peFuss);
	  	collectPage(peSeite);
	  	peSeite.initialize();
  	}

  	private void buildFuss()
  	{
  		String name;

	    //--- Fusszeile ----------------------------------------------------
	   	peFuss.initialize();
	   	peFuss.down(20);
	   	peFuss.putHLine(0,1,3);

	   	peFuss.down(40);
	   	// The footer name follows the work mode, ignoring case. Otherwise it uses whichever filter
	   	// name is set, the import name first, or "?" if neither is set.
	   	String workMode = context.filterCtrl.getWorkMode();
	    if(workMode.equalsIgnoreCase("IMPORT"))
	    	name = context.filterCtrl.getFilter().getImportName().trim();
	    else if(workMode.equalsIgnoreCase("EXPORT"))
	    	name = context.filterCtrl.getFilter().getExportName().trim();
	    else if(context.filterCtrl.getFilter().getImportName() != null)
	    	name = context.filterCtrl.getFilter().getImportName().trim();
	    else if(context.filterCtrl.getFilter().getExportName() != null)
	    	name = context.filterCtrl.getFilter().getExportName().trim();
	    else
	    	name = "?";
	   	peFuss.put(0,1,10,name,2,0);
  	}
}

/*
 * Lays out the printed request forms for the tree built by the base class, one run of pages per
 * IeMittelAnf, with page numbers restarting at 1. ieSeite assembles each page from the shared
 * header element, the previous-year table (first page only) and the content element, then hands it
 * on with collectPage. ieMittelAnfPreparePrint fills the content element piece by piece and calls
 * checkVorschub before each addition. When the total height would exceed the usable page, the
 * filled page is emitted and the content element is reset. The ersteSeite field tells every height
 * check whether the previous-year table still counts.
 */
package BradeVex.MMHHEDA1;

import BradeVex.MMHHEDA.IeArt;
import BradeVex.MMHHEDA.IeHaushalt;
import BradeVex.MMHHEDA.IeMittelAnf;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

/**
 * Layout für den Druck der Mittelanforderung
 */
public class LayoutDef extends BradeVex.MMHHEDA.LayoutDef implements B2Constants {

	/**********************************************************************************************
     *  Layoutelement des eine Druckseite
	 */
	private int[] columnsSeite = {
			2,
			1627
	};
	
	/**
	 * The 1627-wide entry at index 1 receives the whole content element, after a 2-wide entry.
	 */
	public B2PaperElement peSeite = new B2PaperElement(this,columnsSeite);

	/**********************************************************************************************
	 *  Layoutelement Seitenkopf
	 *  Ein Layoutelement, das innerhalb eines Druckelementes fester Breite sich in der Höhe 
	 *  beliebig ausdehnen darf und in das dann auch die Elemente dieser Datenstruktur verlegt werden
	 */
	private int[] columnsSeitenKopf = {
			20,1107,
			20,230,230,
			20
	};
	
	/**
	 * Widths sum to 1627 (20+1107+20+230+230+20), the same total as the content column. Titles go
	 * in column 1, labels in column 3 and values in column 4.
	 */
	public B2PaperElement peSeitenKopf = new B2PaperElement(this,columnsSeitenKopf);
	
	/**********************************************************************************************
	 *  Layoutelement des Inhalts einer Seite
	 */
	private int[] columnsSeitenInhalt = {
			1627
	};
	
	public B2PaperElement peSeitenInhalt = new B2PaperElement(this,columnsSeitenInhalt);

	/**********************************************************************************************
	 * peVorjahre - Vorjahreswerte
	 * 
	 *     | Haushaltansatz | RE/Rs/GesamtAOS | HR aus Vorjahr  |
			---------------------------------------------------------
			| Betrag         | Betrag          | Betrag          |
	 */
	private int[] columnsVorjahre = {
			20,100,
			20,475,
			20,475,
			20,477,
			20
	};
	/**
	 * Widths sum to 1627; the year goes in column 1 and the three amounts in columns 3, 5 and 7.
	 */
	public B2PaperElement peVorjahre = new B2PaperElement(this,columnsVorjahre);


	/**********************************************************************************************
	 *  Layoutelement eines einzelnen Zeilenblocks
	 */
	private int[] columnsBlock = {
			20,557,
			20,90,
			20,350,
			100,450,
			20
	};
	
	/**
	 * Widths sum to 1627. Column 7 is 450 wide, exactly the total of columnsEingabe (eleven 10+30
	 * pairs plus 10), so the input box placed there fills it.
	 */
	public B2PaperElement peBlock = new B2PaperElement(this,columnsBlock);

	/**********************************************************************************************
     *  Layoutelement des Eingabekastens für veränderbare Beträge 
	 */
	private int[] columnsEingabe = {
			10,30,
			10,30,
			10,30,		
			10,30,
			10,30,
			10,30,
			10,30,
			10,30,
			10,30,
			10,30,
			10,30,
			10
	};
	
	/**
	 * Built once per run in buildEingabe and reused in every row of every block.
	 */
	public B2PaperElement peEingabe = new B2PaperElement(this,columnsEingabe);

	/**********************************************************************************************
	 * "Spalte" für die Eigenerklärung/Unterschriften
	 */
	private int[] columnsGrund = {
			20,250,
			50,500,
			787,20
	};
	
	/**
	 * Both elements share the same widths, which sum to 1627. peGrund is built once per run, while
	 * peErlTexte is rebuilt for each request.
	 */
	public B2PaperElement peGrund = new B2PaperElement(this,columnsGrund);
	public B2PaperElement peErlTexte = new B2PaperElement(this,columnsGrund);
	

	/**********************************************************************************************
	 * Seitenzähler
	 */
	private int seite=1;

	/**
	 * Created per request with the text 1 and, after each emitted page, set to that page's number,
	 * so at the end it holds the request's page count.
	 */
	B2InfoContainer lastPage;
	
	/**
	 * True until the first page of the current request has been emitted; while true, every height
	 * check adds the previous-year table.
	 */
	private boolean ersteSeite;


    public LayoutDef() throws Exception {
        setDefaultOrientation(1);
    }




    @Override
    public void ieHaushaltPreparePrint(IeHaushalt ie) throws Exception {
    	// The input box and the reason block do not depend on the data, so they are built once and
    	// reused for every request.
    	buildEingabe(); // Eingabekasten aufbauen
    	buildGrund();   // Begründungsblock aufbauen
    	
        ie.setFirstElement();
        while (ie.element!=null) { // Eine Mittelanforderung
        	// Page numbering restarts for each request.
        	seite=1;
           	lastPage = new B2InfoContainer(""+seite);
        	
        	ieMittelAnfPreparePrint(ie.element);
        	ie.setNextElement();
        }
    }
    
    public void ieMittelAnfPreparePrint(IeMittelAnf ie) throws Exception {
    	ersteSeite=true;
    	
		// The header and previous-year table are built once per request and reused on each of its
		// pages. The column heading row goes into the content first, so it appears on the first
		// page only.
		peSeitenInhalt.initialize();

        buildSeitenKopf(ie);
        buildVorjahre(ie);
    	buildUeberschrift();
    	
		peSeitenInhalt.put(0, peBlock);
	    peSeitenInhalt.down(peBlock.getTomsHeight());
	    peSeitenInhalt.newLine(1.75);
	    
        ie.setFirstElement();
        while (ie.element!=null) {
            buildBlock(ie.element);        	
            // Checks the already filled content plus the new block. If that would overflow, the
            // content so far is emitted first and the block starts the next page.
            if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0)+peSeitenInhalt.getTomsHeight()+peBlock.getTomsHeight(),0)) {
                // Prüfen, ob der Block noch auf die Seite passt
            	// ersteSeite definiert, ob die Vorjahreswerte mit auf der Seite verlegt werden
            	ieSeite(ie.parent,ersteSeite);
            	ersteSeite=false;
            	peSeitenInhalt.initialize();
            }
			peSeitenInhalt.put(0, peBlock);
	        peSeitenInhalt.down(peBlock.getTomsHeight());
            peSeitenInhalt.newLine();

        	ie.setNextElement();
        }

        // Starts a new page when the content alone no longer leaves the two reserve lines that
        // checkVorschub keeps free.
        if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0)+peSeitenInhalt.getTomsHeight(),0)) {
        	ieSeite(ie.parent,ersteSeite);
        	ersteSeite=false;
        	peSeitenInhalt.initialize();
        }
        
        // buildErlTexte may itself emit pages; whatever is left in peErlTexte is the unplaced
        // remainder.
        buildErlTexte(ie); // Erläuterungstexte aufbauen
        peSeitenInhalt.put(0, peErlTexte);
        peSeitenInhalt.down(peErlTexte.getTomsHeight());

        // The reason block is kept whole: if it does not fit after the texts, it goes to a fresh
        // page.
        if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0)+peSeitenInhalt.getTomsHeight()+peGrund.getTomsHeight(),0)) {
        	// Dann eine neue Seite beginnen...
        	ieSeite(ie.parent,ersteSeite);
        	ersteSeite=false;
        	peSeitenInhalt.initialize();
        }
        peSeitenInhalt.put(0, peGrund);

    	// The last page of the request is always emitted, even when it holds only the reason
    	// block.
    	ieSeite(ie.parent,ersteSeite);
    }

    public void buildErlTexte(IeMittelAnf ie) throws Exception {
    	peErlTexte.initialize();
    	
		// With no texts the element stays empty, and the caller still places it.
		if (ie.erlTexte.size()==0) return;
		
		peErlTexte.setVPoint("ETXT", 0,1, 2, 0, 0);
		peErlTexte.setVPoint("ETXT", 5,1, 2, 1, 0);
		
        peErlTexte.newLine();
		peErlTexte.put(1, 1, 12, "Erläuterungstext", 0 );
		peErlTexte.newLine(0.5);
		peErlTexte.fillBox("ETXT");
		peErlTexte.newLine(1.5);
		
		for (int i=0;i<ie.erlTexte.size();i++) {
			// Before each text line, if the page content plus the text collected so far would
			// overflow, the collected part is placed and the page is emitted. Collecting then
			// restarts on an empty element, so continuation pages carry no heading.
			if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0)+peSeitenInhalt.getTomsHeight()+peErlTexte.getTomsHeight(),0)) {
				peSeitenInhalt.put(0, peErlTexte);
				ieSeite(ie.parent,ersteSeite);
				ersteSeite=false;
					
				peSeitenInhalt.initialize();
				peErlTexte.initialize();
			}
			peErlTexte.put(1, 4, 23, (String)ie.erlTexte.get(i), 0);
			peErlTexte.newLine(1.0);
		}
    }
    
    /**
     * Prüfen, ob für eine gewünschte Anzahl von Zeilen noch Platz auf der Seite ist
     * @param pixelReserve Pixel, die in jedem Fall noch belegt werden sollen. 
     * @param lineReserve Anzahl der zusätzlich belegten Zeilen
     * @throws Exception
     * @return true, wenn kein Platz mehr
     */
	 public boolean checkVorschub(int pixelReserve,int lineReserve) throws Exception {
		// Example: with lineReserve 0, the header height + 42 + pixelReserve + 2 line heights must
		// stay within getNutzHoehe(); a total exactly equal to it still fits.
		if ((peSeitenKopf.getTomsHeight()+42+
				pixelReserve
				+(lineReserve+2)*getZeilenHoehe())
			>getNutzHoehe()
		) return true;
		return false;
	}
	
	/**
     * Setzt eine Druckseite aus Seitenkopf, ggf. Vorjahreswerten und Seiteninhalt zusammen
     * und übergibt sie zum Druck
     * @param ie Der Haushalt der Mittelanforderung
     * @param ersteSeite true, wenn die Vorjahre mit auf die Seite gehören
     * @throws Exception
     */
	public void ieSeite(IeHaushalt ie,boolean ersteSeite) throws Exception {
		// The ersteSeite parameter, not the field of the same name, decides whether the
		// previous-year table is inserted.
		peSeite.initialize();

		peSeite.put(1, peSeitenKopf);
	    peSeite.down(peSeitenKopf.getTomsHeight());
		if (ersteSeite) {
	    	peSeite.newLine(1.5); // Abstand
		    peSeite.put(1, peVorjahre);
		    peSeite.down(peVorjahre.getTomsHeight());
		    peSeite.newLine(0.5);
		}
	    peSeite.newLine();

	    // Dann wird der eigentliche Inhalt mit der
		// Mittelanforderung eingefügt
		peSeite.put(1, peSeitenInhalt);
	    
		collectPage(peSeite); 
		
		// Records the number of the page just collected, then advances the counter: after the
		// third page lastPage holds 3 and seite is 4.
		lastPage.setString(""+(seite++));
	}
	
	/**
	 * Aufbau des Seitenkopfs
	 * @param ie
	 */
	public void buildSeitenKopf(IeMittelAnf ie)throws Exception{
	    peSeitenKopf.initialize();
		peSeitenKopf.putHLine(0,6,1);
	    peSeitenKopf.setVPoint("HEAD",0, 1, 2, 0, 0);
	    peSeitenKopf.setVPoint("HEAD",5, 1, 2, 1, 0);
	    
        // The smaller top gap leaves room for the extra Unterkonto row added below when the
        // account is nonblank.
        if (ie.ukto.toExternalString().trim().length()>0) {
            peSeitenKopf.newLine(1.0);
        } else {
	        peSeitenKopf.newLine(1.5);
        }
	    peSeitenKopf.put(3, 1, 10,"Mandant",0);
	    peSeitenKopf.put(4, 1, 12,ie.parent.mandant.toExternalString(),0);
	    peSeitenKopf.newLine();
	    peSeitenKopf.put(3, 1, 10,"Haushalt",0);
	    peSeitenKopf.put(4, 1, 12,ie.parent.haushalt.toExternalString(),0);
	    peSeitenKopf.newLine();
	    peSeitenKopf.put(3, 1, 10,"Jahr",0);
	    peSeitenKopf.put(4, 1, 12,ie.parent.hhJahr.toExternalString(),0);
	    peSeitenKopf.newLine();
	    peSeitenKopf.put(3, 1, 10,"Plan",0);
	    peSeitenKopf.put(4, 1, 12,ie.parent.plan.toExternalString(),0);
	    peSeitenKopf.newLine();
	    peSeitenKopf.put(3, 1, 10,"Beratungsstand",0);
	    peSeitenKopf.put(4, 1, 12,ie.parent.bs.toExternalString(),0);
	    peSeitenKopf.newLine();

        peSeitenKopf.put(3, 1, 10,"Haushaltsstelle",0);
	    peSeitenKopf.put(4, 1, 13,ie.hhStelle.toExternalString(),0);

        if (ie.ukto.toExternalString().trim().length()>0) {
            peSeitenKopf.newLine();
            peSeitenKopf.put(3, 1, 10,"Unterkonto",0);
            peSeitenKopf.put(4, 1, 13,ie.ukto.toExternalString(),0);
        }

        // Resets the position to 0 so the title rows in column 1 start from the same point as the
        // label rows in columns 3 and 4.
        peSeitenKopf.setPosition(0);
        peSeitenKopf.newLine(2.0);
	    peSeitenKopf.put(1, 1, 17,"Mittelanforderung",0);
        peSeitenKopf.newLine(2.0);
	    peSeitenKopf.put(1, 1, 15,ie.parent.hhBez.toExternalString(),0);
        peSeitenKopf.newLine();
	    peSeitenKopf.put(1, 1, 15,ie.text.toExternalString(),0);
        peSeitenKopf.newLine();
        peSeitenKopf.put(1, 1, 12,ie.bezeichnung1.toExternalString(),0);
        peSeitenKopf.newLine();
        peSeitenKopf.put(1, 1, 12,ie.bezeichnung2.toExternalString(),0);
	    peSeitenKopf.newLine(0.5);
	
		peSeitenKopf.paintBox("HEAD");
	}
	
	/**
	 * Aufbau der Vorjahreswerte
	 * peVorjahre
		 * 
		 *     | Haushaltansatz | RE/Rs/GesamtAOS | HR aus Vorjahr  |
				---------------------------------------------------------
				| Betrag         | Betrag          | Betrag          |
		 */
	public void buildVorjahre(IeMittelAnf ie)throws Exception{
		peVorjahre.initialize();
		peVorjahre.put(7, 1, 10,"Alle Beträge in Euro",1);
	    peVorjahre.newLine(0.25);
	    
	    peVorjahre.setVPoint("ANSATZ",0,1,2,0,0);
	    peVorjahre.setVPoint("ANSATZ",8,1,2,1,0);
	    peVorjahre.newLine();
	    peVorjahre.put(3, 1, 12,"Haushaltsansatz",1);
	    peVorjahre.put(5, 1, 12,"RE bzw. Gesamt AOS",1);
	    peVorjahre.put(7, 1, 12,"HR aus Vorjahr",1);
	    peVorjahre.newLine(0.5);
		peVorjahre.fillBox("ANSATZ");
		// Draws one row per previous-year entry, in the order setFirstJahr and setNextJahr walk
		// them; with no entries only the heading row is drawn.
		ie.setFirstJahr();
		while(ie.jahr!=null) {
			peVorjahre.newLine();
		    peVorjahre.put(1, 1, 12,ie.jahr.vJahr.toExternalString(),1);
		    peVorjahre.put(3, 1, 12,ie.jahr.ansatz.toExternalString(),1);
		    peVorjahre.put(5, 1, 12,ie.jahr.re.toExternalString(),1);
		    peVorjahre.put(7, 1, 12,ie.jahr.vJHR.toExternalString(),1);
		    ie.setNextJahr();
		 }
	    peVorjahre.newLine(0.5);
	}
	
	/**
	 * Aufbau der Spaltenüberschrift "Vorgabe" / "Ansatz neu" in peBlock
	 */
	public void buildUeberschrift()throws Exception{
		// Uses peBlock, so the heading must be placed into the content before buildBlock
		// reinitialises that element.
		peBlock.initialize();

	    peBlock.setVPoint("UEBERSCHRIFT",0,1,2,0,0);
	    peBlock.setVPoint("UEBERSCHRIFT",8,1,2,1,0);
	    peBlock.newLine();
	    peBlock.put(5, 1, 12,"Vorgabe",1);
	    peBlock.put(7, 1, 12,"Ansatz neu",1);
	    peBlock.newLine(0.5);
		peBlock.fillBox("UEBERSCHRIFT");
	}
	
	/**
	 * Aufbau eines Zeilenblocks: je Zeile Jahr, Vorgabe und ein Eingabekasten für den neuen Ansatz
	 */
	public void buildBlock(IeArt ie)throws Exception{
		peBlock.initialize();
		peBlock.put(1, 1, 13,ie.text.toExternalString(),0);
		ie.setFirstElement();
		while (ie.element!=null) {
		    peBlock.put(3, 1, 12,ie.element.jahr.toExternalString(),0);
		    peBlock.put(5, 1, 12,ie.element.betrag.toExternalString(),1);
		    // Shifts back by the box height before placing the box in column 7 and forward again
		    // afterwards, so the box is positioned relative to the text row and the cursor ends
		    // where it started.
		    peBlock.down(-peEingabe.getTomsHeight());
			peBlock.put(7,peEingabe);
		    peBlock.down(peEingabe.getTomsHeight());
			peBlock.newLine(1.25);
			ie.setNextElement();
		}
	}
	
	/**
	 * Aufbau des Eingabekastens (Rahmen)
	 */
	public void buildEingabe()throws Exception{
		peEingabe.initialize();

	    // Registers points at three successive vertical positions, 0.25 lines apart, one set per
	    // box name, before the three boxes are painted.
	    peEingabe.setVPoint("CENT",18,1,2,2,0);
	    peEingabe.newLine(0.25);
	    peEingabe.setVPoint("LONG",0,1,2,2,0);
	    peEingabe.setVPoint("LONG",6,1,2,2,0);
	    peEingabe.setVPoint("LONG",12,1,2,2,0);
	    peEingabe.setVPoint("LONG",22,1,2,2,0);
	    peEingabe.newLine(0.25);
	    peEingabe.setVPoint("SHORT",2,1,2,2,0);
	    peEingabe.setVPoint("SHORT",4,1,2,2,0);
	    peEingabe.setVPoint("SHORT",8,1,2,2,0);
	    peEingabe.setVPoint("SHORT",10,1,2,2,0);
	    peEingabe.setVPoint("SHORT",14,1,2,2,0);
	    peEingabe.setVPoint("SHORT",16,1,2,2,0);
	    peEingabe.setVPoint("SHORT",20,1,2,2,0);
	    peEingabe.newLine(0.4);
	
		peEingabe.paintBox("CENT");
		peEingabe.paintBox("LONG");
		peEingabe.paintBox("SHORT");

	}
	
	/**
	 * Aufbau des Blocks für Begründung, Datum und Unterschrift
	 * @throws Exception
	 */
	public void buildGrund()throws Exception{
		peGrund.initialize();
		
		peGrund.setVPoint("GRUND",0,1,2,0,0);
		peGrund.setVPoint("GRUND",5,1,2,1,0);
		peGrund.newLine();
		peGrund.put(1, 1, 12,"Begründung der Mittelanforderung",0);
		peGrund.newLine(0.5);
		peGrund.fillBox("GRUND");
		// Five ruled lines across columns 1 to 4 leave space for a handwritten reason. Two short
		// lines in columns 1 and 3 then take the date and signature, with their labels beneath.
		peGrund.newLine(1.85);
		peGrund.putHLine(1, 4, 2);
		peGrund.newLine(1.35);
		peGrund.putHLine(1, 4, 2);
		peGrund.newLine(1.35);
		peGrund.putHLine(1, 4, 2);
		peGrund.newLine(1.35);
		peGrund.putHLine(1, 4, 2);
		peGrund.newLine(1.35);
		peGrund.putHLine(1, 4, 2);
		peGrund.newLine(2.5);
		peGrund.putHLine(1, 1, 2);
		peGrund.putHLine(3, 1, 2);
		peGrund.newLine();
		peGrund.put(1, 1, 12,"Datum",2);
		peGrund.put(3, 1, 12,"Unterschrift",0);
	}
}

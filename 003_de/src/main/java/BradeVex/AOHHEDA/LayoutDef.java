/*
 * Builds a tree of report objects from a stream of typed print lines. analyseI is called once per
 * line and chooses its action from the line definition's identifier. The current* fields point at
 * the node that later lines fill in. The parse* fields hold header objects that only become
 * current once an equality check shows they differ from the current one. An IeHaushalt collects
 * the IeAnordnung objects, and these gain IeZahlPartner, account, IeDavon, IeFaelligkeit and
 * IeMitZeile children. After all lines are read, preparePrint totals the household and hands it to
 * the subclass hook.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;

public abstract class LayoutDef extends B2LayoutDefEDA implements Constants {

	/**
	 * These are cleared to null when a new parent starts, so later lines cannot attach to a
	 * previous parent's children.
	 */
	public IeHaushalt currentIeHaushalt;
	public IeAnordnung currentIeAnordnung;
	public IeMitZeile currentIeMitZeile;
	public IeZahlPartner currentIeZahlPartner;
	public IeUnterKonto currentIeUnterKonto;
	public IeSachKonto currentIeSachKonto;
	public IeFaelligkeit currentIeFaelligkeit;
	public IeDavon currentIeDavon;
	
	/**
	 * Filled from header lines before it is known whether they repeat the current object or start
	 * a new one.
	 */
	public IeAnordnung parseIeAnordnung;
	public IeZahlPartner parseIeZahlPartner;
		
	/**
	 * Points at the latest IeUnterKonto or IeSachKonto, which receives GK0602, GK0604 and
	 * PO0111/0112/0117 lines; nothing in this class resets it.
	 */
	public IeAnoZeile ieAnoZeile;
	
	/**
	 * Reset at every SK0903 and set when SK0908 field 055 reads "Anlage Mitbuchung", so such a
	 * page never raises anzahl.
	 */
	private boolean isAnlage;
	/**
	 * Holds the last GK0603 field 050 and is copied into each later IeUnterKonto or IeSachKonto,
	 * so GK0603 must precede the account lines it applies to.
	 */
	private String zuGunstenLasten;
	/**
	 * Captured from a GK0706 whose personalNr is "lt. Anlage" and later written into the partner
	 * that PO0113 creates.
	 */
	private String zahlPartnerBez;
	public boolean extendedMode = true;
	
	public LayoutDef() throws Exception 
	{ 
		// This single household receives every IeAnordnung for the life of the layout.
		currentIeHaushalt = new IeHaushalt(this);
	}
	
	@Override
	public void analyseI(B2LineEDA lin) throws Exception
	{
		String identifier = lin.linedef.identifier;
		
		//1. Kopf
		if(identifier.equals("2SK0903"))
		{
			// Each SK0903 starts a fresh parseIeAnordnung, which SK0904–SK0907 and SK0911 then
			// rely on.
			currentIeHaushalt.analyseLineSK0903(lin);
			
			parseIeAnordnung = new IeAnordnung(this);			
			parseIeAnordnung.analyseLineSK0903(lin);
			isAnlage = false;
		}
		else if(identifier.equals("2SK0904"))
			parseIeAnordnung.analyseLineSK0904(lin);
		else if(identifier.equals("2SK0905"))
			parseIeAnordnung.analyseLineSK0905(lin);
		else if(identifier.equals("2SK0906"))
			parseIeAnordnung.analyseLineSK0906(lin);
		else if(identifier.equals("2SK0907"))
			parseIeAnordnung.analyseLineSK0907(lin);				
		else if(identifier.equals("2SK0908"))
		{
			if(lin.getFieldContent("055").trim().equals("Anlage Mitbuchung"))
				isAnlage = true;	
		}
		else if(identifier.equals("2SK0911"))
		{
			currentIeHaushalt.analyseLineSK0911(lin);
			parseIeAnordnung.analyseLineSK0911(lin);
		
			// An equal order repeats the current one. Only a page-1, non-Anlage repeat raises
			// anzahl, so continuation pages keep anzahl at 1 and stay processed. For example, the
			// first SK0911 sets anzahl to 1, a second page-1 copy makes it 2, and every later line
			// is then skipped until a different order resets it.
			if(parseIeAnordnung.equals(currentIeAnordnung))
			{
				//Seite 1?
				if(parseIeAnordnung.seite==1 && !isAnlage)
					currentIeAnordnung.anzahl++;
			}
				
			else
			{
				// The partner, sub-account and co-line pointers are cleared so the new order
				// starts empty.
				currentIeAnordnung = parseIeAnordnung;
				currentIeHaushalt.addMember(currentIeAnordnung);
				currentIeZahlPartner = null;
				currentIeUnterKonto = null;
				currentIeMitZeile = null;
				currentIeAnordnung.anzahl = 1;
			}
		}
		
		//Wiederholte Anordnung: Zeilen bis zum SK0911 der nachfolgenden Anordnung ueberspringen
		if(currentIeAnordnung!=null && currentIeAnordnung.anzahl>1)
			return;
		
		//2. Zeitraum / Unterkonto / Sachkonto
		if(identifier.equals("2GK0601"))
		{
				
			// The line is ignored if it has 14 or fewer characters, is blank at index 14, reads
			// "bertrag" at 15–21 (any encoding of the first letter) or reads "lt. Anlage" at
			// 14–23. Because the length is above 14, substring(14, 15) is always valid.
			if(lin.zeile.length()<=14 
					|| lin.zeile.substring(14, 15).trim().equals("")
					|| lin.zeile.substring(15, Math.min(22, lin.zeile.length())).trim().equalsIgnoreCase("bertrag") //Cave: Ü oder ö bei CP1252 bzw. CP850 ???
					|| lin.zeile.substring(14, Math.min(24, lin.zeile.length())).trim().equalsIgnoreCase("lt. Anlage"))
			{
				//nix machen
			}
			else
			{
				// There is no null check, so a current partner from GK0706 or PO0113 must already
				// be set.
				currentIeUnterKonto = new IeUnterKonto(this);
				currentIeZahlPartner.addUK(currentIeUnterKonto);
				currentIeUnterKonto.analyseLineGK0601(lin);
				currentIeUnterKonto.putZuGunstLast(zuGunstenLasten);
				
				ieAnoZeile = currentIeUnterKonto;
			}				
		}
		else if(identifier.equals("2GK0602"))
		{
			// Requires an earlier GK0601 or GK0606 to have set ieAnoZeile.
			currentIeDavon = new IeDavon(this);
			ieAnoZeile.addMember(currentIeDavon);
			currentIeDavon.analyseLineGK0602(lin);				
		}
		else if(identifier.equals("2GK0603") )
		{
			zuGunstenLasten = lin.getFieldContent("050");
		}
		else if(identifier.equals("2GK0604"))
		{
			currentIeFaelligkeit = new IeFaelligkeit(this);
			ieAnoZeile.addMember(currentIeFaelligkeit);
			currentIeFaelligkeit.analyseLineGK0604(lin);							
		}
		else if(identifier.equals("2GK0605"))
		{
			currentIeZahlPartner.analyseLineGK0605(lin);
		}		
		else if(identifier.equals("2GK0606"))
		{
			if(lin.zeile.length()<=14 
					|| lin.zeile.substring(14, 15).trim().equals("")
					|| lin.zeile.substring(15, Math.min(22, lin.zeile.length())).trim().equalsIgnoreCase("bertrag") //Cave: Ü oder ö bei CP1252 bzw. CP850 ???
					|| lin.zeile.substring(14, Math.min(24, lin.zeile.length())).trim().equalsIgnoreCase("lt. Anlage"))
			{
				//nix machen
			}
			else
			{
				currentIeSachKonto = new IeSachKonto(this);
				currentIeZahlPartner.addSK(currentIeSachKonto);
				currentIeSachKonto.analyseLineGK0606(lin);
				currentIeSachKonto.putZuGunstLast(zuGunstenLasten);
				
				ieAnoZeile = currentIeSachKonto;
			}
		}
		
		
		//3. Zahlpartner
		else if(identifier.equals("2GK0701"))
		{
			// A new parse partner starts here; GK0702–GK0706 complete it before any comparison.
			parseIeZahlPartner = new IeZahlPartner(this);
			parseIeZahlPartner.analyseLineGK0701(lin);	
		}
		else if(identifier.equals("2GK0702"))
		{
			parseIeZahlPartner.analyseLineGK0702(lin);			
		}
		else if(identifier.equals("2GK0703"))
		{
			// GK0703 and GK0704 feed both the current order and the parse partner; an order must
			// already exist from SK0911.
			currentIeAnordnung.analyseLineGK0703(lin);
			parseIeZahlPartner.analyseLineGK0703(lin);
		}
		else if(identifier.equals("2GK0704"))
		{
			currentIeAnordnung.analyseLineGK0704(lin);
			parseIeZahlPartner.analyseLineGK0704(lin);				
		}
		else if(identifier.equals("2GK0706"))
		{
			/**
			 * Neuer Zahlpartner wird in die aktuelle Anordnung eingefuegt
			 */
			parseIeZahlPartner.analyseLineGK0706(lin);
			
			//Zahlpartnerwechsel
			if(parseIeZahlPartner.personalNr.toExternalString().equals("lt. Anlage"))
			{
				// An "lt. Anlage" partner is never added. It clears the current partner, so the
				// guarded partner lines are ignored until PO0113 creates one.
				zahlPartnerBez = parseIeZahlPartner.zahlPartnerBez.toString();
				currentIeZahlPartner = null;
				currentIeUnterKonto = null;				
			}
			else if(!parseIeZahlPartner.equals(currentIeZahlPartner))
			{
				// An equal partner, such as one repeated on a following page, is discarded and the
				// existing one is kept, which avoids duplicates.
				currentIeZahlPartner = parseIeZahlPartner;
				currentIeAnordnung.addZahlPartner(currentIeZahlPartner);
				currentIeUnterKonto = null;
				extendedMode = true;
			}
		}
		else if(identifier.equals("2GK0707"))
		{
			// GK0707–GK0713 are dropped while no partner is current.
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0707(lin);
		}
		else if(identifier.equals("2GK0708"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0708(lin);
		}
		else if(identifier.equals("2GK0709"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0709(lin);
		}
		else if(identifier.equals("2GK0710"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0710(lin);
		}
		else if(identifier.equals("2GK0711"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0711(lin);
		}
		else if(identifier.equals("2GK0712"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0712(lin);
		}
		else if(identifier.equals("2GK0713"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0713(lin);
		}
		else if(identifier.equals("2GK0714"))
		{
			// Feeds whichever of the order and the partner currently exist.
			if(currentIeAnordnung!=null)
				currentIeAnordnung.analyseLineGK0714(lin);
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLineGK0714(lin);
		}
		else if(identifier.equals("2PO0101"))
		{
			if(currentIeAnordnung!=null)
				currentIeAnordnung.analyseLinePO0101(lin);
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLinePO0101(lin);
		}
		else if(identifier.equals("2PO0103"))
		{
			if(currentIeAnordnung!=null)
				currentIeAnordnung.analyseLinePO0103(lin);
		}
		else if(identifier.equals("2PO0108"))
		{
			if(currentIeAnordnung!=null)
				currentIeAnordnung.analyseLinePO0108(lin);
		}
		else if(identifier.equals("2PO0113"))
		{
			// Creates and adds a partner unconditionally, with no equality check, and gives it the
			// name saved from the last "lt. Anlage" GK0706.
			currentIeZahlPartner = new IeZahlPartner(this);
			currentIeAnordnung.addZahlPartner(currentIeZahlPartner);
			currentIeUnterKonto = null;
			currentIeZahlPartner.analyseLinePO0113(lin);
			currentIeZahlPartner.zahlPartnerBez.setContent(zahlPartnerBez);
			extendedMode = false;
		}
		else if(identifier.equals("2PO0114"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLinePO0114(lin);
		}
		else if(identifier.equals("2PO0115"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLinePO0115(lin);
		}
		else if(identifier.equals("2PO0116"))
		{
			if(currentIeZahlPartner!=null)
				currentIeZahlPartner.analyseLinePO0116(lin);
		}
		else if(identifier.equals("2PO0105"))
		{
			// Carry-over rows clear the co-line, so PO0106 lines are ignored until a real PO0105
			// arrives.
			if(lin.getFieldContent("010").trim().equalsIgnoreCase("\u00dcbertrag"))
			{
				currentIeMitZeile = null;			
			}
			//\u00dc in anderer Kodierung (zwei Zeichen) vor "bertrag"
			else if(lin.getFieldContent("010").trim().length()>1 && lin.getFieldContent("010").trim().substring(2).equalsIgnoreCase("bertrag"))
			{
				currentIeMitZeile = null;				
			}
			else
			{
				// Any other PO0105 opens a new co-line on the current order.
				currentIeMitZeile = new IeMitZeile(this);
				currentIeAnordnung.addMitZeile(currentIeMitZeile);
				currentIeMitZeile.analyseLinePO0105(lin);
			}
		}
		else if(identifier.equals("2PO0106"))
		{
			if(currentIeMitZeile!=null)
				currentIeMitZeile.analyseLinePO0106(lin);
		}
		else if(identifier.equals("2PO0111"))
		{
			// PO0111, PO0112 and PO0117 go to the most recent sub-account or ledger account.
			if(ieAnoZeile!=null)
				ieAnoZeile.analyseLinePO0111(lin);
		}
		else if(identifier.equals("2PO0112"))
		{
			if(ieAnoZeile!=null)
				ieAnoZeile.analyseLinePO0112(lin);
		}
		else if(identifier.equals("2PO0117"))
		{
			if(ieAnoZeile!=null)
				ieAnoZeile.analyseLinePO0117(lin);
		}
		
		else if(identifier.equals("2GF0702"))
		{
			// Not guarded, so a current partner must exist.
			currentIeZahlPartner.analyseLineGF0702(lin);
		}
		
		else if(identifier.equals("2GF0801"))
		{
			// GF08xx lines go straight to the current order, and identifiers not listed here are
			// ignored.
			currentIeAnordnung.analyseLineGF0801(lin);
		}
		
		else if(identifier.equals("2GF0802"))
		{
			currentIeAnordnung.analyseLineGF0802(lin);
		}
		
		else if(identifier.equals("2GF0803"))
		{
			currentIeAnordnung.analyseLineGF0803(lin);
		}
		
		else if(identifier.equals("2GF0804"))
		{
			currentIeAnordnung.analyseLineGF0804(lin);
		}
		
		else if(identifier.equals("2GF0805"))
		{
			currentIeAnordnung.analyseLineGF0805(lin);
		}
		
		else if(identifier.equals("2GF0806"))
		{
			currentIeAnordnung.analyseLineGF0806(lin);
		}
		
		else if(identifier.equals("2GF0807"))
		{
			currentIeAnordnung.analyseLineGF0807(lin);
		}
		
		else if(identifier.equals("2GF0808"))
		{
			currentIeAnordnung.analyseLineGF0808(lin);
		}
		
		else if(identifier.equals("2GF0809"))
		{
			currentIeAnordnung.analyseLineGF0809(lin);
		}
		
		else if(identifier.equals("2GF0810"))
		{
			currentIeAnordnung.analyseLineGF0810(lin);
		}
		
		else if(identifier.equals("2GF0811"))
		{
			currentIeAnordnung.analyseLineGF0811(lin);
		}
		
		else if(identifier.equals("2GF0812"))
		{
			currentIeAnordnung.analyseLineGF0812(lin);
		}
		
		else if(identifier.equals("2GF0813"))
		{
			currentIeAnordnung.analyseLineGF0813(lin);
		}
		
		else if(identifier.equals("2GF0814"))
		{
			currentIeAnordnung.analyseLineGF0814(lin);
		}
		
		else if(identifier.equals("2GF0815"))
		{
			currentIeAnordnung.analyseLineGF0815(lin);
		}
		
		else if(identifier.equals("2GF0816"))
		{
			currentIeAnordnung.analyseLineGF0816(lin);
		}
		
		else if(identifier.equals("2GF0817"))
		{
			currentIeAnordnung.analyseLineGF0817(lin);
		}
		
		else if(identifier.equals("2GF0818"))
		{
			currentIeAnordnung.analyseLineGF0818(lin);
		}
		
		else if(identifier.equals("2GF0819"))
		{
			currentIeAnordnung.analyseLineGF0819(lin);
		}
		
		else if(identifier.equals("2GF0821"))
		{
			currentIeAnordnung.analyseLineGF0821(lin);
		}						
	}
	
	@Override
	public void preparePrint() throws Exception
	{
		// Totals are computed before the hook so subclasses receive finished sums; call this only
		// after every line has been analysed.
		currentIeHaushalt.computeSummen();
		ieHaushaltPreparePrint(currentIeHaushalt);
	}
	
	/**
	 * Method to be overwritten in subclasses
	 * @param mr
	 * @throws Exception
	 */
	public abstract void ieHaushaltPreparePrint(IeHaushalt mr) throws Exception;	
}

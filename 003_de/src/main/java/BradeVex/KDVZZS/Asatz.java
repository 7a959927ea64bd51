/*
 * Splits one record into a main address and a second address, and groups added B records into
 * Faellig entries. An entry is keyed by cash reference plus revenue type, and the TreeMap keeps
 * entries sorted by that key. A second address with an empty name1 is discarded; then the main
 * address is printed and no payer is returned. Otherwise the second address is printed and the
 * main address is returned as the two-line payer.
 */
package BradeVex.KDVZZS;

import java.util.TreeMap;
import java.util.Vector;

/**
 * KDVZZS.RSD Einleselementdefinition für den Adress-A-Satz
 *
 */
public class Asatz 
{
	Adresse hauptAdresse;
	Adresse zzvAdresse;
	TreeMap faelligMap = new TreeMap();

	public Asatz(String zeile)
	{
		hauptAdresse = new Adresse(zeile.substring(0,392));
		// Starts at 391, one character before the end of the first slice, because Adresse skips
		// position 0 of its input.
		zzvAdresse = new Adresse(zeile.substring(391,785));
		if (zzvAdresse.adrName1.toString().trim().length()==0)
			zzvAdresse = null;		
	}

	public void hinzufuegen(Bsatz bSatz)
	{
		String s = bSatz.buchKassenzeichen.toString() + bSatz.buchEinnahmeArt.toString();
		Faellig fSatz = (Faellig) faelligMap.get(s);
		if (fSatz==null)
		{
			fSatz = new Faellig(" ",bSatz.buchKassenzeichen.toString(),bSatz.buchEinnahmeArt.toString());
			faelligMap.put(s, fSatz);
		}
		fSatz.bsatzList.add(bSatz);
	}

	public Vector gibDeineAdresse()
	{
		if (zzvAdresse==null)
			return hauptAdresse.gibDeineAdresse();
		else
			return zzvAdresse.gibDeineAdresse();
	}

	public Vector gibZahlungspflichtigen()
	{
		if (zzvAdresse==null)
			return null;
		else
			return hauptAdresse.gibDeineZZVAdresse();
	}	
}

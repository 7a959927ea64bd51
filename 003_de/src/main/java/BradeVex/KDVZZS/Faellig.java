package BradeVex.KDVZZS;

import java.util.Vector;

/**
 * Sammelt die B-Sätze zu einem Kassenzeichen und einer Einnahmeart
 *
 */
public class Faellig
{
	/**
	 * Fälligkeitsdatum
	 */
	String   faellig;
	String   buchKassenzeichen;
	String   buchEinnahmeArt;
	Vector   bsatzList = new Vector();

	/**
	 * The due date is passed in by the caller; grouping in Asatz passes a single blank.
	 */
	public Faellig(String faellig,String buchKassenzeichen,String buchEinnahmeArt)
	{
		this.faellig = faellig;
		this.buchKassenzeichen = buchKassenzeichen;		
		this.buchEinnahmeArt = buchEinnahmeArt;		
	}
}

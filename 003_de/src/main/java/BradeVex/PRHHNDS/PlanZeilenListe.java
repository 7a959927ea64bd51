/*
 * Reads a semicolon-separated definition file into a list of PlanZeile rows and answers lookups
 * over them. The constructor skips blank lines and "#" lines and passes every other line through
 * getSchemaFields. That method validates and zero-pads the fields and records each distinct
 * category_position ID in zeilenIDs. Lookups find rows by category and position prefix, or by
 * whether an ID falls inside a row's VON..BIS range. Dependency lookups recurse through rows of
 * the same KAT whose range covers the owner's POS. The first invalid line throws, so construction
 * succeeds only when every content line passes.
 */
package BradeVex.PRHHNDS;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

public class PlanZeilenListe
{
	private LinkedList planZeilen = new LinkedList();
	public ArrayList zeilenIDs = new ArrayList();
	
	public PlanZeilenListe(String fileName) throws Exception
	{
		// InputStreamReader is given no charset, so the file is decoded with the platform default.
		BufferedReader in = new BufferedReader (new InputStreamReader (new FileInputStream (fileName)));
		try
		{
		String line = in.readLine();
		while (line != null)
		{
			// Lines that are empty after trimming or that begin with "#" are skipped. A "#" after
			// leading spaces is not skipped, because startsWith checks the untrimmed line.
			if (line.trim().length() > 0 && ! line.startsWith("#"))
			{
				String[] fields = getSchemaFields(line);
				planZeilen.add(new PlanZeile(fields));
			}
			line = in.readLine();
		}
		}
		finally
		{
			in.close();
		}
	}
	
	public void dump()
	{
		for (int i = 0; i < planZeilen.size(); i++)
		{
			PlanZeile pz = (PlanZeile)planZeilen.get(i);
			pz.dump();
		}
	}
	
	/**
	 * The result lists each matching row followed directly by its own dependents, found
	 * recursively. The owner itself is excluded, and rows of another KAT never match.
	 */
	public PlanZeile[] getDependendPlanZeilen(PlanZeile owner)
	{
		String kat = owner.getFieldContent("KAT");
		String id  = owner.getFieldContent("POS");
		ArrayList result = new ArrayList();
		for (int i = 0; i < planZeilen.size(); i++)
		{
			PlanZeile pz = (PlanZeile)planZeilen.get(i);
			if (owner != pz && kat.equals(pz.getFieldContent("KAT")))
			{
				// Explizite Abhängigkeit ?
				if (id.compareTo(pz.getFieldContent("VON")) >= 0 && id.compareTo(pz.getFieldContent("BIS")) <= 0)
				{
					result.add(pz);
					PlanZeile[] depPz = getDependendPlanZeilen(pz);
					for (int j = 0; j < depPz.length; j++)
						result.add(depPz[j]);
				}
			}
		}
		return (PlanZeile[])result.toArray(new PlanZeile[0]);
	}
	
	/**
	 * Returns the largest extent any row reports for the field under the given font, or 0 when the
	 * list is empty.
	 */
	public int getMaxFieldExtent(String fieldName, Font f)
	{
		int result = 0;
		for (int i = 0; i < planZeilen.size(); i++)
		{
			PlanZeile pz = (PlanZeile)planZeilen.get(i);
			int len = pz.getMaxFieldExtent(fieldName, f);
			if (result < len)
				result = len;
		}
		return result;
	}

	/**
	 * Compares each row's field prefix with kat and pos joined by an underscore, and returns the
	 * first match or null if none matches.
	 */
	public PlanZeile getPlanZeile(String kat, String pos)
	{
		String fieldPrefix = kat + "_" + pos;
		for (int i = 0; i < planZeilen.size(); i++)
		{
			PlanZeile pz = (PlanZeile)planZeilen.get(i);
			if (pz.getFieldPrefix().equals(fieldPrefix))
				return pz;
		}
		return null;
	}

	/**
	 * Unlike getDependendPlanZeilen, this checks every row regardless of KAT. It keeps the rows
	 * whose VON..BIS string range includes id at both ends.
	 */
	public PlanZeile[] getPlanZeilen(String id)
	{
		ArrayList result = new ArrayList();
		for (int i = 0; i < planZeilen.size(); i++)
		{
			PlanZeile pz = (PlanZeile)planZeilen.get(i);
			if (id.compareTo(pz.getFieldContent("VON")) >= 0 && id.compareTo(pz.getFieldContent("BIS")) <= 0)
				result.add(pz);
		}
		return (PlanZeile[])result.toArray(new PlanZeile[0]);
	}
	
	private String[] getSchemaFields(String line) throws Exception
	{
		String errText = "";
		// The -1 limit keeps trailing empty strings, so "a;b;c;d;" yields five fields and passes
		// the count check.
		String[] fields = line.split(";", -1);
		if (fields.length < 5)
			throw new Exception("Fehler in der Sachkonten-Definitionsdatei: Ungültige Konto-Definition ==> " + line);
		for (int i = 0; i < fields.length; i++)
			fields[i] = fields[i].trim();
		// One-character values get a leading zero: "7" becomes "07", which compareTo orders before
		// "10", whereas "7" would sort after it.
		fields[0] = (fields[0].length() == 1) ? "0" + fields[0] : fields[0];
		fields[1] = (fields[1].length() == 1) ? "0" + fields[1] : fields[1];
		fields[3] = (fields[3].length() == 1) ? "0" + fields[3] : fields[3];
		// Errors are collected into one message, so a bad line reports all its problems in a
		// single exception.
		if (fields[0].length() != fields[1].length())
			errText += "Ungültige Sachkontoangabe | ";
		if (! fields[2].equals("NKW") &&  ! fields[2].equals("EAZ") && ! fields[2].equals("NZG"))
			errText += "Ungültige Kategorie | ";
		if (! fields[4].equals("+") &&  ! fields[4].equals("-"))
			errText += "Ungültiges Rechenzeichen | ";
		if (errText.length() > 0)
			throw new Exception("Fehler in der Sachkonten-Definitionsdatei: " + errText + " ==> " + line);
		String id = fields[2] + "_" + fields[3];
		// An ID is recorded only after the line validates, and only once, in order of first
		// appearance.
		if (! zeilenIDs.contains(id))
			zeilenIDs.add(id);
		return fields;
	}
}

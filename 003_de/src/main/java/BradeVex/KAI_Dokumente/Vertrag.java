/*
 * Holds the text fields of a contract document, each starting from a placeholder or default value,
 * and overwrites them as addLine receives keyed content. Keys are matched exactly in lowercase,
 * and unknown keys are ignored. Fee values are either right-aligned to nine characters or split
 * into two parts. Agreement and property texts are stored as the line arrays from
 * B2Utils.getWrappedString with layout font 23, which is why the constructor needs the LayoutDef.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.Basics.B2Utils;

public class Vertrag extends Entity{

	public String	kennungAuftraggeberNutzung = "#kennungauftraggebernutzung";
	public String	kennungAuftraggeberPflege = "#kennungauftraggeberpflege";
	public String	kennungAuftragnehmer = "#kennungauftragnehmer";
	public String	name1 = "#name1";
	public String	name2 = "#name2";
	public String	name3 = "#name3";
	public String	produkt = "Inventarisierungslösung Kai";
	public String	produkt2 = "(\"Kai kann alles inventarisieren\")";
	public String	produkt3 = "";

	/**
	 * Holds either one right-aligned amount or the two parts produced by the nutzungsentgelt
	 * branch of addLine.
	 */
	public String[] nutzungsEntgelt = {"#nutzungsentgelt"};
	public String[] pflegeEntgelt = {"#pflegeentgelt"};
	
	public String	beginnPflege = "#beginnpflege";
	public String	endePflege = "          ";
	public String	mvd = "24";
	
	public String	zahlungPflege1 = "";
	public String	zahlungPflege2 = "";
	
	public String	lieferanschrift = "#lieferanschrift";
	public String	rechnungsanschrift1 = "#rechnungsanschrift 1";
	public String	rechnungsanschrift2 = "#rechnungsanschrift 2";
	public String	erfüllungsort = "#erfüllungsort";
	
	public String	ansprechpartnerKunde = "#ansprechpartnerkunde";
	public String	emailVersandKunde = "#emailversandkunde";
	
	public String	datum = "#datum";
	public String	ort = "#ort";
	public String  unterschrift = "#unterschrift";
	
	public String[]	sonstigeVereinbarungUeberlassung = {""};
	public String[]	sonstigeVereinbarungPflege = {""};
	
	public String[] eigenschaften = {""};
	public String version = "";
	
	/**
	 * Used only by addLine for wrapping, so it must be non-null before any of the wrapped-text
	 * keys arrive.
	 */
	LayoutDef ldef;
	
	public Vertrag(LayoutDef ldef)
	{
		this.ldef = ldef;
	}
	
	@Override
	public void addLine(String typ,String content)
	{
		if (typ.equals("kennungauftraggebernutzung"))
		{
			kennungAuftraggeberNutzung = content;
		}
		else if (typ.equals("kennungauftraggeberpflege"))
		{
			kennungAuftraggeberPflege = content;
		}
		else if (typ.equals("kennungauftragnehmer"))
		{
			kennungAuftragnehmer = content;
		}
		else if (typ.equals("name1"))
		{
			name1 = content;
		}
		else if (typ.equals("name2"))
		{
			name2 = content;
		}
		else if (typ.equals("name3"))
		{
			name3 = content;
		}
		else if (typ.equals("produkt"))
		{
			produkt = content;
		}
		else if (typ.equals("produkt2"))
		{
			produkt2 = content;
		}
		else if (typ.equals("produkt3"))
		{
			produkt3 = content;
		}
		else if (typ.equals("nutzungsentgelt"))
		{
			// With no inner space the value is left-padded by nine spaces and cut to its last nine
			// characters, so "120,00" becomes "   120,00" and "1234567890" keeps "234567890".
			// Otherwise the trimmed text is split at the first space only, so "120,00 EUR
			// monatlich" gives "120,00" and "EUR monatlich".
			if (content.trim().indexOf(" ")<0)
			{
				nutzungsEntgelt = new String[1];
				nutzungsEntgelt[0] = "         "+content.trim();
				nutzungsEntgelt[0] = nutzungsEntgelt[0].substring(nutzungsEntgelt[0].length()-9); 
			}
			else
				nutzungsEntgelt = content.trim().split(" ",2);
		}
		else if (typ.equals("pflegeentgelt"))
		{
			// Follows the same padding and splitting rule as nutzungsentgelt above.
			if (content.trim().indexOf(" ")<0)
			{
				pflegeEntgelt = new String[1];
				pflegeEntgelt[0] = "         "+content.trim();
				pflegeEntgelt[0] = pflegeEntgelt[0].substring(pflegeEntgelt[0].length()-9); 
			}
			else
				pflegeEntgelt = content.trim().split(" ",2);
		}
		else if (typ.equals("beginnpflege"))
		{
			beginnPflege = content;
		}
		else if (typ.equals("endepflege"))
		{
			endePflege	= content;
		}
		else if (typ.equals("zahlungpflege1"))
		{
			zahlungPflege1 = content;
		}
		else if (typ.equals("zahlungpflege2"))
		{
			zahlungPflege2 = content;
		}
		else if (typ.equals("mvd"))
		{
			mvd = content;
		}
		else if (typ.equals("lieferanschrift"))
		{
			lieferanschrift = content;
		}
		else if (typ.equals("rechnungsanschrift1"))
		{
			rechnungsanschrift1 = content;
		}
		else if (typ.equals("rechnungsanschrift2"))
		{
			rechnungsanschrift2 = content;
		}
		else if (typ.equals("erfüllungsort"))
		{
			erfüllungsort = content;
		}
		else if (typ.equals("ansprechpartnerkunde"))
		{
			ansprechpartnerKunde = content;
		}
		else if (typ.equals("emailversandkunde"))
		{
			emailVersandKunde = content;
		}
		else if (typ.equals("datum"))
		{
			datum = content;
		}
		else if (typ.equals("ort"))
		{
			ort = content;
		}
		else if (typ.equals("unterschrift"))
		{
			unterschrift = content;
		}
		else if (typ.equals("sonstigevereinbarungpflege"))
			sonstigeVereinbarungPflege = B2Utils.getWrappedString(content,1500,ldef.getFont(23));

		else if (typ.equals("sonstigevereinbarungueberlassung"))
			sonstigeVereinbarungUeberlassung = B2Utils.getWrappedString(content,1400,ldef.getFont(23));
		else if (typ.equals("eigenschaften"))
		{
			// Wrapped at width 1500 like sonstigevereinbarungpflege, whereas
			// sonstigevereinbarungueberlassung uses 1400.
			eigenschaften = B2Utils.getWrappedString(content,1500,ldef.getFont(23));
		}
		else if (typ.equals("version"))
		{
			version = content;
		}
	}
}

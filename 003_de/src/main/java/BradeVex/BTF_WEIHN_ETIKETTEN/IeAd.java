/*
 * Holds one address record: field 2 split on '#' into address lines, field 3 split on '#' into
 * recipient names.
 */
package BradeVex.BTF_WEIHN_ETIKETTEN;

public class IeAd
{
    public String[] anschrift;
    public String[] personen;
    
    public IeAd( String[] felder ) throws Exception
    {
        anschrift = felder[2].trim().split( "#" );
        personen = felder[3].trim().split( "#" );
    }
}

package BradeVex.RGBTF_U;

/**
 * Eine Rechnung mit ihrer Anschrift
 *
 */

public class IeRg {

    // 1.) RG
    // 2.) GU;  nr1
    // 3.) AN;  Anschriftzeilen durch '#' getrennt

    public String[] anschrift = {""};

    /**
     * The address text is the third ';' field, so a record with fewer than three fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAn( String[] sa ){ setAn( sa[2] ); };
    public void setAn( String s ){
        s = s.trim();
        // An empty or blank address yields one empty line, and consecutive '#' yield empty lines
        // in between.
        anschrift = s.split( "#" );
    }

}

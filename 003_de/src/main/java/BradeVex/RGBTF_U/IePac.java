package BradeVex.RGBTF_U;

import java.util.Vector;

/**
 * Ein Paket von Rechnungen
 *
 */

public class IePac {

    // 1.) PAC
    // 2.) RG;   n mal !

    public Vector rgs = new Vector();

    public IePac(){}

    /**
     * Invoices keep the order in which they were read; printing walks this vector from index 0
     * upward.
     */
    public void addRg( IeRg ie ){
        rgs.add( ie );
    }
}

// Stand-in for the CPS card middleware facade (not served; it wraps the native PKCS#11 module of
// the card reader). No reader is reachable here, so it always reports no card.
package fr.solmedex.cps;

public class CpsFacade {

    public CpsFacade(String module, String provider) {
    }

    public boolean isCardPresent() {
        return false;
    }
}

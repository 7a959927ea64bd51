// Stand-in for the Vitale card middleware facade (not served; it wraps the native reader library
// and its ini and crypto files). No reader is reachable here, so it always reports no card.
package fr.solmedex.vitale;

public class VitaleFacade {

    public VitaleFacade(String libFilePath, String iniFilePath, String cryptoFilePath, String dialogProvider) {
    }

    public boolean isCardPresent() {
        return false;
    }
}

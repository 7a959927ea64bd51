// Stand-in for the APM agent's API (not on Maven Central). In a woven class the agent replaces the
// call with the instrumented method's original body; without the agent there is no original to run.
package com.tingyun.api.agent.inspect;

public final class Inspecter {

    private Inspecter() {
    }

    public static <T> T callOriginal() {
        return null;
    }
}

package fr.solmedex.agent.system;

/**
 * Looks for an update of the agent and starts it.
 */
public interface DbxInstall4jUpdater {

    /**
     * @return true when an update was found and started
     */
    boolean checkAndForceUpdate();
}

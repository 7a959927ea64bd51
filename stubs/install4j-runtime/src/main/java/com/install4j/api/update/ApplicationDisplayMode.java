// Stand-in for the install4j runtime (not served): how an update step shows itself.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
    GUI
}

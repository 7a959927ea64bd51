// Stand-in for the APM agent's API (not on Maven Central): keeps what the instrumented code reports
// (framework port, name and version) and writes debug lines to standard error.
package com.tingyun.agent.proxy;

public final class AgentProxy {

    public static final PublicApi publicApi = new PublicApi();

    private static final Agent agent = new Agent();

    private AgentProxy() {
    }

    public static Agent getAgent() {
        return agent;
    }

    public static final class PublicApi {

        private volatile int appFrameworkPort;

        private volatile String frameworkName;

        private volatile String frameworkVersion;

        public void setAppFrameworkPort(int port) {
            this.appFrameworkPort = port;
        }

        public void setFrameworkInfo(String name, String version) {
            this.frameworkName = name;
            this.frameworkVersion = version;
        }

        public int getAppFrameworkPort() {
            return appFrameworkPort;
        }

        public String getFrameworkName() {
            return frameworkName;
        }

        public String getFrameworkVersion() {
            return frameworkVersion;
        }
    }

    public static final class Agent {

        private final Logger logger = new Logger();

        public Logger getLogger() {
            return logger;
        }
    }

    public static final class Logger {

        public void debug(String format, Object[] args) {
            StringBuilder line = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while ((at = format.indexOf("{}", from)) >= 0 && args != null && i < args.length) {
                line.append(format, from, at).append(args[i++]);
                from = at + 2;
            }
            System.err.println(line.append(format.substring(from)));
        }
    }
}

// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts every bean under run.halo.app: the plug-in's configurations, services and routers, and
 * the host pieces in run.halo.app.host.
 */
@SpringBootApplication
@EnableScheduling
@PropertySource("classpath:host.properties")
public class HostApplication {

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }
}

/*
 * Provides the install4j updater as a Spring bean and resolves the agent's installation root. A
 * property picks either a real Launcher or a stub whose check always reports no update. On context
 * refresh the Launcher registers a daily install4j schedule and a Spring task that runs
 * checkAndForceUpdate. That check reads the update URL from install4j compiler variables, fetches
 * the update descriptor and, when an applicable entry exists, starts the updater, which exits the
 * JVM when asked to shut down. getDevBoxHome also sets install4j's runtime directory and is the
 * base for getJREPath.
 */
package fr.solmedex.agent.configuration;

import com.exe4j.runtime.util.ResourceHelper;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;

import fr.solmedex.agent.system.DbxInstall4jUpdater;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class I4jConfiguration {

    private static final Logger log = LoggerFactory.getLogger(I4jConfiguration.class);

    public static final String DEVBOX_SANTE_HOME = "DEVBOX_SANTE_HOME";

    /**
     * Registered when the property is "true" or absent; the next bean covers "false", and any
     * other value registers neither.
     */
    @Bean
    @ConditionalOnProperty(value = "devbox-sante.agent.install4j", havingValue = "true", matchIfMissing = true)
    public DbxInstall4jUpdater i4jLauncher(TaskScheduler taskScheduler) {
        ResourceHelper.setRuntimeDir(new File(Path.of(I4jConfiguration.getDevBoxHome().toString(), ".install4j").toUri()));
        return new Launcher(taskScheduler);
    }

    @Bean
    @ConditionalOnProperty(value = "devbox-sante.agent.install4j", havingValue = "false", matchIfMissing = false)
    public DbxInstall4jUpdater dbxMockUpdater() {
        return new DbxInstall4jUpdater() {
            @Override
            public boolean checkAndForceUpdate() {
                log.debug("checkAndForceUpdate");
                return false;
            }
        };
    }

    /**
     * Counts diagnostic dumps so that only the first two calls to getDevBoxHome log the candidate
     * directories.
     */
    private static int alreadyLog = 0;

    public static Path getDevBoxHome() {

        String devboxHomeDir = System.getProperty(DEVBOX_SANTE_HOME);
        String installHomeDir = System.getenv("install4j.installationDir");
        String currentDir = Paths.get("").toAbsolutePath().toString();
        String userDir = System.getProperty("user.dir");

        if (alreadyLog < 2) {
            log.info("Répertoire d'installation : ");
            log.info("System property DEVBOX_SANTE_HOME : {}", devboxHomeDir);
            log.info("Install Dir : {}", installHomeDir);
            log.info("Current dir : {}", currentDir);
            log.info("user dir : {}", System.getProperty("user.dir"));
            alreadyLog++;
        }

        // Tries the exe name first and then the jar path; for each name the directories are
        // checked in the order system property, install4j environment variable, current directory,
        // user.dir. For example, with no exe anywhere but "repository/devbox-sante-agent.jar"
        // under the current directory, the result is the current directory.
        String homeDir = Stream.of("devbox-sante-agent.exe", "repository/devbox-sante-agent.jar").map(appName -> {
            if (devboxHomeDir != null && Files.exists(Path.of(devboxHomeDir, appName))) {
                return devboxHomeDir;
            }
            if (installHomeDir != null && Files.exists(Path.of(installHomeDir, appName))) {
                return installHomeDir;
            }
            if (Files.exists(Path.of(currentDir, appName))) {
                return currentDir;
            }
            if (Files.exists(Path.of(userDir, appName))) {
                return userDir;
            }
            return null;
        }).filter(Objects::nonNull).findFirst().orElseGet(() -> {
            log.info("Le dossier racine de la devbox n'a pas été détecté, vous devez le spécifié avec -DDEVBOX_SANTE_HOME=xxx ");
            return null;
        });
        // When nothing matched, the current directory is the fallback, so the result is never null
        // and is always absolute.
        return Paths.get(homeDir != null ? homeDir : currentDir).toAbsolutePath();
    }

    public static Path getJREPath() {
        String rootPath = getDevBoxHome().toAbsolutePath().toString();
        return Paths.get(rootPath + "/jre");
    }

    public static class Launcher implements ApplicationListener<ContextRefreshedEvent>, DbxInstall4jUpdater {

        /**
         * Spring task scheduler
         */
        private TaskScheduler taskScheduler;

        private final static Duration ONE_DAY = Duration.ofDays(1);

        public void scheduleUpdate() {
            log.info("scheduleInstall4jUpdate()");
            try {
                // Any Throwable from the install4j registry is only logged, so the Spring task
                // below is still scheduled.
                UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.DAILY);
            } catch (Throwable t) {
                log.error("Not able to schedule update", t);
            }
            log.info("schedule spring at fixed rate : {}", ONE_DAY);
            // The first check runs 60 seconds after startup and then once a day at a fixed rate.
            taskScheduler.scheduleAtFixedRate(this::checkAndForceUpdate, Instant.now().plusSeconds(60), ONE_DAY);
        }


        @Override
        public void onApplicationEvent(ContextRefreshedEvent event) {
            scheduleUpdate();
            hideSplashScreen();
        }

        private static void hideSplashScreen() {
            log.info("splash screen hide");
        }


        public void autoUpdate() {
            log.info("Check update");
            if (com.install4j.api.update.UpdateScheduleRegistry.checkAndReset()) {
                log.info("update needed");
                update();
            } else {
                log.debug("No need to update");
            }
        }

        private void update() {
            try {
                // Starts the install4j application with id "1116" without blocking; an IOException
                // while starting it is only logged.
                ApplicationLauncher.launchApplication("1116", null, false, new ApplicationLauncher.Callback() {
                    public void exited(int exitValue) {
                        log.info("####### update finished");
                    }

                    // The launched application requests shutdown through this callback, and the
                    // agent exits with status 0 in response.
                    public void prepareShutdown() {
                        log.info("####### prepare shutdown");
                        System.exit(0);
                    }
                });
            } catch (IOException e) {
                log.warn(e.getMessage());
            }
        }

        /**
         * To force update
         *
         * @return true si une MAJ est en cours
         */
        @Override
        public boolean checkAndForceUpdate() {
            try {
                String env = com.install4j.api.launcher.Variables.getCompilerVariable("sys.env");
                log.info("check for update : {}", env);
                log.info("find i4jparams.conf in : {}", ResourceHelper.getRuntimeDir().getAbsolutePath());
                String updateUrl = Variables.getCompilerVariable("sys.updatesUrl");
                log.info("check for update : {}", updateUrl);
                // Fetches and parses the update descriptor; the GUI mode lets the user cancel,
                // which raises UserCanceledException and ends with false.
                UpdateDescriptor ud = UpdateChecker.getUpdateDescriptor(updateUrl, ApplicationDisplayMode.GUI);
                log.debug("descriptor : {}", ud.getEntries().length);
                // A non-null possible entry means an applicable newer version exists, so the
                // updater starts and true is returned before the JVM may exit.
                if (ud.getPossibleUpdateEntry() != null) {
                    update();
                    return true;
                } else {
                    log.info("no need to update");
                }

            } catch (IOException | UserCanceledException e) {
                log.warn(e.getMessage());
            }
            return false;
        }

        public Launcher(final TaskScheduler taskScheduler) {
            this.taskScheduler = taskScheduler;
        }
    }
}

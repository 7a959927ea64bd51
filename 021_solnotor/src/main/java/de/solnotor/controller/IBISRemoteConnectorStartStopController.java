/*
 * Stops or restarts the connector over HTTP GET. Both endpoints first save the configuration, then
 * close the Spring context and end the JVM on a separate non-daemon thread, so the handler returns
 * its reply while shutdown runs. Restart also launches a start script named by a system property
 * and logs its output lines before exiting. The context used for closing is injected by Spring
 * through setApplicationContext.
 */
package de.solnotor.controller;

import de.solnotor.IBISRemoteControllerConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IBISRemoteConnectorStartStopController implements ApplicationContextAware
{
    private static final Logger TRACER = LogManager.getLogger(IBISRemoteConnectorStartStopController.class);
    private ApplicationContext applicationContext;

    @GetMapping("/rc/stop")
    public Response stopRCApplication() 
    {
        IBISRemoteControllerConfig.getInstance().saveProperties();
        // The reply is returned once the thread starts, so the stop message does not confirm that
        // shutdown completed.
        Thread thread = new Thread(() -> 
        {
            SpringApplication.exit(applicationContext, () -> 0);
            TRACER.debug("run: System.exit(0)");
            System.exit(0);
        });
        thread.setDaemon(false);
        thread.start();

        return Response.ok("Remote connector stopped successfully").build();
    }

    @GetMapping("/rc/restart")
    public Response restartRCApplication()
    {
        TRACER.info("Start restartRCApplication()");
        IBISRemoteControllerConfig.getInstance().saveProperties();
        Thread thread = new Thread(() -> 
        {
            try 
            {
                SpringApplication.exit(applicationContext, () -> 0);
                // The script starts only after the context is closed; reading its output blocks
                // until the script closes its standard output.
                Process process = new ProcessBuilder(System.getProperty("inubit.startScript")).start();

                InputStream istr = process.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(istr));
                String str;
                while ((str = br.readLine()) != null) {
                    TRACER.info(str.trim());
                }

            } catch (Exception e) {
                TRACER.error("Exception while Remote Connector restart " + e);
            }
            try 
            {
                // A 300 ms pause precedes System.exit; an interrupt ends it early, restores the
                // interrupt flag, and the exit still follows.
                Thread.sleep(300);
            } 
            catch (InterruptedException ex) 
            {
                TRACER.error("run: ",ex);
                Thread.currentThread().interrupt();
            }

            TRACER.debug("run: System.exit(0)");
            System.exit(0);
        }); 
        thread.setDaemon(false);
        thread.start();
        // Sent before the restart has happened, so the text does not show that the new instance
        // came up.
        return Response.ok("Restart successful").build();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException 
    {
        this.applicationContext = applicationContext;
    }
}

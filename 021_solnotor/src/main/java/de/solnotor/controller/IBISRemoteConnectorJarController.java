/*
 * Receives replacement jar files over HTTP, stores each through FileUploadHelper, and on full
 * success restarts the whole application. Each form field name picks the target directory once
 * trailing digits are stripped, so several files can go to one directory. The restart runs on a
 * separate thread that closes the Spring context, launches the start script named by a system
 * property, and then exits the JVM. It relies on the ApplicationContext that Spring injects
 * through setApplicationContext.
 */
package de.solnotor.controller;

import de.solnotor.IBISRemoteControllerConfig;
import de.solnotor.helper.FileUploadHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class IBISRemoteConnectorJarController implements ApplicationContextAware
{
    private static final Logger TRACER = LogManager.getLogger(IBISRemoteConnectorJarController.class);
    /**
     * Set by Spring through ApplicationContextAware before any request arrives. The restart thread
     * closes this context.
     */
    private ApplicationContext applicationContext;

    @Autowired
    private FileUploadHelper fileUploadHelper;
    @PostMapping("/rc/updateJars")
    public Response uploadFile(@RequestParam Map<String, MultipartFile> file)
    {
        TRACER.debug("updateJars:");
        try
        {
            // An empty upload starts as false, so it never triggers a restart and ends in a 500.
            boolean fileUpload = !file.isEmpty();
            for (Map.Entry<String, MultipartFile> entry : file.entrySet()) 
            {
                String directoryName = removeNumbersAtEnd(entry.getKey());
                // The non-short-circuit &= still uploads every remaining file after one fails. A
                // single failure is still enough to block the restart.
                fileUpload &= fileUploadHelper.uploadFile(entry.getValue(), directoryName);
            }
            if (fileUpload) 
            {
                restartRCApplication();
                return Response.ok("File uploaded successfully").build();
            }
        } 
        catch (Exception ex) 
        {
            TRACER.error("Error while updating jars: ",ex);
        }

        // Reached on any failed upload or exception. The client sees a 500 without the underlying
        // cause, which is only logged.
        throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Something went wrong. File upload not successful.");
    }

    private void restartRCApplication() 
    {
        TRACER.info("Start restartRCApplication()");
        // Properties are saved before shutdown begins so the settings survive the restart.
        IBISRemoteControllerConfig.getInstance().saveProperties();
        Thread thread = new Thread(() -> 
        {
            try 
            {
                // Closes the Spring context with exit code 0. Because the thread is non-daemon,
                // the JVM keeps running it after the context is gone.
                SpringApplication.exit(applicationContext, () -> 0);
                Process process = new ProcessBuilder(System.getProperty("inubit.startScript")).start();

                InputStream istr = process.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(istr));
                String str;
                // Blocks until the started script closes its standard output, echoing each line to
                // the log.
                while ((str = br.readLine()) != null) {
                    TRACER.info(str.trim());
                }
            }
            catch (Exception e) 
            {
                TRACER.error("Exception while Remote Connector restart " + e);
            }
            try 
            {
                Thread.sleep(300);
            } 
            catch (InterruptedException ex) 
            {
                TRACER.error("run: ",ex);
                Thread.currentThread().interrupt();
            }

            TRACER.debug("run: System.exit(0)");
            // Ends this JVM whether or not the script could be started. The new instance is the
            // one launched above.
            System.exit(0);
        }); 
        thread.setDaemon(false);
        thread.start();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException 
    {
        this.applicationContext = applicationContext;
    }

    private String removeNumbersAtEnd(String directoryName) 
    {
        // Strips a trailing run of digits, so field names such as lib1 and lib2 both map to
        // directory lib. A name made only of digits becomes empty.
        return directoryName.replaceAll("\\d+$", "");
    }
}

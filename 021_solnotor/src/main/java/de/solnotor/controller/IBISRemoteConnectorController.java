/*
 * Exposes the remote connector's HTTP endpoints under /rc: a liveness check, version and
 * build-branch queries, a size report for a tools jar, a plugin connection test, and plugin
 * execution. The test and execute paths both load a class by name, check it against a plugin
 * interface and create an instance. Execution hands the multipart streams to
 * IBISRemotePluginExecutor, which writes the zipped result straight into the servlet response.
 * Only the jar-size endpoint keeps state across requests, in a shared static property handler.
 */
package de.solnotor.controller;

import com.inubit.ibis.plugins.I_IBIS_SC_PluginInterface;
import com.inubit.ibis.plugins.utils.IBISPluginPropertyHandler;
import com.inubit.ibis.utils.IBISPropertyHandler;
import com.inubit.ibis.utils.IBISUtilsHandler;
import com.inubit.ibis.utils.IBISVersion;
import com.inubit.ibis.utils.property.type.StringProperty;

import de.solnotor.execution.IBISRemotePluginExecutor;
import de.solnotor.handler.ResponseHandler;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class IBISRemoteConnectorController {

    private static final Logger TRACER = LogManager.getLogger(IBISRemoteConnectorController.class);
    /**
     * Shared by all requests and never cleared, so a jar size recorded once stays in the output
     * even if the file later disappears. Every access goes through synchronized (pH).
     */
    private static IBISPropertyHandler pH = new IBISPropertyHandler();

    @GetMapping("/rc/healthcheck")
    public ResponseEntity<Object> healthCheck(){
        TRACER.debug("healthCheck: OK");
        return new ResponseHandler().generateResponse("OK",HttpStatus.OK);
    }

    @PostMapping("/rc/testpluginconnection")
    public ResponseEntity<Object> testPluginConnection(@RequestBody MultiValueMap<String,String> multiValueMap) {
        TRACER.debug("testPluginConnection:");
        try{
            // Both values come from form fields. A missing className makes Class.forName fail, and
            // the catch turns that into a 500 carrying the exception message.
            String className = multiValueMap.getFirst("className");
            String propertyHandler = multiValueMap.getFirst("propertyHandler");

            // Loads the class without initializing it (second argument false), so no static
            // initializer runs before the interface check below rejects a non-plugin class.
            Class<?> clazz = Class.forName(className, false, IBISRemoteConnectorController.class.getClassLoader());
            if (!I_IBIS_SC_PluginInterface.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("Not a plugin class: " + className);
            }
            // Requires an accessible no-argument constructor. The plugin's testConnection signals
            // failure by throwing, so a normal return counts as success.
            I_IBIS_SC_PluginInterface plugin = (I_IBIS_SC_PluginInterface) clazz.getDeclaredConstructor().newInstance();
            // propertyHandler carries the serialized properties as text, which are parsed here
            // into the handler the plugin tests against.
            IBISPluginPropertyHandler properties = new IBISPluginPropertyHandler(new StringReader(propertyHandler));
            plugin.testConnection(properties);

        }
        catch(Exception ex)
        {
            TRACER.error("Error while test plugin connection:",ex);
            return new ResponseHandler().generateResponse(ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseHandler().generateResponse("OK",HttpStatus.OK);
    }


    @GetMapping("/rc/version")
    public ResponseEntity<String> getIBISVersion() {
        TRACER.debug("getIBISVersion:");
        return ResponseEntity.ok(IBISVersion.getActualVersion().toString());
    }

    @GetMapping("/rc/buildbranch")
    public ResponseEntity<String> getBuildBranch() {
        TRACER.debug("getBuildBranch:");
        String buildBranch = IBISUtilsHandler.getLangString("BuildBranch");
        // A blank or whitespace-only branch string falls back to "Head".
        buildBranch = (buildBranch.trim().length() > 0) ? buildBranch : "Head";
        return ResponseEntity.ok(buildBranch);
    }

    @GetMapping("/rc/ibisToolsJarSize")
    public ResponseEntity<String> getIbisToolsJarSize() {
        TRACER.debug("getIbisToolsJarSize:");
        // The jar is looked up beside the working directory rather than inside it. With user.dir
        // /opt/rc/bin, the path becomes /opt/rc/lib/ibis_tools.jar.
        File parent = new File(System.getProperty("user.dir")).getParentFile();
        File file = new File(parent, "lib" + File.separator + "ibis_tools.jar");
        String result;
        synchronized (pH) {
        if (file.exists()) {
            StringProperty property = new StringProperty("ibis_tools.jar");
            property.setValue(Long.toString(file.length()));
            pH.setProperty(property);
        } else {
            TRACER.debug("getIbisToolsJarSize: " + file.getName() + " not found");
        }
        // Serializes whatever the shared handler holds. Before any jar has been found the handler
        // is empty, and the body is an empty string.
        result = (pH.isEmpty()) ? ("") : (pH.saveToString());
        }
        return ResponseEntity.ok(result);
    }

    @PostMapping("/rc/execute")
    public void execute(HttpServletResponse response,
                        @RequestParam("inSize") String inSize,
                        @RequestParam("inPropSize") String inPropSize,
                        @RequestParam("outSize") String outSize,
                        @RequestParam("outPropSize") String outPropSize,
                        @RequestParam(value = "message", required = false) MultipartFile[] message,
                        @RequestParam("property") MultipartFile[] property) throws Exception{
        //Read message data
        int inputMessageSize = Integer.parseInt(inSize);
        // Counts arrive as strings, so a non-numeric value throws NumberFormatException out of the
        // method before the plugin runs.
        int inputPropertySize = Integer.parseInt(inPropSize);

        InputStream[] in = new InputStream[inputMessageSize];
        InputStream[] inProp= new InputStream[Integer.parseInt(inPropSize)];

        // Parts are matched by position. The caller must send at least inSize message parts and
        // inPropSize property parts, in the order the plugin expects them.
        for(int i=0;i<inputMessageSize;i++)
            in[i] = message[i].getInputStream();

        for(int j=0;j<inputPropertySize;j++)
            inProp[j] = property[j].getInputStream();

        //Execute plugin
        new IBISRemotePluginExecutor().executePlugin(response, in,inProp,Integer.parseInt(inPropSize),
                Integer.parseInt(outSize), Integer.parseInt(outPropSize));

    }



}

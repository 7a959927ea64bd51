/*
 * Runs one plugin for a remote request and streams its outputs back as a zip archive. The plugin
 * class name is taken from the last input property stream. The class is then loaded, checked
 * against the plugin interface, and given the input streams plus fresh in-memory output streams
 * wrapped in GZIP. After the plugin returns, closing the output streams completes the GZIP data,
 * and each buffer becomes one zip entry. If a failure happens before the zip is written, the
 * response gets status 500 with the exception message as its body.
 */
package de.solnotor.execution;

import com.inubit.ibis.plugins.I_IBISPluginInterface;
import com.inubit.ibis.utils.IBISFileHandler;
import com.inubit.ibis.utils.InubitException;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.StreamUtils;

public class IBISRemotePluginExecutor 
{
    private static final Logger TRACER = LogManager.getLogger(IBISRemotePluginExecutor.class);
 
    public IBISRemotePluginExecutor() 
    {
    }

    public void executePlugin(HttpServletResponse response, InputStream[] in, InputStream[] inProp,
                                           int inPropSize, int outSize, int outPropSize) 
    {
        TRACER.debug("executePlugin: ");
        try 
        {
            ByteArrayOutputStream[]  out = createOutputStreams(outSize);
            ByteArrayOutputStream[] outProp = createOutputStreams(outPropSize);
            // inPropSize - 1 addresses the last property stream, which carries the plugin class
            // name as UTF-8 text. With inPropSize 0 the index is -1, which throws and ends in the
            // 500 path.
            String className = IBISFileHandler.readStreamAsString(inProp[inPropSize -1],"UTF-8");
            // The plugin writes through the GZIP wrappers while out and outProp keep the
            // underlying buffers, so the zip entries below hold GZIP-compressed bytes.
            execute(className,in, inProp, addCompression(out), addCompression(outProp));

            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment; filename=file.zip");
            try (ZipOutputStream zippedOut = new ZipOutputStream(response.getOutputStream())) { 
                // Entries are named by position: two messages and one property give message_0,
                // message_1 and property_0.
                for (int i = 0; i < out.length; i++) {
                    ByteArrayResource resource = new ByteArrayResource(out[i].toByteArray());
                    ZipEntry e = new ZipEntry("message_" + i);
                    e.setSize(resource.contentLength());
                    e.setTime(System.currentTimeMillis());
                    zippedOut.putNextEntry(e);
                    StreamUtils.copy(resource.getInputStream(), zippedOut);
                    zippedOut.closeEntry();
                }
                for (int i = 0; i < outProp.length; i++) {
                    ByteArrayResource resource = new ByteArrayResource(outProp[i].toByteArray());
                    ZipEntry e = new ZipEntry("property_" + i);
                    e.setSize(resource.contentLength());
                    e.setTime(System.currentTimeMillis());
                    zippedOut.putNextEntry(e);
                    StreamUtils.copy(resource.getInputStream(), zippedOut);
                    zippedOut.closeEntry();
                }
                zippedOut.finish();
            }
            catch (Exception e) 
            {
                // Errors while writing the zip are only logged and never reach the outer catch, so
                // no 500 status is set for them.
                TRACER.error("Error while Remote connector send response :", e);
            }
        } 
        catch (Exception ex) 
        {            
            TRACER.error("Error while Remote connector execution:",ex);
            try {
                response.setStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
                // The exception message is written as the body using the platform default charset.
                response.getOutputStream().write(ex.getMessage().getBytes());
            } catch (IOException e) {
                response.setStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
                TRACER.error("Error while Remote connector send response :",e);
            }
        }
    }

    private void execute(String className, InputStream[] in, InputStream[] inProp,
            OutputStream[] out,OutputStream[] outProp) throws Exception
    {
        TRACER.debug("execute: className = "+className);
        

        // Callers that send this class name get the other plugin class loaded in its place.
        if ("com.inubit.ibis.plugins.IBISRvsConnector".equals(className)) {
            className = "com.inubit.ibis.plugins.rvs.RvsConnector";
        }
        @SuppressWarnings("rawtypes")
        Class myClass = Class.forName(className, false, IBISRemotePluginExecutor.class.getClassLoader());
        if (!I_IBISPluginInterface.class.isAssignableFrom(myClass)) {
            throw new IllegalArgumentException("Not a plugin class: " + className);
        }
        I_IBISPluginInterface myIBISPluginObject = (I_IBISPluginInterface) myClass.newInstance();
        
        TRACER.debug("execute: before module execution ...");
        try {
            myIBISPluginObject.execute(in, inProp, out, outProp);
        }
        catch (InubitException ex) 
        {
            TRACER.error("Error by executing of remote plugin object: ",ex);
            // InubitException is logged here and rethrown. Other exceptions pass up unlogged until
            // executePlugin catches them.
            throw ex;
        }
        finally 
        {
            TRACER.debug("execute: ... after module execution");
            // Runs even on failure. Closing each GZIP wrapper writes its trailer into the byte
            // buffer, so without this step the zip would carry incomplete GZIP data.
            closeStreams(out);
            closeStreams(outProp);
        }
    }

    /**
     * Closes/Flushes all outputStream in Array
     * @param out
     */
    private void closeStreams(OutputStream[] out) 
    {
        for (OutputStream outputStream : out) 
        {
            // try-with-resources closes each stream after flushing it. A failing stream is logged,
            // and the loop moves on to the rest.
            try (OutputStream stream = outputStream) 
            {
                stream.flush();
            } catch (IOException e) 
            {
               TRACER.error("Error flushing outputStream",e);
            }
        }
    }

    /**
     * Creates ByteArrayOutputStreams
     * @param size Amount of Stream which will be returned
     * @return ByteArrayOutputStream
     */
    private ByteArrayOutputStream[] createOutputStreams(int size)
    {
        TRACER.debug("createOutputStreams: size = "+size);
        // A size of 0 yields an empty array, and then no zip entries of that kind are written.
        ByteArrayOutputStream[]  out = new ByteArrayOutputStream[size];
        for (int i = 0; i < size; i++) {
            out[i] = new ByteArrayOutputStream();
        }
        return out;
    }


    /**
     * Wraps each of the given OutputStreams in a GZIPOutputStream
     * @param out
     * @return
     */
    private OutputStream[] addCompression(OutputStream[] out) throws IOException
    {
        TRACER.debug("addCompression: out.length = "+out.length);
        OutputStream[] outGZIP = new OutputStream[out.length];
        for (int i = 0; i < out.length; i++) {
            // Constructing a GZIPOutputStream writes the GZIP header at once, which is why this
            // method declares IOException.
            outGZIP[i] = new GZIPOutputStream(out[i]);
        }
        return outGZIP;
    }

}

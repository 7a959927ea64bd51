/*
 * Sets up and uses a pooled SAP JCo connection for one client number and configuration string. The
 * constructor creates the pool and its function repository once per pool name, and both are shared
 * process-wide. Later instances with the same pair reuse them. Callers fetch functions with
 * getFunction, borrow a client with getClient, run calls with executeFunction and return the
 * client with releaseClient.
 */
package de.ixnovo.sapa;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class SAPConnection
{
    private static Map<String,IRepository> repositories = new Hashtable<>();
	private String poolName;
	private boolean abapDebug;

	public SAPConnection(String mandant, String configString) throws Exception
	{
		// The pool name joins the client number and the raw config string, so each distinct pair
		// gets its own pool.
		poolName = mandant+configString;

		Properties properties = new Properties();
		// The config string is compressed; abapDebug is read on every construction, even when the
		// pool already exists.
		properties.load(new StringReader(B2Utils.decompress(configString)));
		this.abapDebug = properties.getProperty("abapDebug", "false").equalsIgnoreCase("true");

		JCO.Pool pool = JCO.getClientPoolManager().getPool(poolName);
		if (pool == null)
		{
			B2Protocol.getInstance().startTimer(Level.WARNING,"Create SAPConnection: "+poolName);
			
			try
			{
				Properties logonProps = new Properties();
				String user = properties.getProperty("user", null);
				String pw = null;
				// The password is decrypted and passed on only when a non-empty user is
				// configured.
				if (user != null && !user.isEmpty()) {
					pw = properties.getProperty("password", null);					
					if (pw != null){
						pw = B2Utils.decryptAES(pw);
						logonProps.put("jco.client.passwd", pw);
					}
					
					logonProps.put("jco.client.user", user);
				}
				
				
				
				
				
				
				for (Iterator<Object> it = properties.keySet().iterator();it.hasNext();)
				{
					final Object key = it.next();
					// "sapa_jco.client..." keys are passed on without the "sapa_" prefix
					if (key.toString().startsWith("sapa_jco.client")) {							
						logonProps.put(key.toString().substring(5),properties.get(key));
					}
					if (key.toString().startsWith("jco.client")) {							
						logonProps.put(key,properties.get(key));
					}					
				}
				
				
				
				// Set after the copied properties, so the mandant argument overrides any
				// jco.client.client value from the config.
				logonProps.put("jco.client.client",mandant);
				B2Protocol.getInstance().warning("");
				B2Protocol.getInstance().warning("SAP-Verbindungsparameter");
				B2Protocol.getInstance().warning("------------------------");
				for (Map.Entry<Object, Object> entry : logonProps.entrySet()) {
				    String key = entry.getKey().toString();
				    if (key.trim().equalsIgnoreCase("jco.client.passwd")) {
				    	B2Protocol.getInstance().warning(key+"=****************"+"<");
				    } else {
						B2Protocol.getInstance().warning(key+"="+entry.getValue()+"<");
				    }
				}
				B2Protocol.getInstance().warning("------------------------");
				B2Protocol.getInstance().warning("");
				B2Protocol.getInstance().info("Add Client Pool: "+poolName);			
				// The pool allows up to 5 connections; its repository is stored under the same
				// name for getFunction.
				JCO.addClientPool(poolName,5,logonProps);
				repositories.put(poolName,JCO.createRepository("KAIREP", poolName));			
			}
			finally
			{
				B2Protocol.getInstance().stopTimer(Level.WARNING,"Create SAPConnection: "+poolName);
			}
		}
	}

	public JCO.Function getFunction(String funcName) throws Exception
	{
		// Names are looked up in upper case, and an unknown name raises an Exception naming the
		// function.
		IFunctionTemplate funcTemplate = repositories.get(poolName).getFunctionTemplate(funcName.toUpperCase());
		if (funcTemplate == null) throw new Exception("Funktion "+funcName+" nicht gefunden.");
		return funcTemplate.getFunction();
	}


	public JCO.Client getClient()
	{
		return JCO.getClient(poolName);
	}

	public void releaseClient(JCO.Client client)
	{
		JCO.releaseClient(client);
	}

	/**
	 * The client comes from getClient and is given back with releaseClient after use; each call
	 * first applies this connection's ABAP debug flag.
	 */
	public void executeFunction(JCO.Client client,JCO.Function func) throws Exception
	{
		if (func == null) throw new Exception("SAP-Function nicht initialisiert.");

		client.setAbapDebug(abapDebug);
		client.setThroughput(null);
		client.execute(func);
		
		
	}

}

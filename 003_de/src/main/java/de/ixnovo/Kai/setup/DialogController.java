/*
 * Starts the setup application and chooses its start context. A static block enables thread names
 * in the log, logs the title and registers a shutdown hook. init reads configMode. For SERVER,
 * CLIENT or LAPTOP it builds the matching context, loads that context's properties by decrypting
 * the ../ini file and overlaying plain ini files, pushes the context and queues a REFR action.
 * REMOVESERVICE instead removes the Windows service named in the server ini and closes the window.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.KaiLookAndFeel;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.halloServer.ShutdownHook;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.setup.windows.WindowsService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class DialogController extends B2DialogController {

	static {
		B2Protocol.getInstance().setLogThreadName(true);
		B2Parameter.getInstance().setProperty("defaultHeight","1000");
		
		String applicationTitle = "Kai Setup (Version 02.03" + Methods.getImplVersion() +  ")";
		
		B2Protocol.getInstance().severe(applicationTitle);
		try {
			// A SecurityException when adding the hook is only logged at finer level, and startup
			// goes on.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(applicationTitle));
		} catch (SecurityException e) {
			B2Protocol.getInstance().finer(e.getMessage());
		}
	}

	/**
	 * There is one controller per configuration area.
	 */
	public CtrlServerConfig CTRL_SERVERCONFIG = new CtrlServerConfig();
	public CtrlClientConfig CTRL_CLIENTCONFIG = new CtrlClientConfig();
	public CtrlLaptopConfig CTRL_LAPTOPCONFIG = new CtrlLaptopConfig();

    public static DialogController getInstance() {
    	// The shared instance is looked up by class in the base controller and cast back to this
    	// type.
    	return (DialogController)B2DialogController.getInstance(DialogController.class);
    }

    public static void main(String[] args) {
		DialogController dialogController = new DialogController(args);
		dialogController.init();
	}

	public DialogController() {
		this(new String[]{});
	}

	private DialogController(String[] args) {
		// main passes its command-line arguments to this constructor; the no-argument constructor
		// passes an empty array.
		super(args, "Kai Setup (02.03" + Methods.getImplVersion() +  ")", "/png/kai2.png");
	}


	/**
	 * Settings aus mehreren Quellen zusammenfügen und parsen
	 *
	 * Die verschlüsselte ini-Datei bildet die Basis.
	 * Die Dateien aus iniFileList überschreiben deren Werte in der angegebenen Reihenfolge,
	 * die zuletzt angegebene Datei (custom/*.ini) hat die höchste Priorität.
	 *
	 * @param configFile
	 * @param iniFileList
	 * @return
	 * @throws IOException
	 */
	private Properties loadConfigProperties(File configFile, File ...iniFileList) throws IOException {
		Properties properties = new Properties();
		// die ini verschlüsselt
		if (configFile.exists()) {
			try (FileInputStream inputStream = new FileInputStream(configFile)) {
				try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
					// in outputStream entschlüsseln
					B2Utils.decryptStream(inputStream, outputStream);
					try (ByteArrayInputStream decryptInputStream = new ByteArrayInputStream(outputStream.toByteArray())) {
						properties.load(decryptInputStream);
					}
				}
			}
		}
		// diese Dateien haben höhere Priorität, d.h. überschreiben den Wert aus der verschlüsselten ini.
		// Einträge, die nirgends aufgeführt sind, werden der Konfiguration hinzugefügt
		if (iniFileList != null) {
			// Later files overwrite earlier ones. With Server.ini followed by custom/Server.ini,
			// the custom file wins.
			for (File iniFile : iniFileList) {
				if (iniFile != null && iniFile.exists()) {
					// ini einlesen, nicht-leere Werte übernehmen und als _CUSTOM markieren
					try (FileInputStream fis = new FileInputStream(iniFile)) {
						Properties customProperties = new Properties();
						customProperties.load(fis);
						for (Map.Entry<Object, Object> entry : customProperties.entrySet()) {
							// Blank values are skipped, so an empty entry never clears an
							// encrypted value. Each accepted key also gets a "_CUSTOM" marker:
							// WindowTitle=X adds WindowTitle=X and WindowTitle_CUSTOM=true.
							if (entry.getValue() != null && !entry.getValue().toString().isBlank()) {
								properties.put(entry.getKey(), entry.getValue());
								properties.put(entry.getKey() + "_CUSTOM", "true");
							}
						}
					}
				}
			}
		}
		return properties;
	}

	/**
	 * Startkontext abhängig vom Parameter configMode aufbauen
	 */
	@Override
	public void init() {
		B2Parameter.getInstance().setProperty("BtfLookAndFeel", KaiLookAndFeel.class.getName());
		super.init();
		
		try {
			// An empty or unknown configMode ends in the exception in the final else below.
			String configMode = clientProperties.getProperty("configMode","");

			// -------------------------------------------------------------------------------------------------
			// Den Titelzeile anpassen
			// -------------------------------------------------------------------------------------------------
			setWindowTitle("Kai (02.03" + Methods.getImplVersion() +  ") - " + configMode + " Konfiguration");

			// ../ini is resolved against the working directory. The mkdir result is not used, and
			// the existence check is repeated instead.
			File file = new File("../ini");
			if (!file.exists())
				file.mkdir();
			if (!file.exists())
				throw new Exception("Verzeichnis " + file.getName() + " kann nicht erstellt werden.");

			B2XmlContext startContext;
			// Each of the three modes loads its encrypted ../ini file plus a local and a custom
			// ini, with the custom ini taking the highest priority. Only the server context gets
			// startExeFile, which CtrlServerConfig needs before it looks for the service.
			if (configMode.equalsIgnoreCase("SERVER")) {
				startContext = new ContextServerConfig();
				((ContextServerConfig)startContext).configFile = new File("../ini/Server.ini");
				((ContextServerConfig)startContext).startExeFile = new File("Server.exe");
				((ContextServerConfig)startContext).editedProperties = loadConfigProperties(((ContextServerConfig)startContext).configFile, new File("Server.ini"), new File("custom/Server.ini"));
			} else if (configMode.equalsIgnoreCase("CLIENT")) {
				// keine Startdatei
				startContext = new ContextClientConfig();
				((ContextClientConfig)startContext).configFile = new File("../ini/Client.ini");
				((ContextClientConfig)startContext).editedProperties = loadConfigProperties(((ContextClientConfig)startContext).configFile, new File("Client.ini"), new File("custom/Client.ini"));
			} else if (configMode.equalsIgnoreCase("LAPTOP")) {
				// keine Startdatei
				startContext = new ContextLaptopConfig();
				((ContextLaptopConfig)startContext).configFile = new File("../ini/Laptop.ini");
				((ContextLaptopConfig)startContext).editedProperties = loadConfigProperties(((ContextLaptopConfig)startContext).configFile, new File("Laptop.ini"), new File("custom/Laptop.ini"));
			} else if (configMode.equalsIgnoreCase("REMOVESERVICE")) {
				// A service is only removed on Windows when the server config file exists. Errors
				// are logged, and the window is destroyed either way.
				if (System.getProperty("os.name").toUpperCase().startsWith("WIN") && new File("../ini/Server.ini").exists()) {
					try {
						// The cast passes a null array, which loadConfigProperties skips, so only
						// the encrypted file is read.
						Properties properties = loadConfigProperties(new File("../ini/Server.ini"), (File[]) null);
						String serviceName = properties.getProperty("ServiceName", null);
						if (serviceName != null) {
							B2Protocol.getInstance().severe("ServiceName: " + serviceName);
							if (serviceName != null && WindowsService.serviceExists(serviceName)) {
								if (WindowsService.isServiceRunning(serviceName)) {
									WindowsService.stopService(serviceName);
								}
								WindowsService.removeService(serviceName);
							}
						}
					}catch(Throwable t) {
						B2Protocol.getInstance().error(t);
					}
				}
				destroyWindow(mainWindow);
				// Returning here skips the charset logging and leaves startupComplete unset.
				return;
			} else {
				throw new Exception("Wert \"" + configMode + "\" ist für Parameter \"configMode\" ungültig. \nGültige Werte sind Server, Client, Laptop.");
			}
			B2Parameter.getInstance().setProperty("htmlButtons","false");
			// The context is pushed before the REFR action that names it is queued and executed.
			mainWindow.pushContext(startContext);
			B2ActionQueue.getInstance().addAndExecute(new B2Action(startContext, "REFR", null));
		} catch (Throwable t) {
			B2Protocol.getInstance().error(t);
			JOptionPane dialog = new JOptionPane(t.getMessage(),JOptionPane.ERROR_MESSAGE);
			dialog.createDialog(null, mainWindow.getWindowTitle()).setVisible(true);
			destroyWindow(mainWindow);
		}

		// The platform default charset is read from the encoding of a fresh OutputStreamWriter.
		B2Protocol.getInstance().severe("Default Charset Encoding : " + new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());

		if (B2Protocol.getInstance().showLevel(Level.FINER)) {
			B2Utils.dumpMap("Client Properties", clientProperties);
			B2Utils.dumpMap("Server Properties", serverProperties);
		}

		startupComplete = true;
	}

	/**
	 * Bestätigen lassen, wenn nicht im ersten Kontext
	 *
	 * default: ja, wenn > 1 Kontext auf dem Stack
	 * @param window
	 * @return
	 */
	@Override
	protected boolean beforeCloseApplication(B2DialogWindow window) {
		// With only the start context on the stack, the application closes without asking.
		if (window.getContextStack().size() > 1) {
			return (JOptionPane.showConfirmDialog(
					window.getDesktopPane(),
					"Möchten Sie die Anwendung beenden?",
					"Anwendung beenden",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
		}
		return true;
	}
}

/*
 * Runs the desktop dialog controller of the SAP export client. At startup it sets proxy system
 * properties, waits for the server to finish initializing (up to six attempts) and checks that
 * client and server versions agree. It then builds a B2Connection from the client properties and
 * opens the login context. After each action it reads the connection's return code to trim the
 * context stack and to set or clear the blocked flag of a ContextSelect. The session user, the
 * connection and the per-Mandant cache manager are shared by setManHH, checkCaches and
 * clearCaches, and destroy releases them at shutdown.
 */
package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.Connections.B2ConnectionClient;
import de.ixnovo.Connections.B2HostnameVerifier;
import de.ixnovo.Connections.B2HostnameVerifierException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.client.KaiLookAndFeel;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPanelAll;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.RmiDispatcher;
import de.ixnovo.halloServer.ShutdownHook;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.commons.text.WordUtils;

public class DialogController extends B2DialogController {

    /**
     * The last connection status that checkCaches saw, two chars compared with con.getStatus().
     * The initial pair of '\0' means no status has been seen yet, so the first difference is only
     * copied and does not trigger a cache refresh.
     */
    public char[] status = new char[2];
    /**
     * True while init runs, so beforeCloseApplication lets the window close without asking, for
     * example when destroyWindow is called after a failed startup.
     */
    private boolean isInInit = false;
    /**
     * Null until a login sets it. checkCaches and clearCaches skip their user-dependent work while
     * it is null, but setManHH dereferences it whenever a Mandant is passed.
     */
    public UserSession user = null;
    /**
     * Created in init only after the server checks pass, so it stays null when startup fails
     * earlier. execute reads it without a null check, so actions are expected only after init has
     * created it.
     */
    public B2Connection con;
    /**
     * Cache for the currently selected Mandant. setManHH and clearCaches replace it, and setManHH
     * sets it to null when no Mandant is given.
     */
    public CacheManager cacheManager = null;

    static {
        // Runs once when the class is loaded: it logs thread names, writes the application title
        // at severe level so it always appears, and registers a shutdown hook. A SecurityException
        // from the hook registration is only logged, so class loading still completes.
        B2Protocol.getInstance().setLogThreadName(true);
        String applicationTitle = "Kai SAP-Export (Version 02.03" + Methods.getImplVersion() + ")";
        B2Protocol.getInstance().severe(applicationTitle);
        try {
            Runtime.getRuntime().addShutdownHook(new ShutdownHook(applicationTitle));
        } catch (SecurityException ex) {
            B2Protocol.getInstance().error(ex);
        }
    }

    public static DialogController getInstance() {
        // The base class keeps one controller per class; the lookup is keyed by this class and the
        // result is cast back to it.
        return (DialogController) B2DialogController.getInstance(de.ixnovo.Kai.utils.sapExport.DialogController.class);
    }

    public DialogController() {
        // Delegates with an empty argument array, so the base class gets the same title and icon
        // either way.
        this(new String[0]);
    }

    private DialogController(String[] args) {
        super(args, "Kai SAP-Export (02.03" + Methods.getImplVersion() + ")", "/png/kai2.png");
    }

    @Override
    public void init() {
        // Set first, so a close request during startup or error handling skips the confirmation
        // prompt.
        isInInit = true;

        startupComplete = true;
        // The look-and-feel class name is put into the parameters before super.init, so it is
        // already present when the base initialization runs.
        B2Parameter.getInstance().setProperty("BtfLookAndFeel", KaiLookAndFeel.class.getName());
        super.init();

        try {
            /*
             * Proxy setzen
             */
            if (!B2Parameter.getInstance().get("spring.profiles.active").equalsIgnoreCase("fat")) {
                try {
                    // proxy.enabled defaults to "false". The same trimmed address and port are
                    // used for both HTTP and HTTPS.
                    System.setProperty("proxySet", clientProperties.getProperty("proxy.enabled", "false"));
                    System.setProperty("http.proxyHost", clientProperties.getProperty("proxy.address", "").trim());
                    System.setProperty("http.proxyPort", clientProperties.getProperty("proxy.port", "").trim());
                    System.setProperty("https.proxyHost", clientProperties.getProperty("proxy.address", "").trim());
                    System.setProperty("https.proxyPort", clientProperties.getProperty("proxy.port", "").trim());
                } catch (SecurityException ex) {
                    B2Protocol.getInstance().error(ex);
                }
                // The log line depends only on proxySet. Host and port are logged whenever
                // proxySet is anything other than exactly "false".
                if (System.getProperty("proxySet", "false").equals("false")) {
                    B2Protocol.getInstance().severe("Proxy verwenden: nein");
                } else {
                    B2Protocol.getInstance().severe("Proxy verwenden: ja");
                    B2Protocol.getInstance().severe("Proxy-Host: " + (System.getProperty("http.proxyHost", "")));
                    B2Protocol.getInstance().severe("Proxy-Port: " + (System.getProperty("http.proxyPort", "")));
                }
            }

            /*
             * Bis zu 6 Verbindungsversuche zum Server
             */
            for (int i = 1; i <= 6; i++) {

                // An attempt polls isInitializing every 500 ms and leaves the retry loop through
                // break once the server reports it is ready. Any exception counts as a failed
                // attempt.
                try {
                        /*
                           Client, Methoden muessen auf Server-Init warten
                         */
                    while (KaiClient.getInstance().getServiceProvider().getServerInfoService().isInitializing()) {
                        Thread.sleep(500);
                    }
                    break;
                } catch (Exception ex) {
                    // Type checks below use the cause returned by B2Utils.getCause, not the outer
                    // exception.
                    final Throwable ex2 = B2Utils.getCause(ex);
                    if (ex2 instanceof B2HostnameVerifierException) {
                        B2HostnameVerifierException ex3 = (B2HostnameVerifierException) ex2;
                        // On a hostname-verification failure the user decides whether to trust the
                        // certificate. Yes adds its subject to the accepted list and falls through
                        // to the retry path; No rethrows, which ends startup through the outer
                        // catch.
                        if (JOptionPane.showConfirmDialog(mainWindow.getDesktopPane(), ex3.getMessage().trim() + "\n\nZertifikat trotzdem aktzeptieren?", "Verbindungsaufbau zu " + clientProperties.getProperty("server", "?"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                            B2HostnameVerifier.addAcceptedSubject(ex3.getSubjectDN());
                        } else {
                            throw ex3;
                        }
                    }

                    // Attempts 1 to 5 log, wait one second and retry. A failure on attempt 6 has
                    // no retry left, even if a certificate was just accepted, and is converted
                    // into a RuntimeException.
                    if (i < 6) {
                        B2Protocol.getInstance().severe("Try again... (" + i + "/5)");
                        Thread.sleep(1000);
                        continue;
                    }

                    // A FileNotFoundException produces a message that names the connection string;
                    // any other cause is wrapped as is.
                    if (ex2 instanceof FileNotFoundException) {
                        throw new RuntimeException("Server nicht erreichbar: " + Methods.getConnectionString());
                    } else {
                        throw new RuntimeException(ex2);
                    }
                }
            } /* for Connect */

            // Called with a null user because nobody is logged in yet; the client info is derived
            // from the server info.
            InstanceInfo serverInfo = KaiClient.getInstance().getServiceProvider().getServerInfoService().getServerInfo3(null, Methods.getRevision());
            InstanceInfo clientInfo = Methods.getClientInstanceInfo(serverInfo);
				/*
				 Versionen von Client und Server müssen uebereinstimmen.
				 */
            if (!serverInfo.getVersion().equals("02.03")
                    || !serverInfo.getRevision().equals(clientInfo.getRevision())) {
                // A mismatch is a server version other than "02.03" or differing revisions. With
                // closeOnVersionMismatch the exception reaches the outer catch, which shows it and
                // destroys the window; otherwise a modal warning is shown and startup continues.
                if (serverInfo.isCloseOnVersionMismatch()) {
                    throw new Exception("Client/Server-Versionen sind unterschiedlich: 02.03 " + clientInfo.getRevision() + "/ " + serverInfo.getVersion() + " " + serverInfo.getRevision());
                } else {
                    new JOptionPane("Client/Server-Versionen sind unterschiedlich: 02.03 " + clientInfo.getRevision() + "/ " + serverInfo.getVersion() + " " + serverInfo.getRevision(), JOptionPane.WARNING_MESSAGE).createDialog(null, mainWindow.getWindowTitle()).setVisible(true);
                }
            }
            Methods.checkServerSettings(serverInfo);
            // Server feature flags are copied into the global parameters as strings for later
            // lookups.
            B2Parameter.getInstance().setProperty("fotos.enabled", Boolean.toString(serverInfo.isFotos()));
            B2Parameter.getInstance().setProperty("fotos.max-size", Long.toString(serverInfo.getFotoMaxSize()));
            B2Parameter.getInstance().setProperty("singleSignOn", Boolean.toString(serverInfo.isSingleSignOn()));

            // Merges the two title extensions. Server "A" and client "B" give "A - B"; equal
            // values give "A"; an empty server value with client "B" gives "B". The result is
            // appended after " - " only when it is not empty.
            String windowTitle = serverInfo.getWindowTitleExt();
            String str = clientInfo.getWindowTitleExt();
            if (!str.equals(windowTitle)) {
                if (!windowTitle.isEmpty() && !str.isEmpty())
                    windowTitle += " - ";
                windowTitle += str;
            }
            if (!windowTitle.isEmpty())
                this.setWindowTitle(getWindowTitle() + " - " + windowTitle);

            B2Parameter.getInstance().setProperty("ISCLIENT", "true");

            // Connection becomes "Https" when sslEnabled is "true" (case ignored), otherwise
            // "Http". ServletUrl is removed before the properties are handed to B2Connection.
            clientProperties.setProperty("Connection", clientProperties.getProperty("sslEnabled", "false").equalsIgnoreCase("true") ? "Https" : "Http");
            clientProperties.remove("ServletUrl");

            /*
             * B2ConnectionClient auf Basis des bestehenden Connect bilden
             */
            con = new B2Connection(clientProperties, "Kai", "02.03");

            // Only an RmiDispatcher client is given the IpLen10 service from the service provider.
            B2ConnectionClient client = con.getConnectionClient();
            if (client instanceof RmiDispatcher) {
                ((RmiDispatcher) client).setService(KaiClient.getInstance().getServiceProvider().getIpLen10Service());
            }

            /*
             * Login erzeugen und oeffnen
             */
            ContextLogin ca = new ContextLogin();
            // The login context is pushed first, so peek inside the runnable returns this same
            // context.
            mainWindow.pushContext(ca);
            mainWindow.setMainPanel(new B2CustPanelAll(ca));
            // invokeAndWait runs the REFR/LOGIN action on the event dispatch thread and blocks
            // init until that runnable returns.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(mainWindow.getContextStack().peek(), "REFR", "LOGIN"));
                }
            });

            /*
             * Sind wir ueber Single-Sign-On eingeloggt?
             */
            if (serverInfo.isSingleSignOn()) {
                // For single sign-on, controls are disabled and the "!singleSignOn" action runs on
                // the login context, with the context name taken from the server properties.
                EventQueue.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        mainWindow.disableControls(null);
                        B2ActionQueue.getInstance().addAndExecute(new B2Action(ca, "!singleSignOn", serverProperties.getProperty("singleSignOnContext")));
                    }
                });
            }

        } catch (Throwable ex) {
            /*
             * Wenn besonderer Exception-Fall, auf tieferliegender Ex weiterarbeiten
             */
            Throwable ex2 = ex;
            // Walks down the cause chain while the next cause has a message. A message-less
            // ExceptionInInitializerError is replaced by its wrapped exception, and any other
            // message-less cause stops the walk. Example: RuntimeException(IOException("x")) ends
            // at the IOException with message "x". The identity check stops at an exception that
            // is its own cause.
            while (ex2.getCause() != null && ex2 != ex2.getCause()) {
                if (ex2.getCause().getMessage() != null)
                    ex2 = ex2.getCause();
                else if (ex2.getCause() instanceof ExceptionInInitializerError) {
                    ExceptionInInitializerError ex3 = (ExceptionInInitializerError) ex2.getCause();
                    ex2 = ex3.getException();
                } else
                    break;
            }
            B2Protocol.getInstance().error(ex2);
            String message = ex2.getMessage();
            // A null message is replaced by a fixed text so the dialog always has content.
            if (message == null)
                message = "NullPointerException";

            // Newlines become spaces and the text is wrapped at 100 columns. After the dialog the
            // window is destroyed, and control continues below the catch to the logging and the
            // reset of isInInit.
            new JOptionPane(WordUtils.wrap(message.replaceAll("\\n", " "), 100), JOptionPane.ERROR_MESSAGE).createDialog(null, mainWindow.getWindowTitle()).setVisible(true);
            destroyWindow(mainWindow);
        }
        // The default charset is read from a throwaway OutputStreamWriter and logged.
        B2Protocol.getInstance().severe("Default Charset Encoding : " + new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
        // The property maps are dumped only when the protocol level is FINE or finer, that is,
        // when its intValue is not above FINE's.
        if (B2Protocol.getInstance().getLevel().intValue() <= Level.FINE.intValue()) {
            B2Utils.dumpMap("Client Properties", clientProperties);
            B2Utils.dumpMap("Server Properties", serverProperties);
        }
        isInInit = false;
    }

    @Override
    public void execute(B2Action action) throws Throwable {
        try {
            super.execute(action);
        } finally {
            B2DialogWindow window = action.getContext().getWindow();
            // With return code 95, contexts are popped until two remain, a ContextSelect on top is
            // marked blocked and the connection message is shown as status text. Any other code
            // clears the flag on a top ContextSelect.
            if (con.getRetcode() == 95) {
                while (window.getContextStack().size() > 2)
                    window.getContextStack().pop();
                if (window.peekContext() instanceof ContextSelect)
                    ((ContextSelect) window.peekContext()).isGesperrt = true;
                window.setStatusText(con.getMessage());
            } else if (window.peekContext() instanceof ContextSelect)
                ((ContextSelect) window.peekContext()).isGesperrt = false;
        }
    }

    @Override
    public void destroy() {
        // This controller is removed as key event dispatcher before the resources are released.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);

        try {
            // A failure in the proxy reset or in closing the connection is logged, and KaiClient
            // is destroyed afterwards in both cases.
            AnlBuProxy.getInstance().reset();

            if (con != null)
                con.close();
        } catch (Exception e) {
            B2Protocol.getInstance().severe(e.getMessage());
            B2Protocol.getInstance().error(e);
        }
        KaiClient.getInstance().destroy();
    }

    @Override
    protected void checkCaches() throws Exception {
        // Refreshes the Mandant cache when the connection status changes. Example: the first
        // status seen, compared with the initial '\0' pair, is only copied; a later change from
        // one non-zero pair to another refreshes the current user's Mandant before copying.
        if (user != null && con != null)
            if (!Arrays.equals(this.status, this.con.getStatus())) {
                if (cacheManager != null && (this.status[0] != '\0' || this.status[1] != '\0'))
                    cacheManager.refresh(user.getMandant().getMandant());
                System.arraycopy(this.con.getStatus(), 0, this.status, 0, 2);
            }
    }

    @Override
    protected void clearCaches(boolean extended) throws Exception {
        // Clears the context caches of every open window, then creates a fresh cache manager and
        // clears the server caches for the current Mandant when a user is set.
        for (B2DialogWindow window : getWindowList().values())
            SubCtrl.clearAllCaches(window.getContextStack(), false);

        if (user != null) {
            cacheManager = new CacheManager(con, user.getMandant().getMandant());
            KaiClient.getInstance().getServiceProvider().getServerInfoService().clearAllCaches(user.getMandant().getMandant());
        }

        // Extended clearing also empties the XML caches and re-initializes AnlBuProxy with the
        // user's ManHH, or with null before login.
        if (extended) {
            XML.clearCaches();
            AnlBuProxy.getInstance().init(user == null ? null : user.getManHH(), true);
        }
    }

    /**
     * Mandant und BuKr setzen und Caches laden.
     *
     * @param serviceProvider
     * @param man             Neuer oder zu aktualisierender Mandant, sonst null.
     * @param buckr           Neuer oder zu aktualisierender Buchungskreis, sonst null.
     * @throws ServiceException
     */
    public void setManHH(ServiceProvider serviceProvider, Mandant man, Buchungskreis buckr) throws ServiceException {
        // A MandantenSperreException from the new cache manager is held here, so user, directory
        // and connection updates still run; it is rethrown at the end. When the constructor
        // throws, cacheManager keeps its previous value.
        MandantenSperreException mse = null;

        // A new cache manager is built only when the Mandant differs from the user's current one;
        // passing null drops it.
        if (man != null && !man.equals(user.getMandant())) {
            /*
             * Eine Mandantensperre wird erst am Ende weitergereicht.
             */
            try {
                cacheManager = new CacheManager(con, man.getMandant());
            } catch (MandantenSperreException e) {
                mse = e;
            }
        } else if (man == null) {
            cacheManager = null;
        }

        // User, export directory, connection user and caches are updated only when both Mandant
        // and Buchungskreis are given and at least one of them differs from the current one.
        if (man != null && buckr != null && (!man.equals(user.getMandant()) || !buckr.equals(user.getBuckr()))) {

            // in member user alle properties setzen
            user.setMandant(serviceProvider, man.getMandant(), buckr.getBuckr());

            Buchungskreis buckr1 = user.getBuckrParams();
            // A null export directory is treated like an empty one, which resets the file dialog
            // default to "".
            if (buckr1 != null && !Optional.ofNullable(buckr1.getExportdir()).orElse("").isEmpty()) {
                try {
                    FileDialog.setDefaultDirectory(buckr1.getExportdir());
                } catch (SecurityException ex) {
                    B2Protocol.getInstance().severe(ex.getMessage());
                }
            } else {
                try {
                    FileDialog.setDefaultDirectory("");
                } catch (SecurityException ex) {
                    B2Protocol.getInstance().severe(ex.getMessage());
                }
            }
            // The connection is told the user id and the profile at index 2 of the session.
            con.setUser(user.getUser().getUserid(), user.getProfile(2));

            // All caches are cleared across contexts, then the Stapel singleton is re-initialized
            // with SuchArt.I.
            SubCtrl.clearAllCaches(null, true);
            Stapel.getInstance().init(false, SuchArt.I);
        }

        if (mse != null)
            throw mse;
    }


    @Override
    protected void showInfo() {
        try {
            // Passes the logged-in user when there is one, otherwise null as during startup.
            InstanceInfo serverInfo = KaiClient.getInstance().getServiceProvider().getServerInfoService().getServerInfo3(user != null ? user.getUser() : null, Methods.getRevision());
            InstanceInfo clientInfo = Methods.getClientInstanceInfo(serverInfo);

            StringBuffer sb = new StringBuffer();

            // Versionen anzeigen
            sb.append("<html><body><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
            // The header matches the profile exactly: "fat", "laptop" or "client". Any other
            // profile gets no header row.
            if (clientInfo.getProfile().equals("fat"))
                sb.append("<tr><td><b>Einzelplatz-Installation</b><br></tr>");
            else if (clientInfo.getProfile().equals("laptop"))
                sb.append("<tr><td><b>KaiLaptop-Installation</b><br></tr>");
            else if (clientInfo.getProfile().equals("client"))
                sb.append("<tr><td><b>Client</b><br></tr>");

            // Versionen anzeigen
            sb.append("<tr><td>Version</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getVersion()).append("</td></tr>");
            sb.append("<tr><td>Revision</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getRevision()).append("</td></tr>");
            sb.append("<tr><td>Java-Version</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getJavaVersion()).append("</td></tr>");
            sb.append("<tr><td>Zeichensatz</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getCharSetName()).append("</td></tr>");
            if (clientInfo.getWorkingDirectory() != null)
                sb.append("<tr><td>Arbeitsverzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getWorkingDirectory()).append("</td></tr>");
            if (clientInfo.getLogDir() != null)
                sb.append("<tr><td>Logs-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getLogDir()).append("</td></tr>");
            // These checks ignore case. The download directory is shown only for fat; fat and
            // laptop both show dump directory, photo size and database info, and any other profile
            // shows the connection when it is set.
            if (clientInfo.getProfile().equalsIgnoreCase("fat")
                    || clientInfo.getProfile().equalsIgnoreCase("laptop")) {
                if (clientInfo.getProfile().equalsIgnoreCase("fat")) {
                    if (clientInfo.getDownloadDir() != null)
                        sb.append("<tr><td>Download-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getDownloadDir()).append("</td></tr>");
                }
                if (clientInfo.getDumpDir() != null)
                    sb.append("<tr><td>Dump-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getDumpDir()).append("</td></tr>");
                if (clientInfo.isFotos())
                    sb.append("<tr><td>Maximale Foto-Größe</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getFotoMaxSize()).append(" KB</td></tr>");
                if (serverInfo.getDatabaseName() != null)
                    sb.append("<tr><td>Datenbank</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDatabaseName()).append("</td></tr>");
                sb.append("<tr><td>Datenbank-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDbVersion()).append("</td></tr>");
            } else if (clientInfo.getConnection() != null) { // Profile sind NICHT fat oder laptop
                sb.append("<tr><td>Verbindung</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getConnection()).append("</td></tr>");
            }
            sb.append("<tr><td valign=\"top\">Hauptspeicher</td><td valign=\"top\">:&nbsp;</td>").append("<td>").append(Methods.getMemInfo(clientInfo)).append("</td></tr>");
            // The server section is added only for the client profile, where the server runs
            // separately.
            if (clientInfo.getProfile().equalsIgnoreCase("client")) {
                sb.append("<tr></tr>");
                sb.append("<tr><td><b>Server</b><br></tr>");
                sb.append("<tr><td>Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getVersion()).append("</td></tr>");
                sb.append("<tr><td>Revision</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getRevision()).append("</td></tr>");
                sb.append("<tr><td>Java-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getJavaVersion()).append("</td></tr>");
                sb.append("<tr><td>Zeichensatz</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getCharSetName()).append("</td></tr>");
                if (serverInfo.getWorkingDirectory() != null)
                    sb.append("<tr><td>Arbeitsverzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getWorkingDirectory()).append("</td></tr>");
                if (serverInfo.getLogDir() != null)
                    sb.append("<tr><td>Logs-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getLogDir()).append("</td></tr>");
                if (serverInfo.getDownloadDir() != null)
                    sb.append("<tr><td>Download-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDownloadDir()).append("</td></tr>");
                if (serverInfo.getDumpDir() != null)
                    sb.append("<tr><td>Dump-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDumpDir()).append("</td></tr>");
                if (serverInfo.isFotos())
                    sb.append("<tr><td>Maximale Foto-Größe</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getFotoMaxSize()).append(" KB</td></tr>");
                if (serverInfo.getDatabaseName() != null)
                    sb.append("<tr><td>Datenbank</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDatabaseName()).append("</td></tr>");
                sb.append("<tr><td>Datenbank-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDbVersion()).append("</td></tr>");
                if (serverInfo.getConnection() != null && !serverInfo.getConnection().trim().isEmpty())
                    sb.append("<tr><td>Kontext-Pfad</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getConnection()).append("</td></tr>");
                sb.append("<tr><td valign=\"top\">Hauptspeicher</td><td valign=\"top\">:&nbsp;</td>").append("<td>").append(Methods.getMemInfo(serverInfo)).append("</td></tr>");
            }
            sb.append("</table></body></html>");
            // Used as a message box: DEFAULT_OPTION shows a single button, and the return value is
            // not used.
            JOptionPane.showConfirmDialog(this, sb.toString(), "Konfiguration", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable ex) {
            // Any failure is logged and rethrown as a RuntimeException wrapping the value that the
            // protocol's error call returns.
            throw new RuntimeException(B2Protocol.getInstance().error(ex));
        }
    }

    @Override
    protected boolean beforeCloseApplication(B2DialogWindow window) {
        // During init the close is allowed without a prompt; otherwise it goes ahead only if the
        // user answers Yes.
        boolean result = isInInit;
        if (!result) {
            result = JOptionPane.showConfirmDialog(window.getDesktopPane(), "Möchten Sie die Anwendung beenden?", "Anwendung beenden", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
        }
        return result;
    }
}

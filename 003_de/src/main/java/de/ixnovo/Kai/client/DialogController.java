/*
 * Client-side controller for the desktop application. A static initializer logs the application
 * title, registers a shutdown hook and copies two start parameters. init() sets the proxy, waits
 * until the server has finished initializing, checks that client and server versions match, and
 * copies the server's settings into the global parameters. It then opens the connection and shows
 * the login context. At run time the controller resets the context stack when the server reports a
 * lock, refreshes caches when the connection status changes, switches client and booking area,
 * keeps a list of recently used inventory entries, and shows the help and configuration dialogs.
 */
package de.ixnovo.Kai.client;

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
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.client.select.CtrlSelect;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.formatter.GenericPattern10;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPanelAll;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.RmiDispatcher;
import de.ixnovo.halloServer.ShutdownHook;
import de.ixnovo.jGoodies.HelpDialog;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.commons.text.WordUtils;

public class DialogController extends B2DialogController {

  static {
    // Runs once when the class is loaded, before any instance exists; a SecurityException from the
    // hook or the system properties is only logged, so startup continues.
    B2Protocol.getInstance().setLogThreadName(true);
    final String applicationTitle = "Kai Client (Version 02.03" + Methods.getImplVersion() + ")";
    B2Protocol.getInstance().severe(applicationTitle);
    try {
      Runtime.getRuntime().addShutdownHook(new ShutdownHook(applicationTitle));
      // When no parameter is set, the system property defaults to "0.9".
      System.setProperty("defaultFactor", B2Parameter.getInstance().get("defaultFactor", "0.9"));
      // The current static value serves as the default, and only the exact string "true" turns the
      // XML dialog on.
      Methods.useXMLDialog = B2Parameter.getInstance().get("useXMLDialog", Methods.useXMLDialog ? "true" : "false").equals("true");
    } catch (SecurityException e) {
      B2Protocol.getInstance().error(e);
    }
  }

  /**
   * The base class looks up the instance registered for this class; the cast holds because the
   * lookup is keyed by DialogController.class.
   */
  public static DialogController getInstance() {
    return (DialogController) getInstance(DialogController.class);
  }

  /**
   * Last two status characters seen on the connection; checkCaches compares them with
   * con.getStatus() to detect changes on the server.
   */
  public char[] status = new char[2];
  /**
   * True while init() runs, so beforeCloseApplication lets the window close without asking.
   */
  private boolean isInInit = false;
  public UserSession user = null;
  public B2Connection con;
  /**
   * Set in init() when the active profile is "laptop"; it changes the window title, blocks single
   * sign-on and sets how Stapel is initialized.
   */
  public static boolean abgekoppelt = false;
  /**
   * Read from the parameters only when the client is not running as laptop.
   */
  public static boolean meldeClient = false;
  /**
   * Recently used inventory entries, newest first, unique by inventory number and capped at 25 by
   * addToInventarStack.
   */
  private ArrayList<DtaInv> inventarStack = new ArrayList<>();
  public CacheManager cacheManager = null;
  private HelpDialog helpDialog = null;

  public boolean isFeatureMainLicensed;
  public boolean isFeatureMainAdminConsoleEnabled;
  public boolean isFeatureAnlbuLicensed;
  public boolean isFeatureBewegLicensed;
  public boolean isFeatureMeldeClientLicensed;

  public DialogController() {
    this(new String[0]);
  }

  /**
   * The window title includes the implementation version; the icon is loaded from the given
   * resource path.
   */
  private DialogController(String[] args) {
    super(args, "Kai - kann alles inventarisieren (02.03" + Methods.getImplVersion() + ")", "/png/kai2.png");
  }

  @Override
  public void init() {
    // Set before anything else, so an attempt to close the window during initialization is not met
    // with a confirmation prompt.
    isInInit = true;
    this.startupComplete = true;

    B2Parameter.getInstance().setProperty("BtfLookAndFeel", KaiLookAndFeel.class.getName());

    super.init();

    try {
      abgekoppelt = B2Parameter.getInstance().get("spring.profiles.active").equalsIgnoreCase("laptop");

      // The proxy settings are applied for every profile except "fat". Host and port come from
      // clientProperties and are trimmed, and the same host and port are used for http and https.
      if (!B2Parameter.getInstance().get("spring.profiles.active").equalsIgnoreCase("fat")) {
        try {
          System.setProperty("proxySet", clientProperties.getProperty("proxy.enabled", "false"));
          System.setProperty("http.proxyHost", clientProperties.getProperty("proxy.address", "").trim());
          System.setProperty("http.proxyPort", clientProperties.getProperty("proxy.port", "").trim());
          System.setProperty("https.proxyHost", clientProperties.getProperty("proxy.address", "").trim());
          System.setProperty("https.proxyPort", clientProperties.getProperty("proxy.port", "").trim());
        } catch (SecurityException e) {
          B2Protocol.getInstance().error(e);
        }
        // Reads the system property back, so the log shows the value that actually took effect.
        if (System.getProperty("proxySet", "false").equals("false")) {
          B2Protocol.getInstance().severe("Proxy verwenden: nein");
        } else {
          B2Protocol.getInstance().severe("Proxy verwenden: ja");
          B2Protocol.getInstance().severe("Proxy-Host: " + System.getProperty("http.proxyHost", ""));
          B2Protocol.getInstance().severe("Proxy-Port: " + System.getProperty("http.proxyPort", ""));
        }
      }

      // Warten, bis der Server initialisiert ist
      for (int i = 1; i <= 6 /* times */; i++) {
        try {
          try {
            while (KaiClient.getInstance().getServiceProvider().getServerInfoService().isInitializing()) {
              Thread.sleep(500);
            }
          } catch (Exception e) {
            Throwable cause = B2Utils.getCause(e);
            // A certificate whose host name check failed is shown to the user. If they accept, its
            // subject is added to the accepted list and the loop tries again. If they decline, the
            // exception is rethrown and ends init through the outer handler.
            if (cause instanceof B2HostnameVerifierException) {
              B2HostnameVerifierException hve = (B2HostnameVerifierException) cause;
              if (JOptionPane.showConfirmDialog(mainWindow.getDesktopPane(), hve.getMessage().trim() + "\n\nZertifikat trotzdem aktzeptieren?", "Verbindungsaufbau zu " + clientProperties.getProperty("server", "?"), JOptionPane.YES_NO_OPTION,
                      JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                B2HostnameVerifier.addAcceptedSubject(hve.getSubjectDN());
              } else {
                throw hve;
              }
            }
            // Attempts one to five wait one second and retry; for example, the third failure logs
            // "Try again... (3/5)". On the sixth failure a FileNotFoundException cause becomes a
            // "server not reachable" message, and any other cause is wrapped.
            if (i < 6) {
              B2Protocol.getInstance().severe("Try again... (" + i + "/" + 5 + ")");
              Thread.sleep(1000);
              continue;
            } else if (cause instanceof FileNotFoundException) {
              throw new RuntimeException("Server nicht erreichbar: " + Methods.getConnectionString());
            } else {
              throw new RuntimeException(cause);
            }
          }

          // Reached only when polling ended without an exception, so the retry loop stops.
          break; // for i...
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }

      InstanceInfo serverInfo = KaiClient.getInstance().getServiceProvider().getServerInfoService().getServerInfo3(null, Methods.getRevision());
      InstanceInfo clientInfo = Methods.getClientInstanceInfo(serverInfo);
      // The server must report version "02.03" and the same revision as the client. On a mismatch
      // the server decides: either init fails, which leads to the error dialog and the window
      // being destroyed, or a warning is shown and startup continues.
      if (!serverInfo.getVersion().equals("02.03") || !serverInfo.getRevision().equals(clientInfo.getRevision())) {
        if (serverInfo.isCloseOnVersionMismatch()) {
          throw new Exception("Client/Server-Versionen sind unterschiedlich: 02.03 " + clientInfo.getRevision() + "/ " + serverInfo.getVersion() + " " + serverInfo.getRevision());
        } else {
          new JOptionPane("Client/Server-Versionen sind unterschiedlich: 02.03 " + clientInfo.getRevision() + "/ " + serverInfo.getVersion() + " " + serverInfo.getRevision(), JOptionPane.WARNING_MESSAGE)
                  .createDialog(null, mainWindow.getWindowTitle()).setVisible(true);
        }
      }

      Methods.checkServerSettings(serverInfo);

      // Server flags are stored as the strings "true"/"false" so that other code can read them
      // through B2Parameter.
      B2Parameter.getInstance().setProperty("hideTimes", Boolean.toString(serverInfo.isHideTimes()));
      B2Parameter.getInstance().setProperty("MandantAdminDeletesInventar", Boolean.toString(serverInfo.isMandantAdminDeletesInventar()));
      B2Parameter.getInstance().setProperty("InventurLoeschenMoeglich", Boolean.toString(serverInfo.isInventurLoeschenMoeglich()));
      B2Parameter.getInstance().setProperty("LDAPEnabled", Boolean.toString(serverInfo.isLdapEnabled()));
      B2Parameter.getInstance().setProperty("fotos.enabled", Boolean.toString(serverInfo.isFotos()));
      B2Parameter.getInstance().setProperty("fotos.max-size", Long.toString(serverInfo.getFotoMaxSize()));
      B2Parameter.getInstance().setProperty("singleSignOn", Boolean.toString(serverInfo.isSingleSignOn()));

      serverProperties.setProperty("Kai_LogLevel", "" + KaiClient.getInstance().getServiceProvider().getServerInfoService().getProtokollierungsstufe());

      // Titelfuss
      String windowTitle = serverInfo.getWindowTitleExt();
      String clientWindowTitle = clientInfo.getWindowTitleExt();
      if (!clientWindowTitle.equals(windowTitle)) {
        if ((!windowTitle.isEmpty()) && (!clientWindowTitle.isEmpty())) {
          windowTitle += " - ";
        }
        windowTitle += clientWindowTitle;
      }
      if (!windowTitle.isEmpty()) {
        setWindowTitle(getWindowTitle() + " - " + windowTitle);
      }
      B2Parameter.getInstance().setProperty("ISCLIENT", "true");
      // A laptop shows its resource ID in the title. Other clients set meldeClient from the
      // parameter, comparing it case-insensitively after trimming.
      if (abgekoppelt) {
        setWindowTitle(getWindowTitle() + " (ID: " + B2Parameter.getInstance().get("ResourceID", "") + ")");
      } else {
        meldeClient = B2Parameter.getInstance().get("meldeClient", "false").trim().toUpperCase().equals("TRUE");
      }

      // The connection type is chosen from sslEnabled (case-insensitive "true" gives Https).
      // ServletUrl is removed before the B2Connection is built from these properties.
      clientProperties.setProperty("Connection", clientProperties.getProperty("sslEnabled", "false").equalsIgnoreCase("true") ? "Https" : "Http");
      clientProperties.remove("ServletUrl");
      con = new B2Connection(clientProperties, "Kai", "02.03");
      {
        B2ConnectionClient client = con.getConnectionClient();
        // Only an RMI dispatcher gets the service from the service provider; other connection
        // clients are used as they are.
        if (client instanceof RmiDispatcher) {
          RmiDispatcher dispatcher = (RmiDispatcher) client;
          dispatcher.setService(KaiClient.getInstance().getServiceProvider().getIpLen10Service());
        }
      }

      // The login context is pushed and shown before the REFR action below, which is queued
      // against the top of the context stack.
      ContextAnmeld ca = new ContextAnmeld();
      mainWindow.pushContext(ca);
      mainWindow.setMainPanel(new B2CustPanelAll(ca));

      // invokeAndWait runs the action on the event dispatch thread and blocks init until it has
      // finished.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          B2ActionQueue.getInstance().addAndExecute(new B2Action(mainWindow.getContextStack().peek(), "REFR", "LOGIN"));
        }
      });

      // Single sign-on is started only when the server enables it and the client is not a laptop;
      // controls are disabled before the action is queued.
      if (serverInfo.isSingleSignOn()) {
        EventQueue.invokeAndWait(new Runnable() {
          public void run() {
            if (!abgekoppelt) {
              mainWindow.disableControls(null);
              B2ActionQueue.getInstance().addAndExecute(new B2Action(ca, "!singleSignOn", serverProperties.getProperty("singleSignOnContext")));
            }
          }
        });
      }
    } catch (Throwable e) {
      // Walks down the cause chain while the next cause has a message. An
      // ExceptionInInitializerError without a message is replaced by its wrapped exception. The
      // walk stops at a cause without a message or one that refers to itself.
      Throwable cause = e;
      while ((cause.getCause() != null) && (cause != cause.getCause())) {
        if (cause.getCause().getMessage() != null) {
          cause = cause.getCause();
        } else if (cause.getCause() instanceof ExceptionInInitializerError) {
          ExceptionInInitializerError e1 = (ExceptionInInitializerError) cause.getCause();
          cause = e1.getException();
        } else {
          break;
        }
      }
      B2Protocol.getInstance().error(cause);
      String msg = cause.getMessage();
      // A missing message is shown as "NullPointerException". Line breaks become spaces, and the
      // text is wrapped at 100 characters.
      if (msg == null) msg = "NullPointerException";
      new JOptionPane(WordUtils.wrap(msg.replaceAll("\\n", " "), 100), JOptionPane.ERROR_MESSAGE).createDialog(null, mainWindow.getWindowTitle()).setVisible(true);
      // The error dialog is modal, so the window is destroyed only after the user has closed it.
      destroyWindow(mainWindow);
    }
    // This logging also runs after a failed init, since it sits outside the try block.
    B2Protocol.getInstance().severe("Default Charset Encoding : " + new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
    // Lower level values are more detailed, so the properties are dumped at FINE or finer.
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
      // Bei Sperre (Retcode 95) den Kontextstapel auf die Auswahl zuruecksetzen
      B2DialogWindow window = action.getContext().getWindow();
      if (con.getRetcode() == 95) {
        // Keeps the bottom two contexts; a stack of four loses its two top entries.
        while (window.getContextStack().size() > 2)
          window.getContextStack().pop();
        if (window.peekContext() instanceof ContextSelect) ((ContextSelect) window.peekContext()).isGesperrt = true;
        window.setStatusText(con.getMessage());
      } else {
        // Any other return code clears the lock flag on a select context at the top of the stack.
        if (window.peekContext() instanceof ContextSelect) ((ContextSelect) window.peekContext()).isGesperrt = false;
      }
    }
  }

  @Override
  public void destroy() {
    // Stops receiving key events before the connection is closed.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    try {
      AnlBuProxy.getInstance().reset();
      // con is still null if init failed before the connection was built.
      if (con != null) con.close();
    } catch (Exception e) {
      B2Protocol.getInstance().severe(e.getMessage());
      B2Protocol.getInstance().error(e);
    }
    // Runs even when resetting or closing threw, because that exception is only logged.
    KaiClient.getInstance().destroy();
  }

  @Override
  /*
   * Die CacheManager-Objekte ermitteln durch Vergleich mit dem Server, ob
   * Daten aktualisiert worden sind und ggf. neue Daten lesen.
   */
  protected void checkCaches() throws Exception {
    if (user != null) {
      if (con != null) {
        // The caches are refreshed only when the status has changed and the previous status was
        // not both zero characters, so the first status received is only stored. For example,
        // {0,0} followed by {'1','0'} only copies, and a later {'2','0'} triggers a refresh.
        if (!Arrays.equals(status, con.getStatus())) {
          if (cacheManager != null && (status[0] != 0 || status[1] != 0)) {
            cacheManager.refresh(user.getMandant().getMandant());
          }
          // Copies the two characters into the existing array, so the next comparison uses the
          // latest value.
          System.arraycopy(con.getStatus(), 0, status, 0, 2);
        }
      }
    }
  }

  @Override
  protected void clearCaches(boolean extended) throws Exception {
    // Clears the sub-controller caches of every open window first, whether or not a user is logged
    // in.
    for (B2DialogWindow window : getWindowList().values()) {
      SubCtrl.clearAllCaches(window.getContextStack(), false);
    }

    if (user != null) {
      // A new CacheManager replaces the old one, and the server is asked to clear its caches for
      // the same client.
      cacheManager = new CacheManager(con, user.getMandant().getMandant());
      KaiClient.getInstance().getServiceProvider().getServerInfoService().clearAllCaches(user.getMandant().getMandant());
    }

    // The extended clear also resets the XML caches and the AnlBu proxy; the proxy gets null when
    // no user is logged in.
    if (extended) {
      XML.clearCaches();
      AnlBuProxy.getInstance().init(user == null ? null : user.getManHH(), true);
      for (B2DialogWindow window : getWindowList().values()) {
        Stack<B2DialogContext> stack = window.getContextStack();
        // Only the context at position 1 of each window's stack is checked; if it is a select
        // context handled by CtrlSelect, its key is rebuilt.
        if ((stack.size() > 1) && (stack.get(1) instanceof ContextSelect)) {
          ContextSelect context = (ContextSelect) stack.get(1);
          B2SubCtrl ctrl = SubCtrl.get(context.getClass());
          if (ctrl instanceof CtrlSelect) {
            ((CtrlSelect) ctrl).initContextAnlSKey(context);
          }
        }
      }
    }
  }

  /**
   * Setzen des aktuellen Mandanten / Buchungskreises.
   * Kann null sein.
   *
   * @param mandant aktueller Mandant
   * @param buckr   aktueller Buchungskreis
   */
  public void setManHH(ServiceProvider serviceProvider, Mandant mandant, Buchungskreis buckr) throws ServiceException {
    // A lock exception from the new CacheManager is held here and rethrown at the end, so the
    // client and booking area switch below still takes place.
    MandantenSperreException mse = null;
    // When mandant is non-null, user must be non-null. A different client gets a new CacheManager,
    // and a null client removes it.
    if (!(mandant == null || mandant.equals(user.getMandant()))) {
      try {
        this.cacheManager = new CacheManager(con, mandant.getMandant());
      } catch (MandantenSperreException e) {
        mse = e;
      }
    } else if (mandant == null) {
      cacheManager = null;
    }

    // The user is switched only when both client and booking area are given and at least one
    // differs from the current values.
    if (mandant != null && buckr != null && (!mandant.equals(user.getMandant()) || !buckr.equals(user.getBuckr()))) {
      user.setMandant(serviceProvider, mandant.getMandant(), buckr.getBuckr());

      Buchungskreis buckrParams = user.getBuckrParams();
      // noinspection SpellCheckingInspection
      if ((buckrParams == null) || (Optional.ofNullable(buckrParams.getExportdir()).orElse("").isEmpty())) {
        try {
          FileDialog.setDefaultDirectory("");
        } catch (SecurityException e) {
          B2Protocol.getInstance().severe(e.getMessage());
        }
      } else {
        try {
          FileDialog.setDefaultDirectory(buckrParams.getExportdir());
        } catch (SecurityException e) {
          B2Protocol.getInstance().severe(e.getMessage());
        }
      }
      // The connection is given the user ID and profile 2 of the new session.
      con.setUser(user.getUser().getUserid(), user.getProfile(2));
      // Inventory entries from the previous client or booking area are dropped.
      inventarStack.clear();
      // buckr is non-null in this branch, so the choice depends on abgekoppelt alone.
      if ((!abgekoppelt) && (buckr != null)) {
        Stapel.getInstance().init(true, SuchArt.I);
      } else {
        Stapel.getInstance().init(false, SuchArt.I);
      }
    }

    // Thrown after all other state has been updated.
    if (mse != null) {
      throw mse;
    }
  }

  public void initFormatter(Buchungskreis buckr) {
    /*
     * Festlegen des Formatters in Abhängigkeit von der
     * Mandanten/Buchungskreis-Kombination.
     */
    if (buckr != null) {
      // A null or empty formatter class name selects GenericPattern10. If setting the named class
      // fails, GenericPattern10 is used as well, and the error is logged only when INFO is shown.
      // A null buckr leaves the formatter unchanged.
      try {
        // noinspection SpellCheckingInspection
        if ((Optional.ofNullable(buckr.getInvnumformatclass()).orElse("").isEmpty())) {
          InvNumFormatterFactory.getInstance().setFormatter(GenericPattern10.class.getName());
        } else {
          InvNumFormatterFactory.getInstance().setFormatter(buckr.getInvnumformatclass());
        }
      } catch (Exception e) {
        InvNumFormatterFactory.getInstance().setFormatter(GenericPattern10.class.getName());
        if (B2Protocol.getInstance().showLevel(Level.INFO)) {
          B2Protocol.getInstance().error(e);
        }
      }
    }
  }

  @Override
  protected void showHelp() {
    try {
      // Uses the focused window, or the main window when none has focus, and takes the context at
      // the top of its stack.
      B2DialogWindow window = getFocusedWindow();
      if (window == null) window = mainWindow;
      B2DialogContext context = window.getContextStack().peek();
      // In help-authoring mode, Shift+F1 copies the jump target to the clipboard instead of
      // opening help. The target is the context class name, followed by ";" and helpParameter when
      // that parameter is not blank.
      if (B2Parameter.getInstance().get("createHelp", "false").equalsIgnoreCase("true")) {
        // Sprungziel ins Clipboard packen
        if (context.getAction().getActionObject() instanceof KeyEvent) {
          KeyEvent keyEvent = (KeyEvent) context.getAction().getActionObject();
          if (keyEvent.isShiftDown()) {
            String jumpDest = context.getClass().getName();
            if (!Optional.ofNullable(context.helpParameter).orElse("").trim().isEmpty()) {
              jumpDest += ";" + context.helpParameter;
            }
            mainWindow.setStatusText("F1-Sprungziel: " + jumpDest);
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            cb.setContents(new StringSelection(jumpDest), null);
            return;
          }
        }
        // Hilfe-Dialog schliessen
        if (helpDialog != null) {
          helpDialog.close();
        }
        // In authoring mode the dialog is rebuilt on every call, so edited help files are loaded
        // again.
        helpDialog = null;  // force refresh
      }
      if (helpDialog == null) {
        URL pdfLocation;
        // The manual is first looked up in ../help relative to the working directory, then on the
        // system classpath.
        File file = new File("../help/Kai-02.03-Handbuch.pdf");
        if (file.exists()) {
          pdfLocation = file.toURI().toURL();
        } else {
          pdfLocation = ClassLoader.getSystemResource("help/Kai-02.03-Handbuch.pdf");
        }
        if (pdfLocation == null) {
          mainWindow.setStatusText("Hilfe-Datei nicht gefunden.");
          return;
        }
        URL jumpDestLocation;
        file = new File("../help/Kai-02.03-Handbuch.txt");
        if (file.exists()) {
          jumpDestLocation = file.toURI().toURL();
        } else {
          jumpDestLocation = ClassLoader.getSystemResource("help/Kai-02.03-Handbuch.txt");
        }
        // Both the PDF and the jump-mark file are required; if either is missing, a status message
        // is shown and no dialog is created.
        if (jumpDestLocation == null) {
          mainWindow.setStatusText("Sprungmarken-Datei nicht gefunden.");
          return;
        }
        helpDialog = new HelpDialog(context, pdfLocation, jumpDestLocation, "Hilfe");
      }
      // The jump uses the context class, the name of the field that has focus, and the context's
      // help parameter.
      helpDialog.jumpTo(context.getClass().getName(), context.getFocusCandidateName(), context.helpParameter);
    } catch (Exception e1) {
      // Errors are reported in the status line only; "" + turns a null message into the text
      // "null".
      mainWindow.setStatusText("" + B2Utils.getCause(e1).getMessage());
    }
  }

  @Override
  protected void showInfo() {
    try {
      InstanceInfo serverInfo = KaiClient.getInstance().getServiceProvider().getServerInfoService()
              .getServerInfo3(user != null ? user.getUser() : null, Methods.getRevision());
      InstanceInfo clientInfo = Methods.getClientInstanceInfo(serverInfo);

      StringBuffer sb = new StringBuffer();
      sb.append("<html><body><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
      // The heading matches the profile name case-sensitively; the checks further down ignore
      // case.
      if (clientInfo.getProfile().equals("fat")) {
        sb.append("<tr><td><b>Einzelplatz-Installation</b><br></tr>");
      } else if (clientInfo.getProfile().equals("laptop")) {
        sb.append("<tr><td><b>KaiLaptop-Installation</b><br></tr>");
      } else if (clientInfo.getProfile().equals("client")) {
        sb.append("<tr><td><b>Client</b><br></tr>");
      }
      sb.append("<tr><td>Version</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getVersion()).append("</td></tr>");
      sb.append("<tr><td>Revision</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getRevision()).append("</td></tr>");
      sb.append("<tr><td>Java-Version</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getJavaVersion()).append("</td></tr>");
      sb.append("<tr><td>Zeichensatz</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getCharSetName()).append("</td></tr>");
      if (clientInfo.getWorkingDirectory() != null) {
        sb.append("<tr><td>Arbeitsverzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getWorkingDirectory()).append("</td></tr>");
      }
      if (clientInfo.getLogDir() != null) {
        sb.append("<tr><td>Logs-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getLogDir()).append("</td></tr>");
      }
      // Fat and laptop installations show database details from serverInfo in the client section;
      // the download directory is shown only for fat.
      if (clientInfo.getProfile().equalsIgnoreCase("fat") || clientInfo.getProfile().equalsIgnoreCase("laptop")) {
        if (clientInfo.getProfile().equalsIgnoreCase("fat")) {
          if (clientInfo.getDownloadDir() != null) {
            sb.append("<tr><td>Download-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getDownloadDir()).append("</td></tr>");
          }
        }
        if (clientInfo.getDumpDir() != null) {
          sb.append("<tr><td>Dump-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getDumpDir()).append("</td></tr>");
        }
        if (clientInfo.isFotos()) {
          sb.append("<tr><td>Maximale Foto-Größe</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getFotoMaxSize()).append(" KB</td></tr>");
        }
        if (serverInfo.getDatabaseName() != null) {
          sb.append("<tr><td>Datenbank</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDatabaseName()).append("</td></tr>");
        }
        sb.append("<tr><td>Datenbank-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDbVersion()).append("</td></tr>");
      } else if (clientInfo.getConnection() != null) {
        sb.append("<tr><td>Verbindung</td><td>:&nbsp;</td>").append("<td>").append(clientInfo.getConnection()).append("</td></tr>");
      }
      sb.append("<tr><td valign=\"top\">Hauptspeicher</td><td valign=\"top\">:&nbsp;</td>").append("<td>").append(Methods.getMemInfo(clientInfo)).append("</td></tr>");

      // The separate server section appears only for the client profile.
      if (clientInfo.getProfile().equalsIgnoreCase("client")) {
        sb.append("<tr></tr>");
        sb.append("<tr><td><b>Server</b><br></tr>");

        sb.append("<tr><td>Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getVersion()).append("</td></tr>");
        sb.append("<tr><td>Revision</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getRevision()).append("</td></tr>");
        sb.append("<tr><td>Java-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getJavaVersion()).append("</td></tr>");
        sb.append("<tr><td>Zeichensatz</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getCharSetName()).append("</td></tr>");
        if (serverInfo.getWorkingDirectory() != null) {
          sb.append("<tr><td>Arbeitsverzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getWorkingDirectory()).append("</td></tr>");
        }
        if (serverInfo.getLogDir() != null) {
          sb.append("<tr><td>Logs-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getLogDir()).append("</td></tr>");
        }
        if (serverInfo.getDownloadDir() != null) {
          sb.append("<tr><td>Download-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDownloadDir()).append("</td></tr>");
        }
        if (serverInfo.getDumpDir() != null) {
          sb.append("<tr><td>Dump-Verzeichnis</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDumpDir()).append("</td></tr>");
        }
        if (serverInfo.isFotos()) {
          sb.append("<tr><td>Maximale Foto-Größe</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getFotoMaxSize()).append(" KB</td></tr>");
        }
        if (serverInfo.getDatabaseName() != null) {
          sb.append("<tr><td>Datenbank</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDatabaseName()).append("</td></tr>");
        }
        sb.append("<tr><td>Datenbank-Version</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getDbVersion()).append("</td></tr>");
        if (serverInfo.getConnection() != null && (!serverInfo.getConnection().trim().isEmpty())) {
          sb.append("<tr><td>Kontext-Pfad</td><td>:&nbsp;</td>").append("<td>").append(serverInfo.getConnection()).append("</td></tr>");
        }
        sb.append("<tr><td valign=\"top\">Hauptspeicher</td><td valign=\"top\">:&nbsp;</td>").append("<td>").append(Methods.getMemInfo(serverInfo)).append("</td></tr>");
      }
      sb.append("</table></body></html>");
      JOptionPane.showConfirmDialog(this, sb.toString(), "Konfiguration", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    } catch (Throwable e) {
      // Any failure is rethrown unchecked, wrapping what B2Protocol.error returns.
      throw new RuntimeException(B2Protocol.getInstance().error(e));
    }
  }

  @Override
  protected void duplicateWindow() {
    // Duplizieren von Fenstern im Kai-Client verboten
  }

  public void addToInventarStack(DtaInv inv) {
    // Entries with an empty number or a number in the template range are never kept. Duplicates
    // are detected by inventory number. The newest entry goes to the front, and
    // the list is capped at 25 by dropping the oldest.
    if (!(inv.pKey.nummer.isContentEmpty() || Methods.isInTemplateRange(inv.pKey.nummer.toString()))) {
      // An empty list takes the entry directly. Otherwise a duplicate leaves the list unchanged
      // and the existing entry keeps its position, so it is not moved to the front.
      if (inventarStack.size() != 0) {
        boolean found = false;
        for (DtaInv invOnStack : inventarStack) {
          if (invOnStack.pKey.nummer.toString().equals((inv.pKey.nummer.toString()))) {
            found = true;
            break;
          }
        }
        if (!found) {
          inventarStack.add(0, inv);
          // For example, with 25 entries a new one is inserted at index 0, and the oldest, now at
          // index 25, is removed.
          while (inventarStack.size() > 25)
            inventarStack.remove(inventarStack.size() - 1);
        }
      } else {
        inventarStack.add(0, inv);
      }
    }
  }

  public void removeFromInventarStack(String invNummer) {
    // Removes only the first entry with a matching number. The break ends the loop right after the
    // removal, before the iterator is used again.
    for (DtaInv invOnStack : inventarStack) {
      if (invNummer.equals(invOnStack.pKey.nummer.toString())) {
        inventarStack.remove(invOnStack);
        break;
      }
    }
  }

  public Map<String, DtaInv> getInventarStack() {
    // The LinkedHashMap keeps the newest-first order. The map is new on each call, so changing it
    // does not change the list, but the DtaInv objects are shared.
    Map<String, DtaInv> m = new LinkedHashMap<>();
    for (DtaInv inv : inventarStack)
      m.put(inv.pKey.nummer.toString(), inv);
    return m;
  }

  public void clearInventarStack() {
    inventarStack.clear();
  }

  @Override
  protected boolean beforeCloseApplication(B2DialogWindow window) {
    // During init the window closes without a prompt; otherwise the user must confirm with Yes.
    boolean result = isInInit;
    if (!result) {
      result = JOptionPane.showConfirmDialog(window.getDesktopPane(), "Möchten Sie die Anwendung beenden?", "Anwendung beenden", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }
    return result;
  }
}

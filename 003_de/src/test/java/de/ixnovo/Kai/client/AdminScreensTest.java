package de.ixnovo.Kai.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.client.mandanten.ContextBuchungskreis;
import de.ixnovo.Kai.client.mandanten.ContextMandantenQry;
import de.ixnovo.Kai.client.mandanten.CtrlBuchungskreis;
import de.ixnovo.Kai.client.mandanten.CtrlMandantenQry;
import de.ixnovo.Kai.formatter.GenericPattern10;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiServer;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.halloServer.B2Connection;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The administration screens of the Swing client built from their XML by the screen engine, in a
 * window of the client's dialog controller; their controllers call the server (started as its
 * main does, on a new MariaDB database kaiscreens, user kai/kai) through Hessian as the client
 * does. Needs a display (Xvfb in CI).
 */
class AdminScreensTest {
    static final String DB = System.getProperty("kai.test.screens.db", "localhost:3306/kaiscreens");
    static ConfigurableApplicationContext ctx;
    static ServiceProvider sp;
    static User kai;
    B2DialogWindow window;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String name = DB.substring(DB.lastIndexOf('/') + 1);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + DB.substring(0, DB.lastIndexOf('/') + 1), "kai", "kai"); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + name);
            st.execute("CREATE DATABASE " + name);
        }
        SpringApplication app = new SpringApplication(KaiServer.class);
        app.setAdditionalProfiles("server");
        ctx = app.run("--server.port=0", "--Kai_dbName=" + DB);
        sp = ClientConfig.remoteServiceProvider("http://localhost:" + ctx.getEnvironment().getProperty("local.server.port") + "/kai");
        kai = sp.getUserService().login("", "KAI", B2Utils.encryptAES("kai"), true);
        mandant("042", "Musterdorf");
        mandant("077", "Bergheim");
        DialogController.getInstance().user = new UserSession(kai);
        DialogController.getInstance().user.setMandant(sp, "042", "0000");
    }

    @AfterAll
    static void stop() {
        if (ctx != null) ctx.close();
    }

    @AfterEach
    void close() throws Exception {
        if (window != null) EventQueue.invokeAndWait(window::dispose);
    }

    static Mandant mandant(String key, String name) throws Exception {
        Mandant m = new Mandant();
        m.setMandant(key);
        m.setBezeichnung(name);
        return sp.getMandantenService().saveMandant(kai, m);
    }

    /** Opens the screen in a new window of the client's dialog controller, its controller on the server. */
    @SuppressWarnings("unchecked")
    <C extends B2DialogContext> C open(B2SubCtrl ctrl, C context) throws Exception {
        ReflectionTestUtils.setField(ctrl, "serviceProvider", sp);
        EventQueue.invokeAndWait(() -> {
            window = new B2DialogWindow(DialogController.getInstance(), "Test", null);
            ((List<B2DialogWindow>) ReflectionTestUtils.getField(DialogController.getInstance(), "windows")).add(window);
            window.pushContext(context);
        });
        return context;
    }

    /** Runs what the event thread has queued (the actions the screen raised, each one redrawing it). */
    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> { });
    }

    /**
     * A new Buchungskreis of 042, opened as the Mandanten screen opens it: its autoinvnum check and
     * format class combo run their handlers, which enable or disable the fields that depend on them.
     */
    @Test
    void buchungskreisChangesRunTheirHandlers() throws Exception {
        DialogController dc = DialogController.getInstance();
        if (dc.cacheManager == null) {
            dc.con = new B2Connection(sp.getIpLen10Service(), "KAI", "Kai", "02.03");
            dc.cacheManager = new CacheManager(dc.con, "042");
        }
        ReflectionTestUtils.setField(new CtrlBuchungskreis(), "serviceProvider", sp);
        CtrlMandantenQry qryCtrl = new CtrlMandantenQry();
        ContextMandantenQry qry = new ContextMandantenQry();
        qry.user = kai;
        open(qryCtrl, qry);
        Mandant m042 = sp.getMandantenService().getMandant(kai, "042");
        EventQueue.invokeAndWait(() -> {
            qry.selectedValue = m042;
            qry.setAction(new B2Action(qry, "!insertBuckr", null));
            qryCtrl.insertBuckr(qry);
        });
        ContextBuchungskreis bk = (ContextBuchungskreis) window.peekContext();
        assertFalse(find(window, JTextField.class, "invnummervorb").isEnabled());

        JCheckBox auto = find(window, JCheckBox.class, "autoinvnum");
        EventQueue.invokeAndWait(auto::doClick);
        flush();
        assertTrue(bk.isInvnummerVorbEnabled);
        assertTrue(find(window, JTextField.class, "invnummervorb").isEnabled());

        JComboBox<?> format = find(window, JComboBox.class, "invnumformatclass");
        EventQueue.invokeAndWait(() -> format.setSelectedItem(GenericPattern10.class.getName()));
        flush();
        assertFalse(bk.isAutoInvNumEnabled);
        assertFalse(find(window, JCheckBox.class, "autoinvnum").isEnabled());
        assertFalse(find(window, JTextField.class, "invnummervorb").isEnabled());
    }

    static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && name.equals(c.getName())) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, name);
                if (t != null) return t;
            }
        }
        return null;
    }
}

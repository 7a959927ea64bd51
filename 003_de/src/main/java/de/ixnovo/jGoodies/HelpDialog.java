package de.ixnovo.jGoodies;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Help for the shown screen (F1): the jump-destination file maps "ContextClass[;focus field or
 * help parameter]" to a page of the manual (PDF); the dialog names the page and opens the manual
 * with the system's viewer.
 */
public class HelpDialog {
    private final URL pdfLocation;
    private final Properties jumpDestinations = new Properties();
    private final JDialog dialog;
    private final JLabel text = new JLabel();

    public HelpDialog(B2DialogContext context, URL pdfLocation, URL jumpDestLocation, String title) throws IOException {
        this.pdfLocation = pdfLocation;
        try (InputStream in = jumpDestLocation.openStream()) {
            jumpDestinations.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        dialog = new JDialog(context.getWindow() == null ? null : context.getWindow(), title);
        text.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton open = new JButton("Handbuch öffnen");
        open.addActionListener(e -> openManual());
        dialog.getContentPane().add(text, BorderLayout.CENTER);
        dialog.getContentPane().add(open, BorderLayout.SOUTH);
    }

    /** Shows the page of the screen: the entry of class;helpParameter, else class;focusName, else class, else page 1. */
    public void jumpTo(String contextClassName, String focusName, String helpParameter) {
        String page = null;
        if (helpParameter != null && !helpParameter.isBlank()) page = jumpDestinations.getProperty(contextClassName + ";" + helpParameter.trim());
        if (page == null && focusName != null) page = jumpDestinations.getProperty(contextClassName + ";" + focusName);
        if (page == null) page = jumpDestinations.getProperty(contextClassName, "1");
        text.setText("<html>Handbuch: " + pdfLocation.getFile() + "<br>Seite " + page.trim() + "</html>");
        SwingUtilities.invokeLater(() -> {
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
        });
    }

    private void openManual() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(pdfLocation.toURI());
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
        }
    }

    public void close() {
        dialog.dispose();
    }

    /**
     * Adds an entry (page 1) for each context class of the controllers that the jump-destination
     * file jumpDestFile (next to the manual pdfFile) does not list yet.
     */
    public static void createJumpDestinations(Map<String, ? extends B2SubCtrl> controllers, String pdfFile, String jumpDestFile) throws IOException {
        File file = new File(jumpDestFile);
        Properties known = new Properties();
        if (file.exists()) try (InputStream in = new java.io.FileInputStream(file)) {
            known.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        TreeSet<String> missing = new TreeSet<>();
        for (B2SubCtrl ctrl : controllers.values())
            for (String contextClass : B2SubCtrl.getContextClassNames(ctrl))
                if (!known.containsKey(contextClass)) missing.add(contextClass);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (String c : missing) w.write(c + "=1\n");
        }
    }
}

package de.ixnovo.Basics;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File and directory selection. Extensions are given as "xlsx", "|crt|p12|" or "jpg;png".
 * mode 0 selects a file, 1 a directory; saveMode 1 shows a save dialog. Returns the absolute
 * path, null when cancelled. The directory last used is the start of the next dialog.
 */
public final class FileDialog {
    /** Client property of the accessory: a Function&lt;JFileChooser, Void&gt; called with the chooser before it is shown. */
    public static final String FILECHOOSER = "FileDialog.FILECHOOSER";
    private static String defaultDirectory;

    private FileDialog() {
    }

    public static String getDefaultDirectory() {
        return defaultDirectory;
    }

    public static void setDefaultDirectory(String directory) {
        defaultDirectory = directory == null || directory.isBlank() ? null : directory;
    }

    /** A directory. */
    public static String execute(Component parent, String title, String buttonText) {
        return execute(parent, title, buttonText, null, null, 1, 0, null);
    }

    /** A file with the extension. */
    public static String execute(Component parent, String title, String buttonText, String extension) {
        return execute(parent, title, buttonText, null, extension, 0, 0, null);
    }

    public static String execute(Component parent, String title, String buttonText, String name, String extensions, int mode) {
        return execute(parent, title, buttonText, name, extensions, mode, 0, null);
    }

    @SuppressWarnings("unchecked")
    public static String execute(Component parent, String title, String buttonText, String name, String extensions, int mode, int saveMode, JComponent accessory) {
        JFileChooser chooser = new JFileChooser(defaultDirectory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(mode == 1 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (name != null && !name.isEmpty()) chooser.setSelectedFile(new File(name));
        if (extensions != null) {
            String[] ext = java.util.Arrays.stream(extensions.split("[|;,]")).filter(s -> !s.isBlank()).toArray(String[]::new);
            if (ext.length > 0) chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", ext), ext));
        }
        if (accessory != null) {
            chooser.setAccessory(accessory);
            Object f = accessory.getClientProperty(FILECHOOSER);
            if (f instanceof java.util.function.Function) ((java.util.function.Function<JFileChooser, ?>) f).apply(chooser);
        }
        int rc = saveMode == 1 ? chooser.showSaveDialog(parent) : chooser.showDialog(parent, buttonText);
        if (rc != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) return null;
        File f = chooser.getSelectedFile();
        defaultDirectory = f.isDirectory() ? f.getAbsolutePath() : f.getParent();
        return f.getAbsolutePath();
    }
}

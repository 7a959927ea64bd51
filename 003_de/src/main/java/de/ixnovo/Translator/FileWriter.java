package de.ixnovo.Translator;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Writes text lines into a file ({@link #tempOut}); the subclasses decide the lines. The file
 * goes to a temporary file first and takes its place on close.
 */
public class FileWriter extends WriterAdapter {

    protected PrintWriter tempOut;
    protected File file;
    private File tempFile;

    /** Character set of the written files (Windows code page, as the import side expects). */
    protected Charset charset = Charset.forName("Cp1252");

    @Override
    public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite)
            throws Exception {
        return open(parent, destination, "Datei-Export", "Export", "txt", overwrite);
    }

    /**
     * Opens the destination (a file or its name); without one the user chooses a file with the
     * extension. An existing file is replaced if {@code overwrite} or the user agrees.
     */
    public boolean open(Component parent, Object destination, String title, String approveText, String extension, boolean overwrite)
            throws Exception {
        file = chooseFile(parent, destination, title, approveText, extension, defaultFileName, true);
        if (file == null) return false;
        if (file.exists() && !overwrite && destination == null
                && JOptionPane.showConfirmDialog(parent, "Die Datei " + file.getName() + " existiert bereits.\nÜberschreiben?", title,
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        tempFile = File.createTempFile("export", "." + extension, file.getAbsoluteFile().getParentFile());
        tempOut = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(tempFile.toPath()), charset));
        open = true;
        return true;
    }

    /** The file of a destination, or the one the user chooses (null: cancelled). */
    static File chooseFile(Component parent, Object destination, String title, String approveText, String extension,
            String defaultFileName, boolean save) {
        if (destination instanceof File f) return f;
        if (destination != null) return new File(destination.toString());
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (extension != null) chooser.setFileFilter(new FileNameExtensionFilter(extension.toUpperCase() + "-Dateien", extension));
        if (defaultFileName != null) chooser.setSelectedFile(new File(defaultFileName));
        int r = save ? chooser.showDialog(parent, approveText) : chooser.showOpenDialog(parent);
        if (r != JFileChooser.APPROVE_OPTION) return null;
        File f = chooser.getSelectedFile();
        if (save && extension != null && !f.getName().contains(".")) f = new File(f.getPath() + "." + extension);
        return f;
    }

    @Override
    public void close() throws Exception {
        if (tempOut != null) {
            tempOut.close();
            boolean failed = tempOut.checkError();
            tempOut = null;
            if (failed) {
                Files.deleteIfExists(tempFile.toPath());
                super.close();
                throw new IOException("Fehler beim Schreiben der Datei " + file.getName());
            }
            Files.move(tempFile.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        super.close();
    }

    @Override
    public String getName() {
        return "Datei-Export";
    }
}

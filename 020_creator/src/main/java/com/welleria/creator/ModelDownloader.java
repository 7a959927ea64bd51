/*
 * Downloads model and style files into the models and styles directories, skipping any file that
 * already exists and whose server Last-Modified time is not newer. Every download goes through
 * downloadFile, which streams into a ".tmp" file, reports byte counts to a ProgressListener, and
 * moves the temp file over the target only after the whole stream was read. Archives are then
 * unpacked by unzip, which counts entries first so progress can be shown per entry. Progress text
 * reaches the UI through updateProgress, which posts to the JavaFX thread, and the volatile
 * interrupted flag lets another thread stop a running download. loadInitialModels fetches the
 * sdModelName file, the t5ModelName file, the styles archive and the updates archive in that
 * order, stopping at the first failure.
 */
package com.welleria.creator;

import static com.welleria.creator.AnalyticsTracker.param;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring builds this bean from the three constructor arguments; progressText and interrupted are
 * set afterwards through the Lombok setters and are not part of construction.
 */
@Component
public class ModelDownloader {

    static final Logger logger = LoggerFactory.getLogger(ModelDownloader.class);

    /**
     * Encoded address; it is only used after StringCodec.decode, as loadInitialModels does for all
     * three of these constants.
     */
    private static final String updatesZipUrl = "xjjfi:%%vybui&tuufqhjuvvusji&sec%cetubi%hudtuh$it$kftqjui&pyf";

    private static final String sdModelUrl = "xjjfi:%%xkwwydwvqsu&se%buuzuj%FLUX&1-isxdubb-wwkv%huieblu%cqyd%vbkn1-isxdubb-g3$a&wwkv?temdbeqt=jhku";

    private static final String t5ModelUrl = "xjjfi:%%xkwwydwvqsu&se%secvoqdedoceki%vbkn$junj$udsetuhi%huieblu%cqyd%j5nnb$vf8$u4c3vd&iqvujudiehi?temdbeqt=jhku";
    /**
     * File names are appended directly to AppSettings.MODELS_DIR by string concatenation, so that
     * directory constant must end with a separator for the files to land inside it.
     */
    private static final String updatesZipName = "render_sd_updates.zip";
    private static final String sdModelName = "render_sd.ai";
    private static final String t5ModelName = "t5xxl.ai";

    /**
     * Plain URLs are used as they stand, without decoding. Their host can be set with the system
     * property com.deepartcreator.models-url.
     */
    private static final String modelsHost = System.getProperty("com.deepartcreator.models-url", "https://models.vendor.example");
    /**
     * Built once when the class loads, so setting the models-url property after that has no effect
     * on this address or on stylesZipUrl.
     */
    private static final String superResUrl = modelsHost + "/render_superres_gan.model";
    private static final String superResName = "render_superres_gan.model";

    private static final String stylesZipUrl = modelsHost + "/presets/styles.zip";

    final ProgressDialog progressDialog;
    private final AlertBuilder localizer;
    private final AnalyticsTracker analyticsTracker;

    /**
     * Resource bundle keys looked up through localizer at the time progress is shown.
     */
    private static final String downloadingKey = "info.downloading";
    private static final String stylesTitleKey = "title.downloadStyles";
    private static final String downloadingMessageKey = "info.downloading";

    /**
     * Stays null until a caller sets it; updateProgress and downloadStylesAsync check for null,
     * but downloadAndLoadStyles calls set on it directly, so it must be set before that method
     * runs.
     */
    @Setter
    private StringProperty progressText;

    /**
     * Read after every chunk in downloadFile; nothing in this class sets it back to false, so once
     * true every later download ends after its first chunk and reports failure.
     */
    @Setter
    @Getter
    private volatile boolean interrupted;

    public ModelDownloader(ProgressDialog progressDialog, AlertBuilder localizer, AnalyticsTracker analyticsTracker) {
        this.progressDialog = progressDialog;
        this.localizer = localizer;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Strictly greater, so equal times count as current. When the header lookup fails the remote
     * time is 0, and 0 is never greater than a file time, so the local copy is kept; for a missing
     * file lastModified is also 0, which is why callers test exists() first.
     */
    public static boolean isRemoteNewer(File file, URL url) {
        long remoteLastModified = getRemoteLastModified(url);
        return remoteLastModified > file.lastModified();
    }


    /**
     * Returns 0 when the server sends no Last-Modified header or the request fails. An https
     * connection is an HttpURLConnection too, so both protocols read the same header here.
     */
    public static long getRemoteLastModified(URL url) {
        // The connection is only used for its header and is disconnected in the finally block
        // whether or not the read succeeds.
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                return connection.getLastModified();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            logger.error("could not retrieve last modified!", e);
            return 0L;
        }
    }

    /**
     * Compares canonical paths so that "." and ".." segments and links are resolved first. With
     * target /m, an entry "../x" resolves to /x, which does not start with "/m/" and is rejected;
     * an entry that resolves to /m itself is rejected as well, because the prefix requires a
     * trailing separator.
     */
    private static File resolveEntry(File targetDir, ZipEntry zipEntry) throws IOException {
        File destFile = new File(targetDir, zipEntry.getName());

        String destDirPath = targetDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        // The appended separator keeps a sibling such as /m2 from passing as a child of /m.
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        return destFile;
    }

    /**
     * Returns true only when all four steps succeed; each step skips its download when the local
     * file is current, so a second run with current files shows no download and returns true.
     */
    public boolean loadInitialModels() {
        logger.info("Loading initial model files...");

        File modelsFolder = new File(AppSettings.MODELS_DIR);
        if (!modelsFolder.exists()) {
            boolean dirCreated = modelsFolder.mkdirs();
            logger.debug("Creating directories \"{}\": {}", modelsFolder.getPath(), dirCreated);
        }

        // The last three arguments are a title key, a message key and whether to unpack; these two
        // model files are stored as downloaded.
        boolean success = downloadModel(sdModelName, StringCodec.decode(sdModelUrl), "title.downloadAi", "message.downloadingModels", false);

        if (!success) {
            updateProgress("info.downloadFailed", 0);
            analyticsTracker.track("Download Model", "download", "download_failed",
                    param("model_name", sdModelName),
                    param("error", "Failed to download and unzip initial model.")
            );

            return false;
        }

        success = downloadModel(t5ModelName, StringCodec.decode(t5ModelUrl), "title.downloadAi", "message.downloadingModelUpdates", false);
        if (!success) {
            updateProgress("info.downloadFailed", 0);
            analyticsTracker.track("Download Model", "download", "download_failed", param("model_name", t5ModelName),
                    param("error", "Failed to download and unzip T5XXL model.")
            );
            return false;
        }

        // A styles failure returns without an analytics event here; downloadStyles only logs it.
        success = downloadAndLoadStyles();
        if (!success) {
            return false;
        }
        // The updates archive is unpacked into MODELS_DIR after download, so its entries overwrite
        // same-named files there.
        return downloadModel(updatesZipName, StringCodec.decode(updatesZipUrl), "title.preparingAi", "message.downloadingDependencies", true);
    }


    /**
     * Returns true when the file was already current or was downloaded (and unpacked if asked),
     * false on any failure. Any IOException, including a failed rename or unzip, deletes the model
     * file and records download_failed with the exception message.
     */
    private boolean downloadModel(String modelName, String modelUrl, String titleKey, String messageKey, boolean unzipAfter) {
        File modelFile = new File(AppSettings.MODELS_DIR + modelName);
        try {
            URL url = new URL(modelUrl);
            // isRemoteNewer runs here and again inside downloadFile, so a download makes two
            // header requests before the body request.
            if (!modelFile.exists() || isRemoteNewer(modelFile, url)) {
                analyticsTracker.track("Download Model", "download", "start_download", param("model_name", modelName), param("url", modelUrl));

                String progressTitle = localizer.getBundle().getString(titleKey);
                logger.debug("Downloading {}", modelFile.getAbsolutePath());
                progressDialog.show(progressTitle, localizer.getBundle().getString(messageKey), null);
                progressDialog.open();

                // Initialize ProgressTracker with the appropriate message key
                ProgressTracker progressTracker = new ProgressTracker(this, "downloading", "initial model files", "info.downloading");

                // A false result means a stream error or an interrupt; the destination file is
                // left as it was, since only a complete temp file is moved over it.
                if (!downloadFile(url, modelFile, progressTracker)) {
                    analyticsTracker.track("Download Model", "download", "download_failed", param("model_name", modelName));

                    progressDialog.close();
                    return false;
                }

                // Progress is set back to 0 so the unpack phase does not start from the download's
                // final percentage.
                updateProgress("info.installing", 0);

                progressDialog.show(progressTitle, localizer.getBundle().getString("message.installingAi"), null);

                progressTracker.actionText = localizer.getBundle().getString("action.installing");
                // Resetting the tracker's stored progress lets the unzip phase report its own
                // progress from the start.
                progressTracker.lastProgress = 0;

                if (unzipAfter) {
                    // A failed unzip throws, so a broken archive counts as download_failed and is
                    // deleted below.
                    unzip(modelFile, new File(AppSettings.MODELS_DIR), progressTracker);
                }
                analyticsTracker.track("Download Model", "download", "download_success", param("model_name", modelName));
            }
        } catch (IOException e) {
            analyticsTracker.track("Download Model", "download", "download_failed", param("model_name", modelName), param("error", e.getMessage()));

            try {
                Files.delete(modelFile.toPath());
            } catch (IOException ioException) {
                logger.error("Could not delete model file: {}", modelFile.getAbsolutePath(), ioException);
            }
            progressDialog.close();
            return false;
        }

        progressDialog.close();
        return true;
    }


    /**
     * Returns true only when a new copy was written. It returns false both when the file is
     * already current (after reporting progress 1 of 1) and when reading or writing failed or was
     * interrupted; only a failed rename throws.
     */
    public boolean downloadFile(URL modelUrl, File destinationFile, ProgressListener progressTracker) throws IOException {
        if (!destinationFile.exists() || isRemoteNewer(destinationFile, modelUrl)) {
            // Writing to a sibling ".tmp" file keeps a partly read download from replacing a
            // working destination file.
            File tempFile = new File(destinationFile.getPath() + ".tmp");
            // A separate request reads the size; it is 0 when that request fails, and
            // HttpURLConnection gives -1 when the header is absent, so listeners must accept a
            // total of 0 or -1.
            long contentLength = getContentLength(modelUrl);
            long downloadedBytes = 0;

            try (
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(modelUrl.openStream());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);
            ) {
                byte[] dataBuffer = new byte[1024];

                int bytesRead;
                updateProgress(downloadingKey, 0);
                // read returns -1 only at end of stream; the loop writes each chunk before
                // reporting the running total, for example 1024, then 2048 bytes.
                while ((bytesRead = bufferedInputStream.read(dataBuffer, 0, 1024)) >= 0) {
                    downloadedBytes += bytesRead;
                    bufferedOutputStream.write(dataBuffer, 0, bytesRead);

                    if (progressTracker != null) {
                        progressTracker.onProgress(downloadedBytes, contentLength);
                    }
                    // Checked after the chunk is written, so an interrupt takes effect within one
                    // chunk; the thrown InterruptedIOException is an IOException and ends in the
                    // false return below.
                    if (interrupted) {
                        throw new InterruptedIOException("Download was interrupted!");
                    }
                }
            } catch (IOException e) {
                // try-with-resources has already closed both streams when this runs.
                return false;
            }

            try {
                // REPLACE_EXISTING lets an older local copy be overwritten by the finished temp
                // file in one move.
                Files.move(tempFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IOException("Could not rename temporary file!", e);
            }
        } else {
            logger.info("{} is already the latest version.", destinationFile.getName());
            if (progressTracker != null) {
                progressTracker.onProgress(1, 1);
            }
            return false;
        }
        return true;
    }

    /**
     * Makes two passes over the archive: the first counts entries to get the total for progress,
     * the second extracts. A failure on a single entry is logged and skipped, while a failure
     * reading the archive itself is rethrown.
     */
    private void unzip(File zipFile, File destFolder, ProgressListener progressTracker) throws IOException {
        logger.info("Unzipping {}", zipFile.getName());
        byte[] buffer = new byte[1024];
        int numberOfEntries = 0;
        int currentZipEntry = 0;

        // Count the number of entries in the ZIP
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry zipEntry;
            // If counting fails it is only logged and numberOfEntries keeps what was counted so
            // far, possibly 0.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Log and skip potentially dangerous entries (e.g., path traversal)
                String entryName = zipEntry.getName();
                // Names containing "..", or starting with a slash or backslash, are left out of
                // the total; the extraction pass still visits them, and resolveEntry rejects any
                // that resolve outside the target.
                if (entryName.contains("..") || entryName.startsWith("/") || entryName.startsWith("\\")) {
                    logger.warn("Suspicious ZIP entry detected and skipped (counting): {}", entryName);
                    continue;
                }
                numberOfEntries++;
            }
        } catch (IOException e) {
            String errorMessage = "Counting ZIP entries failed for file: " + zipFile.getAbsolutePath();
            logger.error(errorMessage, e);
        }

        String messageKey = "info.unzip";

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            updateProgress(messageKey, 0);
            while (zipEntry != null) {
                // Extraction failures do not stop the loop, and currentZipEntry counts every
                // visited entry, so it can exceed numberOfEntries when entries were left out of
                // the total.
                extractEntrySafely(zipEntry, zipInputStream, destFolder, buffer);
                currentZipEntry++;

                // Update the progress
                if (progressTracker != null) {
                    // Only a ProgressTracker has its message key and action text switched to the
                    // unzip state; other listeners just receive the counts.
                    if (progressTracker instanceof ProgressTracker pt) {
                        pt.messageKey = messageKey;
                        pt.actionText = "Installing";
                    }
                    progressTracker.onProgress(currentZipEntry, numberOfEntries);
                }
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            String errorMessage = "Unzip failed for file: " + zipFile.getAbsolutePath();
            analyticsTracker.track("Download Model", "download", "download_failed", param("error", errorMessage));

            logger.error(errorMessage, e);
            throw e;
        }

        logger.info("Finished unzipping {}", zipFile.getName());
    }

    /**
     * Converts an IOException for one entry into a warning so the rest of the archive is still
     * extracted.
     */
    private void extractEntrySafely(ZipEntry zipEntry, ZipInputStream zipInputStream, File destFolder, byte[] buffer) {
        try {
            extractEntry(zipEntry, destFolder, zipInputStream, buffer);
        } catch (IOException e) {
            logger.warn("Could not extract entry: {}", zipEntry.getName(), e);
        }
    }

    /**
     * Directories are created as needed; for files the parent is created first, and the entry's
     * bytes are copied until the ZipInputStream reports the end of that entry.
     */
    private void extractEntry(ZipEntry zipEntry, File destFolder, ZipInputStream zipInputStream, byte[] buffer) throws IOException {
        File newFile = resolveEntry(destFolder, zipEntry);

        if (zipEntry.isDirectory()) {
            if (!newFile.isDirectory() && !newFile.mkdirs()) {
                throw new IOException("Failed to create directory " + newFile);
            }
        } else {
            // resolveEntry guarantees the file lies strictly inside destFolder, so the parent is
            // never null here.
            File parent = newFile.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Failed to create directory " + parent);
            }

            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                int len;
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            }
        }
    }

    /**
     * Returns 0 when the request fails; the value is only used as the progress total.
     */
    private long getContentLength(URL modelUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) modelUrl.openConnection();
            try {
                return connection.getContentLengthLong();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            logger.error("could not retrieve file size!", e);
        }
        return 0;
    }

    /**
     * Throws when downloadFile throws or returns false, meaning already current or a stream
     * error.
     */
    public void loadSuperResModel() throws IOException {
        // Unlike loadInitialModels, failures here are reported by throwing rather than by a false
        // result.
        logger.info("Loading super resolution model files...");
        File modelFile = new File(AppSettings.MODELS_DIR + superResName);

        // Check if models folder exists, and create it if it doesn't
        File modelsFolder = new File(AppSettings.MODELS_DIR);
        if (!modelsFolder.exists()) {
            modelsFolder.mkdirs();
            logger.debug("Creating directories \"{}\"", modelsFolder.getPath());
        }

        // Check if the model file already exists
        if (!modelFile.exists() || isRemoteNewer(modelFile, new URL(superResUrl))) {
            logger.info("Downloading {}", modelFile.getAbsolutePath());
            // Show progress dialog
            progressDialog.show(localizer.getBundle().getString("title.preparingAi"),
                    localizer.getBundle().getString("message.downloadingModels"), null);
            progressDialog.open();

            // Use ProgressTracker to handle progress updates
            ProgressTracker progressTracker = new ProgressTracker(this,
                    localizer.getBundle().getString("action.downloading"),
                    localizer.getBundle().getString("text.initialAIFiles"),
                    "info.downloading");

            // Stays false when downloadFile finds the file already current or hits a stream error,
            // and both cases lead to the exception below.
            boolean downloaded;
            try {
                downloaded = downloadFile(new URL(superResUrl), modelFile, progressTracker);
                if (downloaded) {
                    logger.info("Loaded super resolution model files...");
                }
            } catch (IOException e) {
                analyticsTracker.track("Download Model", "download", "download_failed",
                        param("model_name", superResName),
                        param("error", "Download failed: " + e.getMessage()));
                boolean deleted = false;
                try {
                    deleted = Files.deleteIfExists(modelFile.toPath());
                } catch (IOException ioException) {
                    logger.warn("Could not delete initial model file: {}", modelFile.getAbsolutePath(), ioException);
                }
                logger.error("Could not download initial model files, file deleted? {}", deleted, e);
                throw new IOException("Could not initialize super resolution model!");
            }
            // The dialog is closed here on the normal path before the result is checked.
            progressDialog.close();
            if (!downloaded) {
                throw new IOException("Could not initialize super resolution model!");
            }
        } else {
            logger.info("{} already exists and is latest, not downloading again...", modelFile.getAbsolutePath());
        }
    }

    /**
     * The dialog title and message are used as given, unlike downloadModel, which takes bundle
     * keys. The archive is saved under STYLES_DIR and, if asked, unpacked into the same directory;
     * the method returns true also when the local archive is already current, without touching the
     * dialog.
     */
    public boolean downloadStyles(String fileName, String urlString, String dialogTitle, String dialogMessage, boolean unzipAfter) {
        File stylesDir = new File(AppSettings.STYLES_DIR);
        if (!stylesDir.exists()) {
            boolean dirCreated = stylesDir.mkdirs();
            logger.debug("Creating directories \"{}\": {}", stylesDir.getPath(), dirCreated);
        }

        File stylesFile = new File(stylesDir, fileName);

        try {
            URL url = new URL(urlString);
            if (!stylesFile.exists() || isRemoteNewer(stylesFile, url)) {
                String progressTitle = dialogTitle;
                progressDialog.show(progressTitle, dialogMessage, null);
                progressDialog.open();
                // The localized styles title is passed as the tracker's action text, with
                // downloadingKey as its message key.
                ProgressTracker progressTracker = new ProgressTracker(this, localizer.getBundle().getString(stylesTitleKey), "style files", downloadingKey);

                logger.info("Starting to download styles from: {}", urlString);

                // Download the file
                if (!downloadFile(url, stylesFile, progressTracker)) {
                    progressDialog.close();
                    logger.error("Failed to download styles file.");
                    return false;
                }
                logger.info("Styles downloaded successfully to: {}", stylesFile.getAbsolutePath());


                progressDialog.show(progressTitle, localizer.getBundle().getString("message.installingStyles"), null);
                progressTracker.actionText = localizer.getBundle().getString("action.installing");
                progressTracker.lastProgress = 0;
                // Switching the tracker to the unzip key before unzip runs keeps the first
                // progress update after download from showing the download message.
                progressTracker.messageKey = "info.unzip";
                if (unzipAfter) {
                    File destFolder = new File(AppSettings.STYLES_DIR);
                    logger.info("Unzipping styles file to destination folder: {}", destFolder.getAbsolutePath());
                    unzip(stylesFile, destFolder, progressTracker);
                }
            }
        } catch (IOException e) {
            try {
                Files.deleteIfExists(stylesFile.toPath());
            } catch (IOException ioException) {
                logger.error("Could not delete styles file: {}", stylesFile.getAbsolutePath(), ioException);
            }
            logger.error("Could not download styles file", e);
            return false;
        }

        progressDialog.close();

        return true;
    }

    /**
     * Expects a JSON array of objects with string fields name, prompt and negativePrompt; each
     * preset gets its array index as its last argument. A missing field or bad element stops
     * parsing, and presets added before it stay in the list.
     */
    public void loadStyles(File jsonFile, ObservableList<StylePreset> predefinedStyles) {
        if (jsonFile.exists() && jsonFile.isFile()) {
            try {
                // The bytes are decoded with the platform default charset.
                String content = new String(Files.readAllBytes(jsonFile.toPath()));
                if (content.isEmpty()) {
                    logger.error("Styles JSON file is empty: {}", jsonFile.getPath());
                    return;
                }

                JSONArray stylesArray = new JSONArray(content);
                for (int i = 0; i < stylesArray.length(); i++) {
                    JSONObject styleObject = stylesArray.getJSONObject(i);
                    StylePreset preset = new StylePreset(
                            styleObject.getString("name"),
                            styleObject.getString("prompt"),
                            styleObject.getString("negativePrompt"),
                            i
                    );
                    predefinedStyles.add(preset);
                }
            } catch (Exception e) {
                logger.error("Could not parse predefined styles from file: {}", jsonFile.getPath(), e);
            }
        } else {
            logger.error("Styles JSON file does not exist or is not a valid file: {}", jsonFile.getPath());
        }
    }

    /**
     * The result depends only on downloadStyles; a missing or unreadable styles.json is logged by
     * loadStyles but still returns true.
     */
    public boolean downloadAndLoadStyles() {
        ObservableList<StylePreset> predefinedStyles = FXCollections.observableArrayList();
        boolean unzipAfterDownload = true;
        String fileName = "styles.zip";
        String downloadUrl = stylesZipUrl;
        String dialogTitle = localizer.getBundle().getString(stylesTitleKey);
        String dialogMessage = localizer.getBundle().getString("message.downloadStyles");

        boolean success = downloadStyles(fileName, downloadUrl, dialogTitle, dialogMessage, unzipAfterDownload);

        // Always reset to "Preparing AI" after downloading styles
        Platform.runLater(() -> progressText.set(localizer.getBundle().getString("info.prepareAi")));
        // The text reset is queued whether or not the download succeeded, and the dialog is closed
        // on both paths.
        progressDialog.close();
        if (success) {
            // styles.json is expected at the top of the unpacked archive inside STYLES_DIR.
            File stylesJsonFile = new File(AppSettings.STYLES_DIR + "/styles.json");
            loadStyles(stylesJsonFile, predefinedStyles);
            return true;
        } else {
            logger.error("Failed to download and load styles.");
            return false;
        }
    }

    /**
     * Opens the dialog on the JavaFX thread, runs the download on a new thread, then closes the
     * dialog and calls exactly one of the callbacks on the JavaFX thread.
     */
    public void downloadStylesAsync(Runnable onSuccess, Runnable onFailure) {
        Platform.runLater(progressDialog::open);

        new Thread(() -> {
            // The current text is read on the background thread before the download, so it can be
            // put back once the download ends.
            String previousText = progressText != null ? progressText.get() : "info.prepareAi";

            // call the existing downloadStyles:
            boolean success = downloadStyles(
                    "styles.zip",
                    stylesZipUrl,
                    localizer.getBundle().getString("title.downloadStyles"),
                    localizer.getBundle().getString("message.downloadStyles"),
                    true
            );

            // Closing the dialog, loading styles.json and running the callback all happen on the
            // JavaFX thread, after the download thread's work is done.
            Platform.runLater(() -> {
                if (progressText != null && previousText != null) {
                    Platform.runLater(() -> progressText.set(previousText));
                }

                progressDialog.close();

                if (success) {
                    File stylesJson = new File(AppSettings.STYLES_DIR + "/styles.json");
                    // load them into an observable list
                    ObservableList<StylePreset> temp = FXCollections.observableArrayList();
                    loadStyles(stylesJson, temp);
                    // call onSuccess
                    onSuccess.run();
                } else {
                    logger.error("Failed to download and load styles.");
                    onFailure.run();
                }
            });
        }).start();
    }

    /**
     * IOException from URL creation or from a failed rename propagates to the caller; a false
     * result from downloadFile is reported as an IOException.
     */
    public void loadSam2Model() throws IOException {
        // The download runs on the calling thread and blocks until it ends; loadSam2ModelAsync
        // wraps it in a thread.
        logger.info("Loading SAM2 model file...");
        String modelUrl = modelsHost + "/render_segmentation.pt";
        File modelFile = new File(AppSettings.MODELS_DIR + "render_segmentation.pt");

        // Check if models folder exists
        File modelsFolder = new File(AppSettings.MODELS_DIR);
        if (!modelsFolder.exists()) {
            modelsFolder.mkdirs();
            logger.debug("Creating directories \"{}\"", modelsFolder.getPath());
        }

        // Check if the model file already exists
        if (!modelFile.exists() || isRemoteNewer(modelFile, new URL(modelUrl))) {
            logger.info("Downloading {}", modelFile.getAbsolutePath());
            // Show progress dialog
            progressDialog.show(
                    localizer.getBundle().getString("title.downloadAi"),
                    localizer.getBundle().getString("message.downloadingModels"),
                    null
            );
            progressDialog.open();

            // Use ProgressTracker to handle progress updates
            ProgressTracker progressTracker = new ProgressTracker(this,
                    "downloading",
                    "SAM2 Model",
                    downloadingKey);

            // False here means either a stream error or that the file became current between the
            // check above and this call; both throw below.
            boolean downloaded = downloadFile(new URL(modelUrl), modelFile, progressTracker);
            progressDialog.close();
            if (!downloaded) {
                throw new IOException("Could not download SAM2 model!");
            }
            logger.info("SAM2 model downloaded.");
        } else {
            logger.info("SAM2 model already exists and is up to date.");
        }
    }

    /**
     * Each call starts its own thread, so two quick calls can download into the same temp file at
     * once. Only IOException is turned into onFailure; the callbacks themselves run on the JavaFX
     * thread.
     */
    public void loadSam2ModelAsync(Runnable onSuccess, Runnable onFailure) {
        new Thread(() -> {
            try {
                loadSam2Model();
                // If no exception, we call onSuccess on the JavaFX thread:
                Platform.runLater(onSuccess);
            } catch (IOException ex) {
                logger.error("Failed to load SAM2 model", ex);
                // If there's an exception, call onFailure on the JavaFX thread:
                Platform.runLater(onFailure);
            }
        }).start();
    }

    /**
     * The key is looked up when the queued task runs on the JavaFX thread. With progress 42 the
     * text is the base text followed directly by "42%", with no space added; a null progress shows
     * the base text alone.
     */
    void updateProgress(String messageKey, Integer progress) {
        Platform.runLater(() -> {
            if (progressText != null) {
                String baseText = localizer.getBundle().getString(messageKey);
                if (progress != null) {
                    progressText.set(String.format("%s%d%%", baseText, progress));
                } else {
                    progressText.set(baseText);
                }
            }
        });
    }

    /**
     * Returns true when the file STYLES_DIR + "styles.json" does not exist; the path is joined
     * without adding a separator.
     */
    public boolean stylesMissing() {
        return !new File(AppSettings.STYLES_DIR + "styles.json").exists();
    }
}

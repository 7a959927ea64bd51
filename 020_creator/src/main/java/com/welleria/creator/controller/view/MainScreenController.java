/*
 * Spring-managed JavaFX controller for the main window. It links the generation services to the
 * on-screen widgets. The constructor parses the version string and registers a model-download
 * listener. The FXML initialize method then subscribes to the generator's status text, busy flag
 * and image batches, and runs the startup checks. Result images are added to a flow pane and
 * tracked in two maps keyed by each image's creationNanos, so later batches update existing views
 * instead of duplicating them. The remaining handlers open dialogs, switch generation modes, swap
 * between the sketch and result views, and play a checkmark animation when the status turns ready.
 */
package com.welleria.creator.controller.view;

import com.welleria.creator.AboutDialog;
import com.welleria.creator.AlertBuilder;
import com.welleria.creator.AnalyticsTracker;
import com.welleria.creator.AppSettings;
import com.welleria.creator.DeviceInfo;
import com.welleria.creator.GenerationService;
import com.welleria.creator.GenerationService2;
import com.welleria.creator.ImageBatch;
import com.welleria.creator.LicenseDialog;
import com.welleria.creator.LoadingAnimation;
import com.welleria.creator.MainStageInitializer;
import com.welleria.creator.PreferencesController;
import com.welleria.creator.RemoteVersionChecker;
import com.welleria.creator.ResultImage;
import com.welleria.creator.ToolbarIcons;
import com.welleria.creator.WelcomeDialogController;
import com.welleria.creator.utils.ApplicationMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.SVGPath;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MainScreenController {

    private static final Logger LOGGER = LoggerFactory.getLogger(MainScreenController.class);
    private static final String FORUM_URL = "https://forum.vendor.example/";
    private static final String MACINTOSH_ID = "macintosh";
    /**
     * Public, like the version fields and osName, so other code that holds this controller can
     * read them directly.
     */
    public final MainStageInitializer stageManager;

    private final AlertBuilder notifier;
    private final GenerationService2 editor;
    private final GenerationService generator;
    private final PreferencesController settingsDialog;
    private final WelcomeDialogController helpDialog;
    private final AboutDialog aboutDialog;
    private final LicenseDialog licenseDialog;
    private final AnalyticsTracker analytics;
    private final LoadingAnimation loadingAnimation;
    private final AppSettings preferences;
    /**
     * Raw maps keyed by ResultImage.creationNanos: one holds each result's outer pane, so it can
     * be removed from the container, and the other holds its ImageView, so a later batch can
     * replace the pixels in place.
     */
    private final HashMap resultPanes;
    private final HashMap imageViews;
    @FXML
    public AnchorPane systemStats;
    @FXML
    private ImageView inputImage;
    @FXML
    private Label infoLabel;
    @FXML
    private VBox progressPane;
    @FXML
    private AnchorPane textToImageOptionsPane;
    @FXML
    private AnchorPane imageToImageOptionsPane;
    @FXML
    private AnchorPane inpaintOptionsPane;
    @FXML
    private StackPane sketchComponent;
    @FXML
    private AnchorPane sketchOptionsPane;
    @FXML
    private AnchorPane navigationBar;
    @FXML
    private FlowPane resultImageContainer;
    @FXML
    private ScrollPane contentScrollPane;
    @FXML
    private BorderPane retryDownloadPane;
    @FXML
    private MenuBar menuBar;
    @FXML
    private SVGPath checkmark;
    @FXML
    private ProgressIndicator progressIndicator;

    public final String version;
    public final int versionMajor;
    public final int versionMinor;
    public final int versionPatch;

    public final String osName;
    /**
     * Set at the end of initialize; until then a failed download is only recorded, because the
     * alert and retry pane need the FXML nodes to exist.
     */
    private boolean initialized;
    /**
     * Remembers a failed download that arrived before initialize, so initialize can replay it.
     */
    private boolean downloadFailed;

    public MainScreenController(MainStageInitializer stageManager,
                                AlertBuilder notifier,
                                GenerationService2 editor,
                                GenerationService generator,
                                PreferencesController settingsDialog,
                                WelcomeDialogController helpDialog,
                                LicenseDialog licenseDialog,
                                AboutDialog aboutDialog,
                                AnalyticsTracker analytics,
                                LoadingAnimation loadingAnimation,
                                @Value("${com.deepartcreator.version}") String version,
                                @Value("${com.deepartcreator.arch}") String osName)
    {
        this.helpDialog = helpDialog;
        this.analytics = analytics;
        this.loadingAnimation = loadingAnimation;
        this.version = version;
        // The version must hold exactly two dots: "1.4.2" gives major 1 (text before the first
        // dot), minor 4 (between the dots) and patch 2 (after the last dot). With one dot the
        // minor substring is empty, and with three the minor part is "4.2"; either way parseInt
        // throws and construction fails.
        this.versionMajor = Integer.parseInt(version.substring(0, version.indexOf(".")));
        this.versionMinor = Integer.parseInt(version.substring(version.indexOf(".")+1, version.lastIndexOf(".")));
        this.versionPatch = Integer.parseInt(version.substring(version.lastIndexOf(".")+1));
        LOGGER.info("Version: {}.{}.{}", versionMajor, versionMinor, versionPatch);
        DeviceInfo.getInstance().setCachedValue(versionMajor);
        this.osName = osName;
        this.stageManager = stageManager;
        this.notifier = notifier;
        this.editor = editor;
        this.generator = generator;
        this.settingsDialog = settingsDialog;
        this.licenseDialog = licenseDialog;
        this.aboutDialog = aboutDialog;
        this.preferences = DeviceInfo.getSettings();

        // The generator may report the download result before the FXML fields are injected, which
        // is why updateDownloadState checks initialized.
        generator.setDownloadListener(s -> updateDownloadState((boolean) s));

        this.resultPanes = new HashMap<>();
        this.imageViews = new HashMap<>();
        analytics.trackEvent("Main", "app", "app_open", AnalyticsTracker.params("version", version));
    }

    @FXML
    private void initialize() {
        // A lower viewOrder draws the navigation bar above sibling nodes that overlap it.
        navigationBar.viewOrderProperty().setValue(-1);
        // Text-to-image is the starting mode, and switchMode also pushes it into the generator.
        switchMode(ApplicationMode.TEXT_TO_IMAGE);
        resetCheckmark();
        generator.statusText.addListener((observable, oldValue, newValue) ->
        {
            // Only the localized "ready" text triggers the checkmark; every other status is copied
            // to the label as is.
            if(notifier.getBundle().getString("info.ready").equals(newValue))
            {
                // The listener may fire off the FX thread, so the label update and the animation
                // are posted with runLater.
                Platform.runLater(() -> {
                    infoLabel.setText(newValue);
                    playCheckmarkAnimation();
                });
            }
            else
            {
                Platform.runLater(() -> infoLabel.setText(newValue));
            }
        });
        // A new run hides any checkmark still showing from the previous run.
        generator.busyProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                checkmark.setVisible(false);
            }
        });
        // Batches arrive through onImagesReceived, which posts its UI work to the FX thread.
        generator.setImageListener(images -> onImagesReceived((ImageBatch) images));
        systemStats.visibleProperty().bind(generator.busyProperty());
        generator.busyProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) loadingAnimation.start();
            else loadingAnimation.stop();
        });

        // Each time results grow the container, it scrolls to the bottom so the newest images are
        // in view.
        resultImageContainer.heightProperty().addListener( e->contentScrollPane.setVvalue(1.0));

        licenseDialog.preload();

        // Set before the downloadFailed check so that the replayed call below actually shows the
        // alert and the retry pane.
        initialized = true;
        LOGGER.info("Download Failed? {}", downloadFailed);
        if(downloadFailed) updateDownloadState(false);

        if(!DeviceInfo.getInstance().meetsRequirements) {
            notifier.warn("Minimum requirements not met!");
            notifier.createAlert("error.minimalSystemRequirements").show();
        }

        // The welcome flag is saved at once, so the help dialog and the first-open event happen
        // only until a save succeeds.
        if(isFirstOpen()){
            helpDialog.show();
            analytics.trackEvent("Main", "app", "app_first_open", AnalyticsTracker.params("version", version));
            preferences.setWelcomeShown(true);
            preferences.save();
        }

        if(RemoteVersionChecker.needsUpdate(osName, version)) {
            notifier.createAlert("info.newUpdate")
                    .withLink(notifier.getBundle().getString("info.downloadUpdateHere"), "https://www.vendor.example/page/download")
                    .show();
        }

        // On macOS the menus move to the system menu bar; this is deferred with runLater until
        // after initialize returns.
        if(MACINTOSH_ID.equals(osName)) Platform.runLater( () -> {
            menuBar.setUseSystemMenuBar(true);
        });
    }

    /**
     * Resets the checkmark animation.
     */
    public void resetCheckmark() {
        checkmark.setContent("M10 50 L30 70 L70 30");  // Checkmark shape
        // A dash and gap both as long as the path, offset by that same length, hide the whole
        // stroke; playCheckmarkAnimation moves the offset to 0 to draw it.
        double checkmarkLength = 100.0;  // Adjust length as needed
        checkmark.getStrokeDashArray().setAll(checkmarkLength, checkmarkLength);
        checkmark.setStrokeDashOffset(checkmarkLength);
        checkmark.setVisible(false);
    }

    private boolean isFirstOpen(){
        return !preferences.isWelcomeShown();
    }

    @FXML
    public void onSettingsClicked() {
        settingsDialog.show();
    }

    @FXML
    private void menuPreferences() {
        settingsDialog.show();
    }

    @FXML
    private void menuClose() {
        stageManager.closeWindows();
    }

    @FXML
    private void menuHelp() {
        helpDialog.show();
    }

    @FXML
    private void menuCommunity() {
        stageManager.getApplication().getHostServices()
                .showDocument(FORUM_URL);
    }

    /**
     * Checks the remote version on demand and shows either the download link or a "latest version"
     * notice.
     */
    @FXML
    private void menuUpdates() {
        if(RemoteVersionChecker.needsUpdate(osName, version)) {
            notifier.createAlert("info.newUpdate")
                    .withLink(notifier.getBundle().getString("info.downloadUpdateHere"), "https://ai-vendor.example")
                    .show();
        } else {
            notifier.createAlert("info.latestVersion")
            .show();
        }
    }

    @FXML
    private void menuLicense() {
        licenseDialog.show();
    }

    @FXML
    private void menuAbout() {
        aboutDialog.show();
    }

    /**
     * Hides the retry pane and starts the generator's initialization again; its download listener
     * shows the pane again if this attempt fails too.
     */
    @FXML
    private void onRetryDownload(){
        retryDownloadPane.setVisible(false);
        generator.initialize();
    }

    /**
     * A true value clears the failure flag and hides the retry pane. A false value records the
     * failure and, once the UI exists, shows an alert plus the retry pane. Both UI changes are
     * posted with runLater because the listener may be called off the FX thread.
     */
    private void updateDownloadState(boolean val){
        if(val){
            downloadFailed = false;
            Platform.runLater(() -> retryDownloadPane.setVisible(false));
        }
        else {
            downloadFailed = true;
            if(initialized) Platform.runLater(() -> {
                notifier.createAlert("error.downloadAIModels").show();
                retryDownloadPane.setVisible(true);
            });
        }
    }

    /**
     * All three option panes are hidden first, so exactly one is visible for the three listed
     * modes; any other mode leaves all of them hidden.
     */
    public void switchMode(ApplicationMode mode) {
        generator.setMode(mode);
        textToImageOptionsPane.setVisible(false);
        imageToImageOptionsPane.setVisible(false);
        inpaintOptionsPane.setVisible(false);
        switch (mode){
            case TEXT_TO_IMAGE -> textToImageOptionsPane.setVisible(true);
            case IMAGE_TO_IMAGE -> imageToImageOptionsPane.setVisible(true);
            case INPAINT -> inpaintOptionsPane.setVisible(true);
        }
    }

    /**
     * A creationNanos already in imageViews means the image was shown before, so only its pixels
     * are swapped. Otherwise a new view is built and gets the array position i, which copySeed
     * later adds to the base seed.
     */
    public void onImagesReceived(ImageBatch imageBatch){
        LOGGER.debug("receiving images!");
        // Img displaying must happen in the javafx thread
        Platform.runLater(() -> {
            LOGGER.debug("adding images!");
            for (int i = 0; i < imageBatch.results.length; i++) {
                ResultImage resultImage = imageBatch.results[i];
                if(imageViews.containsKey(resultImage.creationNanos)) {
                    LOGGER.debug("updating image!");
                    ((ImageView)imageViews.get(resultImage.creationNanos)).setImage(SwingFXUtils.toFXImage(resultImage.getImage(), null));
                } else {
                    LOGGER.debug("creating ImageView!");
                    addImageView(resultImage, i);
                    LOGGER.debug("created ImageView!");
                }
            }
        });
    }

    /**
     * A result offers "Copy Seed" only when it is retained.
     */
    static boolean hasSeed(ResultImage resultImage) {
        return resultImage.isRetained();
    }

    /**
     * Uses the image's own size when it has one, otherwise a square of the fallback; for example,
     * a fallback of 512 gives 512 × 512.
     */
    static Dimension2D getDisplaySize(ResultImage resultImage, int fallbackSize) {
        if(resultImage != null && resultImage.hasDimensions()) {
            return new Dimension2D(resultImage.getWidth(), resultImage.getHeight());
        } else {
            return new Dimension2D(fallbackSize, fallbackSize);
        }
    }

    /**
     * Adds an image view for displaying a generated image
     * */
    private void addImageView(ResultImage resultImage, int i){
        var resultPane = new BorderPane();
        var imageStack = new StackPane();
        var imageView = new ImageView();
        imageView.setImage(SwingFXUtils.toFXImage(resultImage.getImage(), null));
        // The fallback is the resolution in the preferences, used when the result carries no
        // dimensions.
        Dimension2D size = getDisplaySize(resultImage, preferences.getResolution());
        imageView.setFitWidth(size.getWidth());
        imageView.setFitHeight(size.getHeight());

        // A fixed 50-by-50 overlay in the top-right corner of the image opens the context menu.
        var saveButtonPane = new BorderPane();
        saveButtonPane.setPrefWidth(50.0);
        saveButtonPane.setPrefHeight(50.0);
        saveButtonPane.setMaxHeight(50.0);
        saveButtonPane.setMaxWidth(50.0);
        saveButtonPane.getStyleClass().addAll("dark-transparent-save", "highlight");
        saveButtonPane.autosize();

        var burgerIconView = new ImageView();
        var contextMenu = new ContextMenu();
        MenuItem saveItem = new MenuItem("Save");
        MenuItem saveHdItem = new MenuItem("Save in HD");
        MenuItem copySeedItem = new MenuItem("Copy Seed");
        MenuItem removeItem = new MenuItem("Remove");
        // Each menu action captures this resultImage, so it acts on this result even after others
        // are added or removed.
        saveItem.setOnAction(e -> saveImage(resultImage, SAVE_FORMAT.SD));
        removeItem.setOnAction(e -> removeImage(resultImage));
        saveHdItem.setOnAction(e -> saveImage(resultImage, SAVE_FORMAT.HD));
        copySeedItem.setOnAction(e -> copySeed(resultImage, i));
        burgerIconView.setFitHeight(32.0);
        burgerIconView.setFitWidth(32.0);
        burgerIconView.setImage(ToolbarIcons.getBurgerIcon());
        contextMenu.getItems().add(saveItem);
        contextMenu.getItems().add(saveHdItem);
        // Copy Seed is added only when the result is retained, placed between the save items and
        // Remove.
        if(hasSeed(resultImage)) contextMenu.getItems().add(copySeedItem);
        contextMenu.getItems().add(removeItem);
        // The menu is anchored to the icon but placed at the click's screen coordinates.
        saveButtonPane.setOnMouseClicked( e ->
        {
            contextMenu.show(burgerIconView,
                    e.getScreenX(), e.getScreenY());
        });
        saveButtonPane.setCenter(burgerIconView);

        imageStack.setAlignment(Pos.TOP_RIGHT);
        imageStack.getChildren().addAll(imageView, saveButtonPane);
        imageStack.setPadding(new Insets(8));
        imageStack.autosize();

        // Both maps must be filled under the same key; removeImage relies on it to find the pane
        // and clear both entries.
        resultPanes.put(resultImage.creationNanos, resultPane);
        imageViews.put(resultImage.creationNanos, imageView);
        resultPane.setCenter(imageStack);
        resultImageContainer.getChildren().add(resultPane);
    }

    /**
     * The copied seed is the generator's seed plus the image's position in its batch. For example,
     * seed 1000 and index 2 copy "1002". The retained check repeats the menu-building condition.
     */
    private void copySeed(ResultImage resultImage, int index) {
        if(!resultImage.isRetained()) return;
        String seed = String.valueOf(resultImage.generator.getSeed() + index);
        final ClipboardContent content = new ClipboardContent();
        content.putString(seed);
        Clipboard.getSystemClipboard().setContent(content);
    }

    public void saveImage(ResultImage resultImage, SAVE_FORMAT save_format) {
        LOGGER.debug("save clicked! Image to save: {}", resultImage);
        File saveFile = showSaveDialog();

        // A cancelled dialog returns null, so nothing is saved and the last save directory keeps
        // its old value.
        if (Objects.isNull(saveFile)) return;

        LOGGER.debug("save location set (not null): {}", saveFile);
        // The chosen file's parent is stored and saved to the preferences straight away, before
        // the image itself is written.
        preferences.setLastSaveDir(saveFile.getParentFile());
        preferences.save();

        LOGGER.debug("last save location saved!");

        LOGGER.debug("save format: {}", save_format);
        // SD and HD go to separate generator methods, and a format matching neither writes
        // nothing.
        if (save_format == SAVE_FORMAT.SD) generator.saveImage(saveFile, resultImage);
        else if (save_format == SAVE_FORMAT.HD) generator.saveImageHd(saveFile, resultImage);

        LOGGER.debug("image saved!");
    }

    /**
     * Removes the pane from the view and both map entries, then clears the image data; a later
     * batch with the same creationNanos would build a fresh view.
     */
    private void removeImage(ResultImage resultImage) {
        LOGGER.debug("removing img: {}", resultImage);
        resultImageContainer.getChildren().remove(resultPanes
                .get(resultImage.creationNanos));
        resultPanes.remove(resultImage.creationNanos);
        imageViews.remove(resultImage.creationNanos);
        resultImage.clearImage();
    }

    public File showSaveDialog() {
        LOGGER.debug("opening save Image Dialog!");
        final FileChooser chooser = new FileChooser();
        // Only a PNG filter is offered, and no initial directory is set here.
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Image", "*.png"));
        LOGGER.debug("file extension filter set, showing save dialog now!");

        return chooser.showSaveDialog(stageManager.getStage());
    }

    public File showOpenDialog() {

        final FileChooser chooser = new FileChooser();

        return chooser.showOpenDialog(stageManager.getStage());
    }

    /**
     * Tries the given directory first, then the user's home, then the working directory, taking
     * the first that exists and is a directory. A missing stage returns null, which callers cannot
     * tell apart from a cancelled dialog.
     */
    public File showOpenDialogAt(File location) {
        final FileChooser chooser = new FileChooser();

        File validDirectory;
        if (location != null && location.exists() && location.isDirectory()) {
            validDirectory = location;
        } else {
            validDirectory = new File(System.getProperty("user.home"));
        }
        if (!validDirectory.exists() || !validDirectory.isDirectory()) {
            validDirectory = new File(".");  // Get the current working directory
        }

        // A failure to set the directory is only logged, and the dialog still opens at the
        // chooser's default location.
        try {
            chooser.setInitialDirectory(validDirectory);
        } catch (Exception e) {
            LOGGER.error("Failed to set initial directory: {}", validDirectory, e);
        }

        if (stageManager.getStage() == null) {
            LOGGER.error("Stage is null. Cannot open file dialog.");
            return null;
        }

        return chooser.showOpenDialog(stageManager.getStage());
    }

    /**
     * Passes the image to the editor as its mask and tells the editor to use the cached mask, then
     * shows the result view.
     */
    public void setInputImage(BufferedImage bufImg) {
        editor.setUseCachedMask(true);
        editor.setMaskImage(bufImg);
        showResultView();
    }

    /**
     * Ends with the results and inpaint options visible, the sketch parts hidden, and inputImage
     * visible with no image in it.
     */
    public void showResultView() {
        resultImageContainer.setVisible(true);
        inputImage.setVisible(false);
        sketchComponent.setVisible(false);
        inpaintOptionsPane.setVisible(true);
        sketchOptionsPane.setVisible(false);
        inputImage.setImage(null);
        inputImage.setVisible(true);
    }

    /**
     * The scaled input image is loaded into inputImage but kept hidden. The sketch component is
     * brought to the front so it sits above the other children of the shared parent.
     */
    public void showSketchView() {
        resultImageContainer.setVisible(false);
        if(editor.getScaledInputImage() != null) {
            inputImage.setImage(SwingFXUtils.toFXImage(editor.getScaledInputImage(), null));
            inputImage.setVisible(false);
        }
        sketchComponent.setVisible(true);
        inpaintOptionsPane.setVisible(false);
        sketchOptionsPane.setVisible(true);
        sketchComponent.toFront();
    }

    /**
     * Plays the checkmark animation when AI gen finished!
     */
    public void playCheckmarkAnimation() {
        // The progress pane is normally bound to the busy flag. It is unbound here so it keeps its
        // current visibility while the checkmark plays, and bound again when the animation ends.
        progressPane.visibleProperty().unbind();
        LOGGER.info("playCheckmarkAnimation");
        progressIndicator.setVisible(false);
        checkmark.setVisible(true);
        infoLabel.setVisible(false);
        // Over one second the dash offset runs from the dash length set in resetCheckmark down to
        // 0, drawing the stroke from start to end.
        Timeline timeline = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(checkmark.strokeDashOffsetProperty(), checkmark.getStrokeDashArray().get(0))),
                new KeyFrame(Duration.seconds(1), new KeyValue(checkmark.strokeDashOffsetProperty(), 0))
        );

        // After the stroke is drawn, it stays for a one-second pause, about two seconds in all.
        // Then the indicator and label return, the checkmark hides, and the binding is restored.
        timeline.setOnFinished(e -> {
            PauseTransition pause = new PauseTransition(Duration.seconds(1));
            pause.setOnFinished(ev -> {
                progressIndicator.setVisible(true);
                checkmark.setVisible(false);
                infoLabel.setVisible(true);
                progressPane.visibleProperty().bind(generator.busyProperty());
            });
            pause.play();
        });

        timeline.play();
    }
}

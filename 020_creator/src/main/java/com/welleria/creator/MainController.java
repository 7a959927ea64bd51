/*
 * Wires the main window's prompt fields and buttons to the generation, tag, style, license and
 * download services. Spring constructs it with eight collaborators, and FXML injection then fills
 * the control fields and calls initialize. initialize binds both prompt texts into promptState and
 * drives each button's disabled state from observable flags, so the buttons follow service state
 * without handler code. The button handlers forward to the services; the start handler first
 * counts the generation and may show an upgrade dialog.
 */
package com.welleria.creator;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import org.springframework.stereotype.Component;

@Component
public class MainController {

    private final GenerationService generationService;
    private final PromptTagService promptTagService;
    private final StylesService stylesService;
    private final DialogService dialogService;
    private final LicenseService licenseService;
    private final ModelDownloader modelDownloader;
    private final InstantGenerator instantGenerator;
    private final GenerationService2 promptState;
    @FXML
    private VBox stylesVBox;

    @FXML
    TextArea inputText;
    @FXML TextArea negativePrompt;
    @FXML Button startButton;
    @FXML Button instantGenerateButton;
    @FXML Button stopButton;
    public Button generateButton;

    public MainController(GenerationService generationService,
                          PromptTagService promptTagService,
                          StylesService stylesService,
                          DialogService dialogService,
                          LicenseService licenseService,
                          ModelDownloader modelDownloader,
                          GenerationService2 promptState,
                          InstantGenerator instantGenerator) {
        this.generationService = generationService;
        this.promptTagService = promptTagService;
        this.stylesService = stylesService;
        this.dialogService = dialogService;
        this.licenseService = licenseService;
        this.modelDownloader = modelDownloader;
        this.promptState = promptState;
        this.instantGenerator = instantGenerator;
    }

    @FXML
    private void initialize() {
        // This runs after FXML injection, so the controls are non-null only here and not in the
        // constructor.
        promptState.bindPrompt(inputText.textProperty());
        promptState.bindNegativePrompt(negativePrompt.textProperty());
        // Start is disabled while the prompt is empty or a generation is in progress.
        startButton.disableProperty().bind(promptState.promptNotEmpty()
                .not()
                .or(generationService.isGenerating()));
        // Instant generation reads inputText directly. It is disabled for null or whitespace-only
        // text (for example "   "), while the instant generator is busy, or while the main service
        // is running, errored or queued.
        instantGenerateButton.disableProperty().bind(Bindings.createBooleanBinding(() -> inputText.getText() == null || inputText.getText().isBlank(), inputText.textProperty()).or(instantGenerator.busyProperty()).or(generationService.isRunning()).or(generationService.hasError()).or(generationService.isQueued()));
        // Stop is enabled only while a generation is running.
        stopButton.disableProperty().bind(generationService.isRunning().not());
        // If loading the styles panel fails, the error is printed and stylesVBox stays empty, but
        // the rest of the window still works.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/active-styles.fxml"));
            Node node = loader.load();
            ActiveStyleController controller = loader.getController();
            controller.setPromptState(promptState);
            stylesService.register(controller);
            stylesVBox.getChildren().add(node);
            // Every width change asks the styles controller to lay out its content again for the
            // new width.
            stylesVBox.widthProperty().addListener((observable, oldValue, newValue) -> controller.refreshLayout());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void onStartPressed() {
        var settings = DeviceInfo.getSettings();
        settings.recordGeneration();

        // The count is recorded before the check, so for an unactivated license the dialog appears
        // at totals 3, 6, 9 and so on, and not at 4. Generation starts in either case.
        if (!licenseService.isActivated() && settings.getTotalImagesGenerated() % 3 == 0) {
            dialogService.showUpgradeDialog();
        }
        generationService.startGeneration();
    }

    @FXML
    public void onInstantGeneratePressed() {
        instantGenerator.onInstantGenerate();
    }

    @FXML
    public void onStopPressed() {
        generationService.stopGeneration();
    }

    @FXML
    public void onAddTagClicked() {
        // true opens the tag dialog for the positive prompt.
        promptTagService.openTagDialog(true);
    }

    @FXML
    public void onAddNegativeTagClicked() {
        // false opens the tag dialog for the negative prompt.
        promptTagService.openTagDialog(false);
    }

    @FXML
    public void onStylesPressed() {
        // When styles are missing, both display methods go to the downloader as callbacks and it
        // decides which one runs; otherwise the styles open at once.
        if (modelDownloader.stylesMissing()) {
            modelDownloader.downloadStylesAsync(
                    stylesService::showStyles,
                    stylesService::showDefaultStyles);
        } else {
            stylesService.showStyles();
        }
    }
}

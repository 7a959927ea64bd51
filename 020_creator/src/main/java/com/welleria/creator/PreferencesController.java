/*
 * Modal dialog that edits the stored generation settings (image count, batch size, resolution,
 * steps, text strength, seed), along with language, model and a browser-based sign-in. initialize
 * sets spinner ranges, keeps the strength slider and its text field in step, installs a seed
 * filter, and then loadPreferences copies the stored AppSettings into the controls. Edits stay in
 * the controls until onOk writes them back and saves; onCancel closes and reloads the stored
 * values, which discards the edits. The randomSeed flag is shared by the seed filter, the dice
 * toggle, load, reset and save. Sign-in state comes from the stored refresh token and is updated
 * asynchronously.
 */
package com.welleria.creator;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.ImageView;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class PreferencesController extends BaseDialogController {

    /**
     * Long.parseLong accepts this text, so the seed filter lets it through when it is set
     * programmatically.
     */
    private static final String RANDOM_SEED_TEXT = "-1";

    /**
     * Loaded once in the constructor; every load, save and auth change goes through this object.
     */
    public final AppSettings preferences;
    private final GenerationService2 configService;
    @FXML
    public Spinner numImagesSpinner;
    @FXML
    public Spinner batchSizeSpinner;
    @FXML
    public Spinner resSpinner;
    @FXML
    public Spinner numStepsSpinner;
    @FXML
    public Slider textStrengthSlider;
    @FXML
    public TextField seedTextField;
    @FXML
    public TextField textStrengthTextField;
    @FXML
    public ImageView randomizeSeed;
    @FXML
    public ComboBox languageComboBox;
    @FXML
    public ComboBox modelComboBox;
    @FXML
    public Button loginButton;
    @FXML
    public Label loginStatusLabel;
    private final AnalyticsTracker analytics;
    private final AlertBuilder messageDialogs;
    private final BrowserLoginService loginService;

    /**
     * True means a random seed is used. The dice icon shows the selected state, and the field
     * shows RANDOM_SEED_TEXT.
     */
    boolean randomSeed;

    /**
     * Set only while loadPreferences fills the combo boxes, so their listeners can tell a load
     * apart from a user change.
     */
    private boolean loading;

    public PreferencesController(@Value("classpath:/view/preferences.fxml") Resource resource,
                                 ApplicationContext applicationContext,
                                 MainStageInitializer mainStageInitializer,
                                 GenerationService2 configService,
                                 AnalyticsTracker analytics,
                                 AlertBuilder messageDialogs,
                                 BrowserLoginService loginService) {
        super(resource, applicationContext, mainStageInitializer, mainStageInitializer.getUiBundle().getString("menu.preferences"));
        this.configService = configService;
        this.analytics = analytics;
        this.messageDialogs = messageDialogs;
        this.loginService = loginService;
        preferences = DeviceInfo.getSettings();
        setModal(true);
    }

    @FXML
    public void initialize() {

        numImagesSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 16, AppSettings.DEFAULT_NUM_IMAGES));
        batchSizeSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 16, AppSettings.DEFAULT_BATCH_SIZE));
        // The arrows step by 256, so they move through 256, 512, 768 and 1024.
        resSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(256, 1024, AppSettings.DEFAULT_RESOLUTION, 256));
        numStepsSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 100, AppSettings.DEFAULT_STEPS));

        // Text that does not parse is ignored and the slider keeps its last value. The equality
        // check stops a feedback loop with the slider listener.
        textStrengthTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            Double parsed = parseStrength(newValue);
            if (parsed != null && parsed != textStrengthSlider.getValue()) {
                textStrengthSlider.valueProperty().set(parsed);
            }
        });

        // Comparing whole parts keeps the user's typing intact. Typing "7.5" moves the slider to
        // 7.5, whose whole part 7 matches, so the text is not rewritten as "7".
        textStrengthSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            Double shown = parseStrength(textStrengthTextField.textProperty().get());
            if (shown == null || newValue.intValue() != shown.intValue()) {
                textStrengthTextField.textProperty().set(String.valueOf(newValue.intValue()));
            }
        });

        TextFormatter formatter = createSeedFormatter();
        seedTextField.setTextFormatter(formatter);


        if (randomSeed) {
            randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
        } else {
            randomizeSeed.setImage(ToolbarIcons.getDiceIcon());
        }

        languageComboBox.getItems().addAll(AppSettings.getLanguages());
        modelComboBox.getItems().addAll(AppSettings.getModels());

        // These listeners are attached before loadPreferences runs, which is why they check the
        // loading flag.
        modelComboBox.valueProperty().addListener((observable, oldValue, newValue) -> onModelChanged((String) oldValue, (String) newValue));
        languageComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The notice appears only for a user change to a different value: not during loading
            // and not when there was no previous value.
            if (!loading && oldValue != null && !oldValue.equals(newValue)) {
                messageDialogs.message("message.languageChange").show();
            }
        });

        loadPreferences();
    }

    /**
     * Returns null for text that is not a number, including the empty string.
     */
    private Double parseStrength(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The filter checks the whole proposed text. Returning the change accepts it, and returning
     * null rejects it.
     */
    private TextFormatter createSeedFormatter() {
        UnaryOperator filter = (UnaryOperator<TextFormatter.Change>) change -> {

            String newText = change.getControlNewText();

            // Check if the new text is empty
            if (newText.isEmpty()) {
                // Clearing the field switches to a random seed.
                if (!randomSeed) {
                    randomSeed = true;
                    randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
                }
                return change; // Allow the change to be applied
            }

            // A lone '-' clears the field and switches to a random seed
            if (newText.trim().equals("-")) {
                // This setText passes through this same filter with empty text, which also marks
                // the seed random. The original "-" edit is then rejected.
                seedTextField.setText("");
                if (!randomSeed) {
                    randomSeed = true;
                    randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
                }
                return null; // Reject the change
            }

            // Check if the new text is a valid long (including handling of negative numbers)
            try {
                // "123" and "-5" are accepted, while "12a" and values beyond the long range are
                // rejected. Accepting a number does not change randomSeed; only the dice toggle or
                // loading clears it.
                Long.parseLong(newText);
                return change; // Allow the change if it's a valid long
            } catch (NumberFormatException e) {
                return null; // Reject the change if it's not a valid long
            }
        };

        return new TextFormatter<>(filter);
    }

    private void onModelChanged(String oldVal, String newVal) {
        // The restart alert appears only for user changes to a different model, not during
        // loading.
        if (!loading && Objects.nonNull(oldVal) && !oldVal.equals(newVal)) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Please restart application");
            alert.setHeaderText(null);
            alert.setContentText("You must restart the application for the changes to take effect.");
            alert.showAndWait();
        }
    }

    private void loadPreferences() {
        numImagesSpinner.getValueFactory().setValue(preferences.getNumImages());
        numStepsSpinner.getValueFactory().setValue(preferences.getSteps());
        batchSizeSpinner.getValueFactory().setValue(preferences.getBatchSize());
        textStrengthSlider.setValue(preferences.getTextStrength());

        resSpinner.getValueFactory().setValue(preferences.getResolution());
        randomSeed = preferences.isRandomSeed();
        if (!randomSeed) {
            // A fixed seed shows its stored value; a random seed shows RANDOM_SEED_TEXT instead.
            seedTextField.setText(String.valueOf(preferences.getSeed()));
            randomizeSeed.setImage(ToolbarIcons.getDiceIcon());
        } else {
            randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
            seedTextField.setText(RANDOM_SEED_TEXT);
        }

        // Without this flag, reloading after Cancel would change the combo values from non-null
        // old values and show the language and restart notices.
        loading = true;
        languageComboBox.setValue(preferences.getLanguage());
        modelComboBox.setValue(preferences.getModel());
        loading = false;
        refreshLoginStatus();
    }


    @FXML
    public void onRandomizeSeedClicked() {
        // Switching back to a fixed seed restores the last saved seed, not any text the user
        // typed.
        if (randomSeed) {
            randomizeSeed.setImage(ToolbarIcons.getDiceIcon());
            seedTextField.setText(String.valueOf(preferences.getSeed()));
            randomSeed = false;
        } else {
            randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
            seedTextField.setText(RANDOM_SEED_TEXT);
            randomSeed = true;
        }
    }

    @FXML
    public void onCancel() {
        // Reloading after close means the next opening shows the saved values, not the abandoned
        // edits.
        close();
        loadPreferences();
    }

    @FXML
    public void onLogin() {
        // The same button signs out when a refresh token is stored.
        if (isLoggedIn()) {
            logout();
            return;
        }
        setLoginBusy(true);
        loginStatusLabel.setText(mainStageInitializer.getUiBundle().getString("info.loginSigningIn"));
        // Any exception becomes a failure result. The result may arrive off the FX thread, so
        // runLater moves the handling there before any control is touched.
        loginService.loginAsync()
                .exceptionally(e -> LoginResult.failure("Login failed."))
                .thenAccept(loginResult -> Platform.runLater(() -> onLoginResult(loginResult)));
    }

    @FXML
    public void onOk() {
        // Settings are saved first, then configService.rescaleImages runs, and only then does the
        // dialog close.
        savePreferences();
        configService.rescaleImages();
        close();
    }

    private void savePreferences() {
        // The spinners are raw types, so their values are cast to int.
        preferences.setNumImages((int) numImagesSpinner.getValue());
        preferences.setSteps((int) numStepsSpinner.getValue());
        preferences.setBatchSize((int) batchSizeSpinner.getValue());
        // Strength is stored as an integer with the fraction dropped, so 7.5 becomes 7.
        preferences.setTextStrength(textStrengthSlider.valueProperty().intValue());

        preferences.setResolution((int) resSpinner.getValue());
        preferences.setRandomSeed(randomSeed);
        if (!randomSeed) {

            // An empty field is not parsed, and the stored seed keeps its previous value. The
            // filter rejects any other non-numeric text, so parseLong gets a valid long.
            if (seedTextField.getText().trim().isEmpty()) {
                randomSeed = true;
            } else {
                preferences.setSeed(Long.parseLong(seedTextField.getText()));
            }
        }

        preferences.setLanguage((String) languageComboBox.getValue());
        preferences.setModel((String) modelComboBox.getValue());

        // Writes to storage; the analytics event follows only after that.
        preferences.save();


        analytics.trackEvent("Preferences", "preferences", "preferences_saved");
    }

    @FXML
    public void onReset() {
        numImagesSpinner.getValueFactory().setValue(AppSettings.DEFAULT_NUM_IMAGES);
        numStepsSpinner.getValueFactory().setValue(AppSettings.DEFAULT_STEPS);
        batchSizeSpinner.getValueFactory().setValue(AppSettings.DEFAULT_BATCH_SIZE);
        textStrengthSlider.setValue(AppSettings.DEFAULT_TEXT_STRENGTH);

        resSpinner.getValueFactory().setValue(AppSettings.DEFAULT_RESOLUTION);
        // Reset always picks a random seed, so the field shows RANDOM_SEED_TEXT and the dice is
        // selected.
        randomSeed = true;
        if (!randomSeed) {
            seedTextField.setText(String.valueOf(AppSettings.DEFAULT_SEED));
            randomizeSeed.setImage(ToolbarIcons.getDiceIcon());
        } else {
            randomizeSeed.setImage(ToolbarIcons.getDiceSelectedIcon());
            seedTextField.setText(RANDOM_SEED_TEXT);
        }

        // loading is false here, so if the current language or model differs, the language message
        // or the restart alert appears. Nothing is stored until OK.
        languageComboBox.setValue("default");

        modelComboBox.setValue("Default");

        analytics.trackEvent("Preferences", "preferences", "preferences_reset");
    }

    /**
     * Unlike onReset, this writes the defaults straight to storage without touching the controls.
     */
    public void persistPreferences() {
        preferences.resetToDefaults();
        preferences.save();
    }

    private void onLoginResult(LoginResult loginResult) {
        setLoginBusy(false);
        // On success the tokens are stored, and the email comes from the ID token's preferred
        // username (null if it is absent). Either way the button is enabled again.
        if (loginResult.isSuccess()) {
            UserInfo userInfo = loginResult.getUserInfo();
            preferences.setAuthAccessToken(userInfo.getAccessToken());
            preferences.setAuthRefreshToken(userInfo.getRefreshToken());
            preferences.setAuthEmail(JwtUtils.extractPreferredUsername(userInfo.getIdToken()).orElse(null));
            preferences.save();
            refreshLoginStatus();
            return;
        }
        loginStatusLabel.setText(loginResult.getErrorMessage());
    }

    /**
     * Disabling the button while sign-in runs stops a second sign-in from starting at the same
     * time.
     */
    private void setLoginBusy(boolean busy) {
        loginButton.setDisable(busy);
    }

    private void refreshLoginStatus() {
        if (isLoggedIn()) {
            String email = preferences.getAuthEmail();
            if (email != null && !email.isBlank()) {
                // The bundle text holds a MessageFormat placeholder that the email fills.
                loginStatusLabel.setText(MessageFormat.format(mainStageInitializer.getUiBundle().getString("info.loginSignedInAs"), email));
            } else {
                loginStatusLabel.setText(mainStageInitializer.getUiBundle().getString("info.loginSignedIn"));
            }
            loginButton.setText(mainStageInitializer.getUiBundle().getString("button.logout"));
        } else {
            loginStatusLabel.setText(mainStageInitializer.getUiBundle().getString("info.loginSignedOut"));
            loginButton.setText(mainStageInitializer.getUiBundle().getString("button.login"));
        }
    }

    private boolean isLoggedIn() {
        // Being signed in means only that a refresh token is stored.
        return preferences.hasAuthRefreshToken();
    }

    private void logout() {
        // Sign-out clears and saves at once, without waiting for OK.
        preferences.clearAuth();
        preferences.save();
        refreshLoginStatus();
    }
}

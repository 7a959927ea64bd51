package com.welleria.creator;

import com.welleria.creator.platform.DeepArtApiException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.imageio.ImageIO;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Starts instant generation or edit runs and hands the resulting image to {@link GenerationService}.
 */
@Slf4j
@Component
public class InstantGenerator {
    private static final String defaultAspectRatio = "1:1";
    private static final String creditsUrl = "https://account.artmaker.example/credits";

    private final DeepArtClient deepArtClient;
    private final AuthTokenManager authSession;
    private final GenerationInputState inputState;
    private final GenerationService resultView;
    private final AlertBuilder dialogs;
    private final BackgroundTaskRunner executor;
    private final ImageLoader imageLoader;
    private final BooleanProperty busy = new SimpleBooleanProperty(false);

    public InstantGenerator(
            DeepArtClient deepArtClient,
            AuthTokenManager authSession,
            GenerationInputState inputState,
            GenerationService resultView,
            AlertBuilder dialogs,
            BackgroundTaskRunner executor,
            ImageLoader imageLoader
    ) {
        this.deepArtClient = deepArtClient;
        this.authSession = authSession;
        this.inputState = inputState;
        this.resultView = resultView;
        this.dialogs = dialogs;
        this.executor = executor;
        this.imageLoader = imageLoader;
    }

    /**
     * Starts instant image generation. The canvas source image is ignored in this mode.
     */
    public void onInstantGenerate() {
        startInstant(false);
    }

    /**
     * Starts an instant edit from the current canvas source image.
     */
    public void onInstantEdit() {
        startInstant(true);
    }

    private void startInstant(boolean isEditRequest) {
        if (busy.get() || resultView.isGenerating().get()) {
            return;
        }

        String usePrompt = inputState.getPromptWithStyles();
        String rawPrompt = inputState.getUserPrompt();
        BufferedImage sourceImage = isEditRequest ? inputState.getInputImage() : null;

        if (rawPrompt == null
                || rawPrompt.isBlank()
                || usePrompt == null
                || usePrompt.isBlank()
                || (isEditRequest && sourceImage == null)) {
            showError("error.instantInvalidInput");
            return;
        }

        Optional<String> token = authSession.findAccessToken();
        if (token.isEmpty()) {
            showError("error.instantGenerateLoginRequired");
            return;
        }

        busy.set(true);

        try {
            resultView.beginProgress(isEditRequest ? "info.instantEditing" : "info.instantGenerating");
            executor.submitRunnable(() -> generateInstant(token.get(), usePrompt, sourceImage));
        } catch (RuntimeException e) {
            showError("error.instantGenerateFailed");
            finishInstant(false);
        }
    }

    private void generateInstant(String token, String prompt, BufferedImage sourceImage) {
        boolean success = false;
        try {
            String sourceReference = sourceImage == null ? null : encodePng(sourceImage);
            String imageUrl = requestWithRetry(token, prompt, sourceReference);
            resultView.updateProgress("info.instantDownloading");
            BufferedImage image = imageLoader.loadImage(imageUrl);
            resultView.showImage(image);
            success = true;
        } catch (DeepArtApiException e) {
            log.warn("Instant image generation failed with status {}.", e.statusCode());
            showStatusError(e.statusCode());
        } catch (IOException e) {
            log.warn("Instant image generation failed while reading API result.", e);
            showError("error.instantGenerateFailed");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            showError("error.instantGenerateFailed");
        } catch (RuntimeException e) {
            log.warn("Instant image request failed ({}).", e.getClass().getSimpleName());
            showError("error.instantGenerateFailed");
        } finally {
            finishInstant(success);
        }
    }

    private String encodePng(BufferedImage image) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "png", output)) {
            throw new IOException("Could not encode source image");
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(output.toByteArray());
    }

    private void finishInstant(boolean success) {
        Platform.runLater(() -> {
            try {
                if (success) {
                    resultView.completeGeneration();
                } else {
                    resultView.failGeneration();
                }
            } finally {
                busy.set(false);
            }
        });
    }

    // The client rethrows I/O and interruption failures unchecked; they are declared here so callers can handle them.
    private String requestWithRetry(String token, String prompt, String sourceImage)
            throws DeepArtApiException, IOException, InterruptedException {
        try {
            return requestImage(token, prompt, sourceImage);
        } catch (DeepArtApiException e) {
            if (e.statusCode() == 401 && authSession.refreshAccessToken()) {
                String refreshedToken = authSession.findAccessToken().orElse(token);
                return requestImage(refreshedToken, prompt, sourceImage);
            }
            throw e;
        }
    }

    private String requestImage(String token, String prompt, String sourceImage) throws DeepArtApiException {
        return sourceImage == null
                ? deepArtClient.generateImage(token, prompt, defaultAspectRatio)
                : deepArtClient.editImage(token, prompt, sourceImage);
    }

    private void showError(String messageKey) {
        Platform.runLater(() -> dialogs.create(messageKey).show());
    }

    private void showStatusError(int statusCode) {
        if (statusCode == 400) {
            showError("error.instantInvalidInput");
            return;
        }
        if (statusCode == 401) {
            showError("error.instantGenerateUnauthorized");
            return;
        }
        if (statusCode == 402) {
            Platform.runLater(() -> dialogs
                    .create("error.instantGenerateInsufficientCredits")
                    .withLink(creditsUrl, creditsUrl)
                    .show());
            return;
        }
        showError("error.instantGenerateFailed");
    }

    @Generated
    public BooleanProperty busyProperty() {
        return busy;
    }
}

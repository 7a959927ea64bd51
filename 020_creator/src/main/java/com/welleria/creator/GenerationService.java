/*
 * Drives image generation for the UI. startGeneration queues a run on the background runner. For
 * each batch, the run hands a placeholder ImageBatch to the image listener, starts the external
 * engine command and feeds its progress lines into statusText. It then hands the same batch again
 * once the engine's PNGs are read back. The flags busy, running, queued and error, and statusText,
 * are shared with the UI; fx moves updates from background threads onto the JavaFX thread. Instant
 * runs use beginProgress, updateProgress, showImage and completeGeneration or failGeneration to
 * drive the same flags and listener.
 */
package com.welleria.creator;

import com.welleria.creator.utils.ApplicationMode;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.imageio.ImageIO;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Runs the generations and hands their images to the main screen. A local run starts the engine
 * command once per batch: it prints "step/total - x.xxs/it" lines and writes image_0.png ... into
 * the folder given with --out. Instant runs report here through beginProgress ... completeGeneration.
 */
@Slf4j
@Component
public class GenerationService {
    /**
     * Holds localized text looked up by bundle key through text, so every status shown comes from
     * the UI bundle.
     */
    public final StringProperty statusText = new SimpleStringProperty("");
    private final BooleanProperty busy = new SimpleBooleanProperty(false);
    private final BooleanProperty running = new SimpleBooleanProperty(false);
    private final BooleanProperty queued = new SimpleBooleanProperty(false);
    private final BooleanProperty error = new SimpleBooleanProperty(false);
    /**
     * Stays true from startGeneration, which sets queued, until finish clears both queued and
     * running.
     */
    private final BooleanExpression generating = running.or(queued);

    private final GenerationService2 promptState;
    private final ModelDownloader modelDownloader;
    private final BackgroundTaskRunner executor;
    private final MainStageInitializer mainStageInitializer;
    private final ObjectFactory<AlertBuilder> alerts;
    private final String engineCommand;

    @Setter
    private ApplicationMode mode = ApplicationMode.TEXT_TO_IMAGE;
    /**
     * Receives the Boolean result of the model download from initialize; the default does nothing,
     * so a call before a listener is set is harmless.
     */
    @Setter
    private Consumer<Object> downloadListener = ok -> { };
    /**
     * Receives ImageBatch instances, and a local run passes the same batch object twice: once with
     * placeholders, once filled.
     */
    @Setter
    private Consumer<Object> imageListener = images -> { };
    /**
     * Volatile because stopGeneration writes it from the caller's thread while the background run
     * loop and runEngine read it.
     */
    private volatile boolean stopRequested;
    /**
     * The engine process of the batch in progress, or null when none is running; volatile so
     * stopGeneration on another thread sees the current process.
     */
    private volatile Process engine;
    /**
     * Running number given to each new batch, shared by local runs and showImage.
     */
    private int batchCounter;

    public GenerationService(GenerationService2 promptState, ModelDownloader modelDownloader, BackgroundTaskRunner executor,
                             MainStageInitializer mainStageInitializer, ObjectFactory<AlertBuilder> alerts,
                             @Value("${com.deepartcreator.engine.command:}") String engineCommand) {
        this.promptState = promptState;
        this.modelDownloader = modelDownloader;
        this.executor = executor;
        this.mainStageInitializer = mainStageInitializer;
        this.alerts = alerts;
        this.engineCommand = engineCommand;
    }

    public BooleanProperty busyProperty() {
        return busy;
    }

    public BooleanExpression isGenerating() {
        return generating;
    }

    public BooleanProperty isRunning() {
        return running;
    }

    public BooleanProperty hasError() {
        return error;
    }

    public BooleanProperty isQueued() {
        return queued;
    }

    /**
     * Downloads the model files in the background and reports true or false to the download
     * listener.
     */
    public void initialize() {
        // The downloader writes its progress into the same status property the UI shows.
        modelDownloader.setProgressText(statusText);
        statusText.set(text("info.prepareAi"));
        // The listener is called on the background thread, while the ready text goes through fx;
        // on failure the status keeps the downloader's last text.
        executor.submitRunnable(() -> {
            boolean loaded = modelDownloader.loadInitialModels();
            if (loaded) {
                fx(() -> statusText.set(text("info.ready")));
            }
            downloadListener.accept(loaded);
        });
    }

    public void startGeneration() {
        // Stop and error state are reset first, so a stop or failure of the previous run cannot
        // cut this one short; queued stays true until runGeneration starts.
        stopRequested = false;
        error.set(false);
        queued.set(true);
        busy.set(true);
        statusText.set(text("info.queued"));
        executor.submitRunnable(this::runGeneration);
    }

    public void stopGeneration() {
        stopRequested = true;
        // Copied to a local because the background thread sets engine to null after the process
        // exits; destroying it closes its output, which ends the reader loop in runEngine.
        Process process = engine;
        if (process != null) {
            process.destroy();
        }
    }

    private void runGeneration() {
        fx(() -> {
            queued.set(false);
            running.set(true);
        });
        try {
            // Read once per run; each loop pass produces one batch of this many images.
            int batchSize = promptState.getBatchSize();
            // The stop flag is checked before each batch, e.g. with 2 images of batch size 2,
            // prepareSettings gets 0 and then 2 and the engine runs twice.
            for (int b = 0; b < promptState.getNumImages() && !stopRequested; b++) {
                GenerationParams params = promptState.prepareSettings(b * batchSize);
                BufferedImage[] placeholders = new BufferedImage[batchSize];
                // Every slot holds the same blank image object, since fill stores one reference.
                Arrays.fill(placeholders, ImageUtils.createBlankImage());
                ImageBatch batch = new ImageBatch(batchCounter++, promptState, placeholders, image -> image);
                imageListener.accept(batch);
                BufferedImage[] images = runEngine(params);
                // A null result means the run was stopped: the batch keeps its placeholders and
                // the loop ends on the stop flag.
                if (images != null) {
                    batch.processPending(images, image -> image);
                    imageListener.accept(batch);
                }
            }
            // The final status is chosen on the FX thread: stopped text if a stop was requested,
            // otherwise the ready text.
            fx(stopRequested ? () -> finish("info.stopped") : this::completeGeneration);
        } catch (IOException | RuntimeException e) {
            log.error("Generation failed", e);
            fx(() -> {
                error.set(true);
                failGeneration();
            });
        } catch (InterruptedException e) {
            // Restores the interrupt status and ends the run like a stop.
            Thread.currentThread().interrupt();
            fx(() -> finish("info.stopped"));
        }
    }

    /**
     * Gives null when the run was stopped.
     */
    private BufferedImage[] runEngine(GenerationParams params) throws IOException, InterruptedException {
        // A blank or missing command fails the run through runGeneration's IOException handler.
        if (engineCommand.isBlank()) {
            throw new IOException("No engine command set (com.deepartcreator.engine.command)");
        }
        // A fresh temporary folder per batch; the finally block deletes it on success, stop and
        // failure alike.
        File out = Files.createTempDirectory("generation").toFile();
        try {
            // The configured command is split on whitespace with no quote handling, so a path in
            // it cannot contain spaces; prompt values are separate list entries and may.
            List<String> command = new ArrayList<>(Arrays.asList(engineCommand.trim().split("\\s+")));
            command.addAll(List.of("--prompt", promptState.getPromptWithStyles(),
                    "--negative", String.valueOf(promptState.getNegativePrompt()),
                    "--seed", String.valueOf(params.getSeed()), "--width", String.valueOf(params.getWidth()),
                    "--height", String.valueOf(params.getHeight()), "--steps", String.valueOf(params.getSteps()),
                    "--batch", String.valueOf(params.getBatchSize()), "--guidance", String.valueOf(params.getGuidanceScale()),
                    "--strength", String.valueOf(params.getImageStrength()), "--model", params.getModel(),
                    "--mode", mode.name(), "--out", out.getAbsolutePath()));
            // An input image is passed only outside text-to-image mode and only when one is set;
            // it is written into the output folder so it is deleted with it.
            if (mode != ApplicationMode.TEXT_TO_IMAGE && promptState.getScaledInputImage() != null) {
                File input = new File(out, "input.png");
                ImageIO.write(promptState.getScaledInputImage(), "png", input);
                command.addAll(List.of("--input", input.getAbsolutePath()));
            }
            // Merging stderr into stdout lets the single reader drain all output, so neither pipe
            // can fill and block the engine.
            engine = new ProcessBuilder(command).redirectErrorStream(true).start();
            ProgressParser parser = new ProgressParser();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(engine.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines containing "s/it" count as progress, e.g. "3/20 - 1.25s/it" shows
                    // the generating text followed by 3/20.
                    if (line.contains("s/it")) {
                        parser.parse(line);
                        String progress = text("info.generating") + " " + parser.getStep() + "/" + parser.getTotalSteps();
                        fx(() -> statusText.set(progress));
                    }
                }
            }
            // Called after the output reached its end, so the process has closed its stream.
            int exit = engine.waitFor();
            engine = null;
            // The stop check comes before the exit code because a destroyed process normally ends
            // with a non-zero code.
            if (stopRequested) {
                return null;
            }
            if (exit != 0) {
                throw new IOException("Engine ended with " + exit);
            }
            // Expects image_0.png up to image_(batch-1).png; a missing file makes ImageIO.read
            // throw IOException, which fails the run.
            BufferedImage[] images = new BufferedImage[params.getBatchSize()];
            for (int i = 0; i < images.length; i++) {
                images[i] = ImageIO.read(new File(out, "image_" + i + ".png"));
            }
            return images;
        } finally {
            deleteDir(out);
        }
    }

    /**
     * Deletes depth-first so each folder is empty before its own delete; failures are only logged.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else if (!f.delete()) {
                    log.warn("Could not delete {}", f);
                }
            }
        }
        if (!dir.delete()) {
            log.warn("Could not delete {}", dir);
        }
    }

    public void beginProgress(String key) {
        // Sets properties directly rather than through fx, so it is called on the JavaFX thread.
        busy.set(true);
        statusText.set(text(key));
    }

    public void updateProgress(String key) {
        // Goes through fx, so it may be called from any thread.
        fx(() -> statusText.set(text(key)));
    }

    public void showImage(BufferedImage image) {
        // Wraps a single image in a new batch with the next batch number.
        imageListener.accept(ImageBatch.create(batchCounter++, promptState, image));
    }

    public void completeGeneration() {
        finish("info.ready");
    }

    public void failGeneration() {
        finish("info.generationFailed");
    }

    /**
     * Clears all three flags together, so generating and busy both turn false; error is left as
     * set.
     */
    private void finish(String key) {
        running.set(false);
        queued.set(false);
        busy.set(false);
        statusText.set(text(key));
    }

    public void saveImage(File file, ResultImage resultImage) {
        write(resultImage.getImage(), file);
    }

    /**
     * Fetches the super-resolution model, then writes the image at twice its size.
     */
    public void saveImageHd(File file, ResultImage resultImage) {
        // The image is taken on the caller's thread; scaling and writing happen in the background.
        BufferedImage image = resultImage.getImage();
        executor.submitRunnable(() -> {
            try {
                // A failed model download is only logged, and the image is still saved.
                modelDownloader.loadSuperResModel();
            } catch (IOException e) {
                log.warn("Super resolution model not available", e);
            }
            // Doubles both sides, e.g. 512x512 becomes 1024x1024; the RGB type has no alpha
            // channel.
            BufferedImage large = new BufferedImage(image.getWidth() * 2, image.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = large.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, 0, 0, large.getWidth(), large.getHeight(), null);
            g.dispose();
            write(large, file);
        });
    }

    private void write(BufferedImage image, File file) {
        try {
            // ImageIO.write returns false when no writer handles the format; that is turned into
            // the same error path as an I/O failure.
            if (!ImageIO.write(image, "png", file)) {
                throw new IOException("No PNG writer");
            }
            log.info("Image saved to {}", file.getAbsolutePath());
        } catch (IOException e) {
            log.error("Could not save image to {}", file, e);
            // The alert is built and shown on the FX thread because write also runs on background
            // threads.
            fx(() -> alerts.getObject().create("error.saveImage").show());
        }
    }

    private String text(String key) {
        return mainStageInitializer.getUiBundle().getString(key);
    }

    private static void fx(Runnable runnable) {
        // Runs at once on the FX thread; otherwise runLater queues it, and calls from one thread
        // keep their order.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}

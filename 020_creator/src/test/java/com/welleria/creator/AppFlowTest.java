package com.welleria.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import local.stubs.creatorhosts.CreatorHosts;
import local.stubs.render.RenderEngine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The jobs through the Spring context the start builds, on the JavaFX thread. Needs a display
 * (Xvfb).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AppFlowTest {
    private static CreatorHosts hosts;
    private static ConfigurableApplicationContext context;
    /**
     * Thread-safe because the image listener may add from a background thread while a test thread
     * polls.
     */
    private static final BlockingQueue<ImageBatch> batches = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        hosts = new CreatorHosts(0, "1.0.0", 5);
        String base = hosts.baseUrl();
        // Set before the context is built so that configuration read during startup sees them.
        System.setProperty("com.deepartcreator.models-url", base);
        System.setProperty("com.deepartcreator.version-check-url", base + "/service/checklatestversion");
        // Filesystem path of the classes or jar holding RenderEngine, used as the engine's
        // classpath.
        String engine = new File(RenderEngine.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Starts the JavaFX runtime once for the class; the context is then built on the FX thread
        // because it creates a Stage.
        Platform.startup(() -> { });
        context = onFx(() -> new SpringApplicationBuilder(MainStageInitializer.class)
                .initializers(c -> {
                    // Registers the application and primary stage as beans before the context
                    // refreshes, so beans that need them can be built.
                    c.getBeanFactory().registerSingleton("application", new MainStageInitializer.App());
                    c.getBeanFactory().registerSingleton("primaryStage", new Stage());
                })
                .run("--com.deepartcreator.platform.base-url=" + base, "--com.deepartcreator.auth.url=" + base,
                        "--com.deepartcreator.analytics.url=" + base + "/collect",
                        "--com.deepartcreator.engine.command=" + System.getProperty("java.home") + "/bin/java -cp " + engine + " " + RenderEngine.class.getName()));
        // Replaces the default no-op listener so generated batches land in the queue.
        onFx(AppFlowTest::collectBatches);
    }

    /**
     * The main window's gallery, once shown, takes the images; the tests take them back.
     */
    private static Void collectBatches() {
        // The cast holds because the service only hands ImageBatch objects to this listener.
        context.getBean(GenerationService.class).setImageListener(batch -> batches.add((ImageBatch) batch));
        return null;
    }

    @AfterAll
    static void stop() {
        // Null when startup failed, in which case only the hosts are stopped.
        if (context != null) {
            context.close();
        }
        hosts.stop();
    }

    @Test
    void instantGenerationShowsTheImageOfTheApiAndSavesIt(@TempDir Path dir) throws Exception {
        AppSettings settings = DeviceInfo.getSettings();
        settings.setAuthAccessToken(StandInLogin.tokens(hosts.baseUrl()).getString("access_token"));
        GenerationService generator = context.getBean(GenerationService.class);
        // Cleared so that only batches from this test are counted.
        batches.clear();

        onFx(() -> {
            context.getBean(GenerationService2.class).prompt.set("a red fox");
            context.getBean(InstantGenerator.class).onInstantGenerate();
            return null;
        });

        // Waits up to 20 seconds; on timeout poll returns null and the next assertion fails.
        ImageBatch batch = batches.poll(20, TimeUnit.SECONDS);
        assertNotNull(batch);
        // Not a batch of a local run, so the gallery offers no Copy Seed for it.
        assertFalse(batch.results[0].isRetained());
        // Waits for busy to turn false so the next test starts with an idle service.
        waitFor(() -> !generator.busyProperty().get());
        assertEquals("Ready", generator.statusText.get());
        File file = dir.resolve("fox.png").toFile();
        generator.saveImage(file, batch.results[0]);
        assertEquals(512, ImageIO.read(file).getWidth());
    }

    @Test
    void anExpiredTokenIsRenewedOnceWithTheStoredRefreshToken() throws Exception {
        AppSettings settings = DeviceInfo.getSettings();
        // An unusable access token forces the refresh path that uses the stored refresh token.
        settings.setAuthAccessToken("expired");
        settings.setAuthRefreshToken(StandInLogin.tokens(hosts.baseUrl()).getString("refresh_token"));
        batches.clear();

        onFx(() -> {
            context.getBean(GenerationService2.class).prompt.set("a blue fox");
            context.getBean(InstantGenerator.class).onInstantGenerate();
            return null;
        });

        assertNotNull(batches.poll(20, TimeUnit.SECONDS));
        assertTrue(settings.getAuthAccessToken().startsWith("at-"));
        // The run ends after its image is shown; a later test's run must not see it end.
        GenerationService generator = context.getBean(GenerationService.class);
        waitFor(() -> !generator.busyProperty().get());
    }

    @Test
    void aLocalRunFillsOnePlaceholderBatchPerImageWithTheEngineImages() throws Exception {
        AppSettings settings = DeviceInfo.getSettings();
        // Two images of batch size two mean two engine runs, each batch handed over twice, so four
        // deliveries.
        settings.setNumImages(2);
        settings.setBatchSize(2);
        settings.setResolution(256);
        settings.setSteps(2);
        settings.setRandomSeed(false);
        settings.setSeed(1000);
        GenerationService generator = context.getBean(GenerationService.class);
        batches.clear();

        onFx(() -> {
            context.getBean(GenerationService2.class).prompt.set("a green fox");
            generator.startGeneration();
            return null;
        });
        waitFor(() -> !generator.busyProperty().get());

        List<ImageBatch> seen = new ArrayList<>(batches);
        assertEquals("Ready", generator.statusText.get());
        assertEquals(4, seen.size());
        // Each batch is handed on as placeholders first, then again once the engine filled it.
        assertTrue(seen.get(0) == seen.get(1) && seen.get(2) == seen.get(3) && seen.get(1) != seen.get(2));
        // The second delivery of each batch carries the images the engine wrote.
        for (ImageBatch batch : List.of(seen.get(1), seen.get(3))) {
            for (ResultImage result : batch.results) {
                assertEquals(256, result.getImage().getWidth());
            }
        }
    }

    @Test
    void aLocalRunLeavesNoTemporaryFolder() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter runs = (folder, name) -> name.startsWith("generation");
        // Takes a snapshot of existing generation* entries so that leftovers from other processes
        // do not fail the check.
        Set<String> before = Set.of(tmp.list(runs));
        AppSettings settings = DeviceInfo.getSettings();
        settings.setNumImages(1);
        settings.setBatchSize(1);
        settings.setResolution(256);
        GenerationService generator = context.getBean(GenerationService.class);

        onFx(() -> {
            context.getBean(GenerationService2.class).prompt.set("a grey fox");
            generator.startGeneration();
            return null;
        });
        waitFor(() -> !generator.busyProperty().get());

        assertEquals("Ready", generator.statusText.get());
        // The sets match only if the run's temporary folder was deleted.
        assertEquals(before, Set.of(tmp.list(runs)));
    }

    @Test
    void theRetryBoxOfTheFailedModelDownloadCoversNoPartOfTheGallery() throws Exception {
        Scene scene = onFx(() -> {
            MainStageInitializer start = context.getBean(MainStageInitializer.class);
            start.showMainWindow();
            // Reinstalls the test listener after the main window is shown.
            collectBatches();
            return start.getStage().getScene();
        });
        Node retry = scene.lookup("#retryDownloadPane");
        Node gallery = scene.lookup("#contentScrollPane");
        // The model addresses stay encoded, so the download fails and the box shows.
        waitFor(retry::isVisible);
        // Both bounds are converted to scene coordinates so the two nodes can be compared in one
        // space.
        assertFalse(onFx(() -> retry.localToScene(retry.getLayoutBounds()).intersects(gallery.localToScene(gallery.getLayoutBounds()))));
    }

    @Test
    void theStylesAreDownloadedAndUnpacked() {
        ModelDownloader downloader = context.getBean(ModelDownloader.class);
        // A separate property keeps the download's progress text apart from the service's status.
        downloader.setProgressText(new SimpleStringProperty());

        assertTrue(downloader.downloadAndLoadStyles());
        assertTrue(new File(AppSettings.STYLES_DIR, "styles.json").isFile());
        assertTrue(!downloader.stylesMissing());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 seconds, then waits a further 200 ms and
        // asserts again, so a condition that turns false again fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Must not be called on the FX thread: the blocking get would wait for a runnable queued
     * behind it. Exceptions come back wrapped in ExecutionException; a hang fails after 60
     * seconds.
     */
    private static <T> T onFx(java.util.concurrent.Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }
}

/*
 * Starts the program in two halves. main launches the nested App, whose start builds the Spring
 * context on the FX thread with the Application and primary Stage registered as singletons, so
 * this bean receives them in its constructor. showMainWindow then loads the main FXML with Spring
 * beans as controllers, wires the mode buttons, the input preview and the drop area, and shows the
 * stage. The dialogs reach the stage, application and text bundle through the getters.
 */
package com.welleria.creator;

import com.welleria.creator.controller.view.MainScreenController;
import com.welleria.creator.utils.ApplicationMode;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import lombok.Getter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The start: the JavaFX application creates the Spring context on the FX thread, then this bean
 * opens the main window. It hands the stage, the application and the UI texts to the screens.
 */
@SpringBootApplication
public class MainStageInitializer {

    @Getter
    private final Application application;
    @Getter
    private final Stage stage;
    @Getter
    private final ResourceBundle uiBundle;
    private final ApplicationContext context;

    public MainStageInitializer(Application application, Stage stage, ApplicationContext context) {
        this.application = application;
        this.stage = stage;
        this.context = context;
        // The text bundle is chosen once, from the locale in the device settings at construction.
        // Changing the locale later does not reload it.
        this.uiBundle = ResourceBundle.getBundle("i18n/messages", DeviceInfo.getSettings().getLocale());
    }

    public static void main(String[] args) {
        Application.launch(App.class, args);
    }

    public void showMainWindow() throws IOException {
        ToolbarIcons.initialize();
        context.getBean(GenerationService.class).initialize();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/main.fxml"), uiBundle);
        // Every controller class named in the FXML is fetched from the Spring context. Controllers
        // are therefore beans with injected dependencies, not fresh instances built by FXMLLoader.
        loader.setControllerFactory(context::getBean);
        Parent root = loader.load();
        MainScreenController screen = loader.getController();
        // Each ApplicationMode needs a ButtonBase in main.fxml whose id is mode_ plus the mode's
        // name, for example mode_INPAINT. If one is missing, lookup returns null and the call
        // throws.
        for (ApplicationMode mode : ApplicationMode.values()) {
            ((ButtonBase) root.lookup("#mode_" + mode.name())).setOnAction(e -> screen.switchMode(mode));
        }
        GenerationService2 editor = context.getBean(GenerationService2.class);
        ImageView preview = (ImageView) root.lookup("#inputPreview");
        // Each new input image is converted into a new FX image for the preview. The null argument
        // makes toFXImage allocate a fresh WritableImage each time.
        editor.inputImageProperty().addListener((o, old, image) -> preview.setImage(SwingFXUtils.toFXImage(image, null)));
        DropTargetBinder.bindDropTarget(root.lookup("#inputDropArea"),
                file -> editor.openInputImage((File) file),
                () -> screen.showOpenDialogAt(DeviceInfo.getSettings().getLastInputImageDir()));
        stage.setTitle(uiBundle.getString("title.main"));
        stage.setScene(new Scene(root));
        stage.show();
    }

    public void closeWindows() {
        Platform.exit();
    }

    /**
     * The JavaFX side of the start.
     */
    public static class App extends Application {
        private ConfigurableApplicationContext context;

        @Override
        public void start(Stage primaryStage) throws Exception {
            context = new SpringApplicationBuilder(MainStageInitializer.class)
                    .initializers(c -> {
                        // These are registered before the context refreshes, so beans that need
                        // the Application or the Stage can receive them by type.
                        c.getBeanFactory().registerSingleton("application", this);
                        c.getBeanFactory().registerSingleton("primaryStage", primaryStage);
                    })
                    .run(getParameters().getRaw().toArray(new String[0]));
            context.getBean(MainStageInitializer.class).showMainWindow();
        }

        @Override
        public void stop() {
            // stop can run without a context when start failed before the builder returned.
            if (context != null) {
                context.close();
            }
        }
    }
}

/*
 * Pages through seven tutorial images in a dialog, with currentPage as the shared index into
 * tutorialImages. nextPressed advances and closes the dialog once it moves past the last image.
 * previousPressed steps back and disables the previous button on the first page.
 */
package com.welleria.creator;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class WelcomeDialogController extends BaseDialogController {


    private int currentPage = 0;
    @FXML Button previousButton;
    @FXML Button nextButton;
    @FXML
    ImageView tutorialImageView;

    Image[] tutorialImages;


    public WelcomeDialogController(@Value("classpath:/view/welcome-dialog.fxml") Resource resource,
                                   ApplicationContext applicationContext, MainStageInitializer mainStageInitializer) {
        super(resource, applicationContext, mainStageInitializer, mainStageInitializer.getUiBundle().getString("title.welcome"));
    }

    @FXML
    private void initialize() {
        tutorialImages = new Image[7];

        // Image loads a path that has no URL scheme from the classpath.
        tutorialImages[0] = new Image("welcome/welcome_01.png");
        tutorialImages[1] = new Image("welcome/welcome_02.png");
        tutorialImages[2] = new Image("welcome/welcome_03.png");
        tutorialImages[3] = new Image("welcome/welcome_04.png");
        tutorialImages[4] = new Image("welcome/welcome_05.png");
        tutorialImages[5] = new Image("welcome/welcome_06.png");
        tutorialImages[6] = new Image("welcome/welcome_07.png");
    }

    @FXML
    private void nextPressed() {
        currentPage++;
        previousButton.setDisable(false);
        // From page 6, next makes currentPage 7, equal to the array length, so the dialog closes
        // instead of indexing past the end.
        if (currentPage >= tutorialImages.length) {
            close();
        } else {
            showCurrentImage();
        }
    }

    @FXML
    private void previousPressed() {
        currentPage--;
        nextButton.setDisable(false);
        // Going back to page 0 disables previous, so the index cannot go negative.
        if (currentPage == 0) {
            previousButton.setDisable(true);
        }
        showCurrentImage();
    }

    @FXML
    private void skipPressed() {
        close();
    }

    private void showCurrentImage() {
        tutorialImageView.setImage(tutorialImages[currentPage]);
    }
}

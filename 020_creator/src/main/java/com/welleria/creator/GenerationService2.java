/*
 * Holds the user's generation inputs and turns them into parameters for a run. JavaFX properties
 * for prompt, negative prompt and strength are bound both ways to UI controls, while resolution,
 * steps, seed, model and text strength come from the TokenStore returned by
 * AppSettings.getSettings(). Input and mask images are loaded from files, kept scaled to a square
 * of the current resolution, and scaled again when the resolution changes. prepareSettings picks
 * the base seed and fills a shared GenerationParams. createRequest then copies the same state into
 * a GenerationRequest, so prepareSettings must run first for the seed to be set.
 */
package com.welleria.creator;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.imageio.ImageIO;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.stereotype.Component;

@Component
public class GenerationService2 implements GenerationInputState
{

    private final static Logger logger = LoggerFactory.getLogger( GenerationService2.class );

    private final GenerationParams settings;

    /**
     * Percent-like strength that starts at 50; prepareSettings and createRequest divide it by 100,
     * so 50 becomes an image strength of 0.5.
     */
    @Getter
    @Setter
    public FloatProperty strength = new SimpleFloatProperty( 50f );
    public final StringProperty prompt = new SimpleStringProperty();
    public final StringProperty negativePrompt = new SimpleStringProperty();
    /**
     * Raw list whose entries must be StylePreset objects; getPromptWithStyles casts each one, and
     * any other type fails with ClassCastException.
     */
    @Getter
    private final ObservableList styles = FXCollections.observableArrayList();
    /**
     * Copy of the input scaled to the current resolution. The unscaled original lives in
     * inputImageWrapper, so rescaleImages can scale from it again without adding loss.
     */
    @Getter
    private BufferedImage scaledInputImage;
    private final ReadOnlyObjectWrapper<BufferedImage> inputImageWrapper = new ReadOnlyObjectWrapper<>();

    public BufferedImage getInputImage()
    {
        return inputImageWrapper.get();
    }

    public ReadOnlyObjectProperty<BufferedImage> inputImageProperty()
    {
        return inputImageWrapper.getReadOnlyProperty();
    }

    /**
     * Only the scaled mask is kept, with no unscaled copy, so a resolution change either rescales
     * this image or rereads maskFile, as useCachedMask decides.
     */
    @Getter
    private BufferedImage scaledMaskImage;
    private final TokenStore appSettings;
    @Setter
    private boolean useCachedMask = false;
    /**
     * Base seed chosen by the last prepareSettings call, 0 until then; each image adds its index
     * to it.
     */
    @Getter
    long seed;
    private File inputFile;
    private File maskFile;
    @Setter
    private Runnable maskListener;
    @Getter
    private GenerationRequest request;
    private final Random random = new Random();
    private final ObjectFactory<AlertBuilder> alertFactory;

    public GenerationService2( ObjectFactory<AlertBuilder> alertFactory )
    {
        this.alertFactory = alertFactory;
        this.settings = new GenerationParams();
        this.appSettings = AppSettings.getSettings();
    }

    /**
     * Fills and returns the one shared GenerationParams instance, so a caller holding an earlier
     * result sees it change. With seed 1000, random seed off and startIndex 3, the params get seed
     * 1003; strength 50 gives image strength 0.5, and text strength 35 gives guidance scale 3.5.
     */
    public GenerationParams prepareSettings( int startIndex )
    {

        this.seed = appSettings.getSeed();
        // A stored seed of -1 means no fixed seed, so it is handled like the random-seed option.
        if ( ( appSettings.isRandomSeed() ) || this.seed == -1 )
        {
            // nextLong(bound) yields a value in [0, Long.MAX_VALUE), so the new seed is never
            // negative.
            this.seed = Math.abs( random.nextLong( Long.MAX_VALUE ) );
        }

        this.settings.setSeed( offsetSeed( this.seed, startIndex ) );
        this.settings.setBatchSize( appSettings.getBatchSize() );
        this.settings.setHeight( appSettings.getResolution() );
        this.settings.setWidth( appSettings.getResolution() );
        this.settings.setSteps( appSettings.getSteps() );
        this.settings.setImageStrength( strength.get() / 100 );
        this.settings.setGuidanceScale( appSettings.getTextStrength() / 10f );
        this.settings.setModel( appSettings.getModel() );

        return this.settings;
    }

    /**
     * Plain addition, so consecutive indices give consecutive seeds, and a seed near
     * Long.MAX_VALUE wraps to a negative value.
     */
    private long offsetSeed( long seed, int offset )
    {
        return seed + offset;
    }

    public int getResolution()
    {
        return appSettings.getResolution();
    }

    /**
     * Reads this.seed without choosing one, so prepareSettings must run first. Unlike
     * getPromptWithStyles, it passes the raw prompts with no styles and no accent stripping.
     */
    public void createRequest( int index )
    {
        this.request = new GenerationRequest(
            offsetSeed( this.seed, index ),
            strength.get() / 100,
            appSettings.getTextStrength() / 10f,
            prompt.get(),
            negativePrompt.get(),
            scaledInputImage,
            scaledMaskImage,
            appSettings.getSteps(),
            appSettings.getModel() );
    }

    public int getNumImages()
    {
        return appSettings.getNumImages();
    }

    public int getSteps()
    {
        return appSettings.getSteps();
    }

    public int getBatchSize()
    {
        return appSettings.getBatchSize();
    }

    /**
     * Strips accents, treating a null prompt as empty, then appends each selected style's prompt
     * after a comma in list order. Prompt "cat" with styles whose prompts are "oil" and "dark"
     * gives "cat,oil,dark". With an empty prompt and one style, the result starts with a comma.
     */
    public String getPromptWithStyles()
    {
        String prompt_CompVis = StringUtils.stripAccents( StringUtils.defaultString( this.prompt.get() ) );
        StringBuilder promptBuilder = new StringBuilder( prompt_CompVis );

        if ( !styles.isEmpty() )
        {
            for ( Object style : styles )
            {
                StylePreset stylePreset = (StylePreset) style;
                String stylePrompt = stylePreset.getPrompt();
                promptBuilder.append( "," ).append( stylePrompt );
            }
        }
        prompt_CompVis = promptBuilder.toString();
        logger.info( "Prompt: {}", prompt_CompVis );
        return prompt_CompVis;
    }

    public String getNegativePrompt()
    {
        // Unlike getPromptWithStyles, a null negative prompt stays null, because stripAccents
        // returns null for null, and no style text is added.
        String negativePrompt_CompVis = StringUtils.stripAccents( this.negativePrompt.get() );
        logger.info( "Negative Prompt: {}", negativePrompt_CompVis );
        return negativePrompt_CompVis;
    }

    public String getUserPrompt()
    {
        // Accent-stripped prompt without style text; a null prompt stays null.
        String userPrompt = StringUtils.stripAccents( this.prompt.get() );
        logger.info( "User Prompt (without styles): {}", userPrompt );
        return userPrompt;
    }

    public String getUserNegativePrompt()
    {
        String userNegativePrompt = StringUtils.stripAccents( this.negativePrompt.get() );
        logger.info( "User Negative Prompt (without styles): {}", userNegativePrompt );
        return userNegativePrompt;
    }

    public String getModel()
    {
        return appSettings.getModel();
    }

    /**
     * The scaled copy is stored before the wrapper is set, so listeners of inputImageProperty
     * already see the new scaled image when they are notified.
     */
    public void setInputImage( BufferedImage inputImage )
    {
        this.scaledInputImage = scaleToSquare( inputImage, this.getResolution() );
        inputImageWrapper.set( inputImage );
    }

    public void setMaskImage( BufferedImage maskImage )
    {
        // The listener runs after the scaled mask is stored, so it reads the new image.
        this.scaledMaskImage = scaleToSquare( maskImage, this.getResolution() );
        if ( maskListener != null )
        {
            this.maskListener.run();
        }
    }

    /**
     * Scales to cover the square: the larger of the two ratios is used, so the shorter side fills
     * the target and the longer side is centred and cropped. A 1024x512 image at target 512 gives
     * ratios 0.5 and 1.0, so it is drawn at 1024x512 with x = -256 and y = 0, which keeps its
     * middle 512 columns. A null image throws NullPointerException.
     */
    private BufferedImage scaleToSquare( BufferedImage inputImage, int targetSize )
    {

        // An image that already has the target size and type is returned as is, not copied, so the
        // scaled field and the original are then the same object.
        if ( inputImage.getWidth() == targetSize && inputImage.getHeight() == targetSize && inputImage.getType() == BufferedImage.TYPE_3BYTE_BGR )
        {
            return inputImage;
        }

        BufferedImage outputImage = new BufferedImage(
            targetSize,
            targetSize,
            BufferedImage.TYPE_3BYTE_BGR );

        // Scales the input image to the output image
        Graphics2D g2d = outputImage.createGraphics();

        int currentWidth = inputImage.getWidth();
        int currentHeight = inputImage.getHeight();

        float resizeFactor = Math.max( (float) targetSize / currentWidth, (float) targetSize / currentHeight );

        int resizedWidth = (int) ( currentWidth * resizeFactor );
        int resizedHeight = (int) ( currentHeight * resizeFactor );

        int x = ( targetSize - resizedWidth ) / 2;
        int y = ( targetSize - resizedHeight ) / 2;

        RenderingHints rh = new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
        g2d.setRenderingHints( rh );

        g2d.drawImage( inputImage, x, y, resizedWidth, resizedHeight, null );
        g2d.dispose();

        return outputImage;
    }

    /**
     * maskFile is recorded before the read, so after a failure it names the failed file and a
     * later rescaleImages tries that file again. Success clears useCachedMask, so a later rescale
     * rereads the file. Errors show an alert and are logged, not thrown.
     */
    public void openMaskImage( File file )
    {
        if ( file == null )
        {
            return;
        }
        logger.info( "Opening mask image: {}", file.getAbsolutePath() );
        this.maskFile = file;
        try
        {
            BufferedImage maskImage = ImageIO.read( file );
            // ImageIO.read returns null when no reader accepts the file; turning that into an
            // IOException sends it through the same alert.
            if ( maskImage == null )
            {
                throw new IOException( "Unsupported image format" ); //$NON-NLS-1$
            }
            setMaskImage( maskImage );
            setUseCachedMask( false );
        }
        catch ( IOException e )
        {
            this.alertFactory.getObject().withKey( "error.openMaskImage" ).show();
            logger.error( "Could not open Mask Image!", e );
        }
    }

    /**
     * Returns true only when the image was read and set. inputFile changes only on success, and a
     * failure shows an alert and returns false.
     */
    public boolean openInputImage( File file )
    {
        if ( file == null )
        {
            return false;
        }
        logger.info( "opening Image: {}", file.getAbsolutePath() );
        try
        {
            BufferedImage image = ImageIO.read( file );
            if ( image == null )
            {
                throw new IOException( "Unsupported image format" ); //$NON-NLS-1$
            }
            this.setInputImage( image );
            this.inputFile = file;
            return true;
        }
        catch ( IOException e )
        {
            this.alertFactory.getObject().withKey( "error.openInputImage" ).show();
            logger.error( "Could not open Input Image!", e );
            return false;
        }
    }

    /**
     * Live binding that is true while the prompt has text; JavaFX treats a null string as empty
     * here.
     */
    public BooleanBinding promptNotEmpty()
    {
        return prompt.isEmpty().not();
    }

    /**
     * Call after the resolution changes. Only the width is compared because both scaled images are
     * square. The mask is rescaled from its scaled copy when useCachedMask is set, or else reread
     * from maskFile, which also notifies maskListener; the input is always rescaled from the
     * unscaled original.
     */
    public void rescaleImages()
    {
        if ( this.scaledMaskImage != null && this.scaledMaskImage.getWidth() != this.getResolution() )
        {
            if ( useCachedMask )
            {
                setMaskImage( scaledMaskImage );
            }
            else
            {
                openMaskImage( maskFile );
            }
        }
        if ( this.scaledInputImage != null && this.scaledInputImage.getWidth() != this.getResolution() )
        {
            this.scaledInputImage = scaleToSquare( inputImageWrapper.get(), this.getResolution() );
        }
    }

    public void bindPrompt( StringProperty textProperty )
    {
        prompt.bindBidirectional( textProperty );
    }

    public void bindNegativePrompt( StringProperty textProperty )
    {
        negativePrompt.bindBidirectional( textProperty );
    }

    /**
     * Binds the float strength to a double property, such as a slider value, and JavaFX keeps the
     * two in step in both directions.
     */
    public void bindStrength( DoubleProperty valueProperty )
    {
        strength.bindBidirectional( valueProperty );
    }
}

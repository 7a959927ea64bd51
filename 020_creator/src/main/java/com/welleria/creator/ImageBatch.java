/*
 * Groups the ResultImages of one batch, one per image, each pointing back to this batch and to the
 * generator. The public constructor runs every initial image through the processor and marks the
 * results as retained with no dimensions. create builds a single unretained 1024x1024 placeholder
 * that is passed through unchanged. processPending later swaps in generated images for results
 * that are not cleared.
 */
package com.welleria.creator;

import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageBatch
{

    private final static Logger logger = LoggerFactory.getLogger( ImageBatch.class );
    private static final int DEFAULT_SIZE = 1024;

    public final int batchIndex;
    public final ResultImage[] results;

    public ImageBatch( int batchIndex, GenerationService2 generator, BufferedImage[] initialImages, Processor<BufferedImage> processor )
    {
        this( batchIndex, generator, initialImages, processor, true, 0, 0 );
    }

    private ImageBatch( int batchIndex, GenerationService2 generator, BufferedImage[] initialImages, Processor<BufferedImage> processor, boolean retainImages, int width, int height )
    {
        this.batchIndex = batchIndex;
        results = new ResultImage[initialImages.length];
        logger.debug( "creating batch with {} images.", initialImages.length );
        for ( int i = 0; i < initialImages.length; i++ )
        {
            BufferedImage intialImage = processor.process( initialImages[i] );
            results[i] = new ResultImage( intialImage, i, this, generator, retainImages, width, height );
        }
    }

    public static ImageBatch create( int batchIndex, GenerationService2 generator, BufferedImage placeholderImage )
    {
        return new ImageBatch( batchIndex, generator, new BufferedImage[] { placeholderImage }, img -> img, false, DEFAULT_SIZE, DEFAULT_SIZE );
    }

    /**
     * dreamImages is matched to results by index. More images than results throws
     * ArrayIndexOutOfBoundsException, and fewer leaves the later results unchanged.
     */
    public void processPending( BufferedImage[] dreamImages, Processor<BufferedImage> processor )
    {
        for ( int i = 0; i < dreamImages.length; i++ )
        {
            if ( !results[i].isCleared() )
            {
                results[i].setImage( processor.process( dreamImages[i] ) );
            }
        }
    }
}

/*
 * One image slot in an ImageBatch, knowing its index, its batch and its generator. The image can
 * be replaced until clearImage marks the slot cleared; after that, ImageBatch.processPending no
 * longer fills it.
 */
package com.welleria.creator;

import java.awt.image.BufferedImage;

import lombok.Getter;
import lombok.Setter;

public class ResultImage
{

    public final GenerationService2 generator;
    public final int index;
    public final ImageBatch batch;
    /**
     * nanoTime values mean something only relative to each other within one JVM, for example for
     * ordering or elapsed time.
     */
    public final long creationNanos = System.nanoTime();

    @Getter
    @Setter
    private BufferedImage image;
    @Getter
    private boolean cleared = false;
    private final boolean retained;
    private final int width;
    private final int height;

    public ResultImage( BufferedImage image, int i, ImageBatch batch, GenerationService2 generator )
    {
        this( image, i, batch, generator, true, 0, 0 );
    }

    ResultImage( BufferedImage image, int i, ImageBatch batch, GenerationService2 generator, boolean isRetained, int width, int height )
    {
        this.image = image;
        this.index = i;
        this.batch = batch;
        this.generator = generator;
        this.retained = isRetained;
        this.width = width;
        this.height = height;
    }

    public boolean isRetained()
    {
        return retained;
    }

    /**
     * Width and height of 0, which the public constructor sets, mean no fixed size.
     */
    public boolean hasDimensions()
    {
        return width > 0 && height > 0;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void clearImage()
    {
        this.cleared = true;
        this.image = null;
    }

    @Override
    public String toString()
    {
        return "ResultImage " + index + " of Batch " + batch.batchIndex;
    }
}

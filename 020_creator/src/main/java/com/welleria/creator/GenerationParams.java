/*
 * Mutable holder for one run's generation settings, starting from fixed defaults plus a random
 * seed. Every setter returns this so calls chain, as in new
 * GenerationParams().setWidth(768).setHeight(768). No setter checks its range, so any value is
 * stored as given.
 */
package com.welleria.creator;

import java.util.Random;

public class GenerationParams
{

    private static final Random RANDOM = new Random();
    private String model = "Default";
    private int batchSize = 1;
    private float guidanceScale = 7.5f;
    private float noiseScale = 1.0f;
    private float imageStrength = 0.5f;
    private int width = 512;
    private int height = 512;
    private int steps = 10;
    /**
     * Each instance draws its default seed from the shared static Random, so two new instances
     * almost surely differ; setSeed replaces it.
     */
    private long seed = RANDOM.nextLong();

    public int getBatchSize()
    {
        return this.batchSize;
    }

    public GenerationParams setBatchSize( int batchSize )
    {
        this.batchSize = batchSize;
        return this;
    }

    public float getGuidanceScale()
    {
        return this.guidanceScale;
    }

    public GenerationParams setGuidanceScale( float guidanceScale )
    {
        this.guidanceScale = guidanceScale;
        return this;
    }

    public int getWidth()
    {
        return this.width;
    }

    public GenerationParams setWidth( int width )
    {
        this.width = width;
        return this;
    }

    public int getHeight()
    {
        return this.height;
    }

    public GenerationParams setHeight( int height )
    {
        this.height = height;
        return this;
    }

    public int getSteps()
    {
        return this.steps;
    }

    public GenerationParams setSteps( int steps )
    {
        this.steps = steps;
        return this;
    }

    public long getSeed()
    {
        return this.seed;
    }

    public GenerationParams setSeed( long seed )
    {
        this.seed = seed;
        return this;
    }

    public float getImageStrength()
    {
        return imageStrength;
    }

    public GenerationParams setImageStrength( float imageStrength )
    {
        this.imageStrength = imageStrength;
        return this;
    }

    public float getNoiseScale()
    {
        return noiseScale;
    }

    public GenerationParams setNoiseScale( float noiseScale )
    {
        this.noiseScale = noiseScale;
        return this;
    }

    public GenerationParams setModel( String model )
    {
        this.model = model;
        return this;
    }

    public String getModel()
    {
        return model;
    }

}

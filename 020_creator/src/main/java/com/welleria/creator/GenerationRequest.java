/*
 * Immutable snapshot of one generation job: seed, both strengths, prompts, input and mask images,
 * step count and model are fixed by the constructor. Only seed, imageStrength and guidanceScale
 * are public, and no field can change after construction.
 */
package com.welleria.creator;

import java.awt.image.BufferedImage;

public class GenerationRequest
{
    public final long seed;
    public final float imageStrength;
    public final float guidanceScale;
    private final String prompt;
    private final String negativePrompt;
    private final BufferedImage inputImage;
    private final BufferedImage maskImage;
    private final int steps;
    private final String model;

    public GenerationRequest( long seed, float imageStrength, float guidanceScale, String prompt, String negativePrompt, BufferedImage inputImage, BufferedImage maskImage, int steps,
        String model )
    {
        this.seed = seed;
        this.imageStrength = imageStrength;
        this.guidanceScale = guidanceScale;
        this.prompt = prompt;
        this.negativePrompt = negativePrompt;
        this.inputImage = inputImage;
        this.maskImage = maskImage;
        this.steps = steps;
        this.model = model;
    }

}

package com.welleria.creator;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class ImageUtils {
    /**
     * Helper class for image processing.
     */
    private ImageUtils() {
    }

    /**
     * Returns a new 1x1 ARGB image whose single pixel is 0, so its alpha is zero.
     */
    public static BufferedImage createBlankImage() {
        // Create a BufferedImage with a single pixel
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // Set the pixel to fully transparent
        image.setRGB(0, 0, 0);
        return image;
    }

    /**
     * Swaps the red and blue channels of a BufferedImage of type TYPE_3BYTE_BGR.
     * @param input the input BufferedImage of type TYPE_3BYTE_BGR
     * @return a new BufferedImage with the red and blue channels swapped
     * @throws IllegalArgumentException if the input image is not of type TYPE_3BYTE_BGR
     */
    public static BufferedImage swapRedBlue(BufferedImage input) {
        if (input.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            throw new IllegalArgumentException("Input image must be of type TYPE_3BYTE_BGR.");
        }

        int width = input.getWidth();
        int height = input.getHeight();
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

        byte[] inputPixels = ((DataBufferByte) input.getRaster().getDataBuffer()).getData();
        byte[] outputPixels = ((DataBufferByte) output.getRaster().getDataBuffer()).getData();

        // The output array holds width * height * 3 bytes, e.g. 12 for a 2x2 image, and each step
        // of 3 covers one pixel.
        for (int i = 0; i < inputPixels.length; i += 3) {
            // Swap red and blue channels
            // BGR
            // 0, 1, 2 - B, G, R
            outputPixels[i] = inputPixels[i + 2];     // Blue
            // Green keeps its position; only bytes 0 and 2 of each triple trade places.
            outputPixels[i + 1] = inputPixels[i + 1]; // Green
            outputPixels[i + 2] = inputPixels[i];     // Red
        }

        // The input is not modified; the swapped pixels are in a new image.
        return output;
    }
}

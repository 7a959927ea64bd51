package com.welleria.creator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Base64;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

/**
 * Loads generated images from remote URLs or inline data URLs.
 */
@Component
public class ImageLoader {
    /**
     * Resolves a generated image reference into a decoded image.
     *
     * @param imageReference URL or base64 data URL returned by the service
     * @return decoded image
     */
    @SneakyThrows
    public BufferedImage loadImage(String imageReference) {
        // Null or blank input fails with IOException, which SneakyThrows lets escape unchecked.
        if (imageReference == null || imageReference.isBlank()) {
            throw new IOException("Generated image reference is empty.");
        }

        String trimmed = imageReference.trim();
        // References starting with "data:" are decoded inline. Anything else is fetched as a URL,
        // so a relative path fails in toURL with IllegalArgumentException.
        BufferedImage image = trimmed.startsWith("data:")
                ? decodeDataUrl(trimmed)
                : ImageIO.read(URI.create(trimmed).toURL());

        // ImageIO.read returns null when no registered reader recognizes the bytes.
        if (image == null) {
            throw new IOException("Generated image reference did not contain a supported image.");
        }

        return image;
    }

    @SneakyThrows
    private BufferedImage decodeDataUrl(String dataUrl) {
        int commaIndex = dataUrl.indexOf(',');
        if (commaIndex < 0) {
            throw new IOException("Generated image data URL is missing base64 content.");
        }

        // The header check ignores case and looks only for the ;base64 marker, not the media type.
        String header = dataUrl.substring(0, commaIndex).toLowerCase();
        if (!header.contains(";base64")) {
            throw new IOException("Generated image data URL is not base64 encoded.");
        }

        // This is the basic decoder: whitespace or line breaks in the payload throw
        // IllegalArgumentException.
        byte[] imageBytes = Base64.getDecoder().decode(dataUrl.substring(commaIndex + 1));
        return ImageIO.read(new ByteArrayInputStream(imageBytes));
    }
}

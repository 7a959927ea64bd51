/*
 * Creates a four-digit captcha. The code is stored in Redis under a fresh token for ten minutes,
 * then drawn into a PNG that is returned as a data URI together with that token. The Redis write
 * comes before any drawing, so the key exists even if PNG encoding then throws IOException.
 */
package com.mirario.romaapi.service;

import com.mirario.romaapi.utils.CommonUtil;
import com.mirario.romaapi.utils.CustomResponse;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 验证码: the code is kept in Redis under the returned captchaToken, which login reads.
 */
@Service
public class CaptchaService {

    /**
     * This is 600 seconds; after it Redis drops the key, and the code can no longer be read by its
     * token.
     */
    private static final long TIMEOUT_SECONDS = 60 * 10;

    private final SecureRandom random = new SecureRandom();

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    CommonUtil commonUtil;

    public Map<String, Object> captchaCreator() throws IOException {
        // nextInt(10000) gives 0 to 9999, and %04d pads with zeros, so 42 becomes "0042" and the
        // code always has four digits.
        String code = String.format("%04d", random.nextInt(10000));
        String captchaToken = commonUtil.getUUID();
        // The token itself is the Redis key, with no prefix, unlike the JWT_SIGN_ keys of the
        // login tokens.
        stringRedisTemplate.opsForValue().set(captchaToken, code, TIMEOUT_SECONDS, TimeUnit.SECONDS);

        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        // Six noise lines are drawn, each colour channel below 200, so the lines stay visibly
        // darker than the white background.
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.setColor(Color.DARK_GRAY);
        // A baseline at y=30 in the 40-pixel-high image leaves room above it for the 26-point
        // glyphs.
        g.drawString(code, 16, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);

        Map<String, Object> data = new HashMap<>();
        data.put("captchaToken", captchaToken);
        data.put("captchaImg", "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray()));
        return CustomResponse.formatResponse(data);
    }
}

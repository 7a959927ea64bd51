/*
 * Stand-in for the local AI engine process of 020_creator, which cannot be had. It takes the
 * generation parameters as --name value pairs, prints "step/total - x.xxs/it" progress lines and
 * writes image_0.png ... image_<batch-1>.png into --out, each made from prompt, seed and index.
 */
package local.stubs.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Reads each pair of arguments as a name, with its leading dashes removed, and a value, then
 * sleeps 150 ms per step while printing progress. Each image is painted from a Random seeded with
 * seed plus its index, so the same seed repeats the colours and positions.
 */
public class RenderEngine {
    public static void main(String[] args) throws IOException, InterruptedException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        int steps = Integer.parseInt(options.getOrDefault("steps", "3"));
        int batch = Integer.parseInt(options.getOrDefault("batch", "1"));
        int width = Integer.parseInt(options.getOrDefault("width", "512"));
        int height = Integer.parseInt(options.getOrDefault("height", "512"));
        long seed = Long.parseLong(options.getOrDefault("seed", "0"));
        String prompt = options.getOrDefault("prompt", "");
        BufferedImage input = options.containsKey("input") ? ImageIO.read(new File(options.get("input"))) : null;
        for (int step = 1; step <= steps; step++) {
            Thread.sleep(150);
            System.out.printf("%d/%d - %.2fs/it%n", step, steps, 0.15);
            System.out.flush();
        }
        for (int i = 0; i < batch; i++) {
            Random random = new Random(seed + i);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillRect(0, 0, width, height);
            if (input != null) {
                g.drawImage(input, 0, 0, width, height, null);
            }
            for (int k = 0; k < 12; k++) {
                g.setColor(new Color(random.nextInt(0xffffff)));
                g.fillOval(random.nextInt(width), random.nextInt(height), width / 4, height / 4);
            }
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, width / 24)));
            g.drawString(prompt.length() > 40 ? prompt.substring(0, 40) : prompt, 16, height - 24);
            g.drawString("seed " + (seed + i), 16, 40);
            g.dispose();
            ImageIO.write(image, "png", new File(options.get("out"), "image_" + i + ".png"));
        }
    }
}

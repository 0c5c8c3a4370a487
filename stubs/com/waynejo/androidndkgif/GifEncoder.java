// Stand-in for androidndkgif's native GIF encoder: it writes a real looping animated GIF by
// handing each frame's pixels and delay to com.madgag:animated-gif-lib. That library quantises
// without dithering, so setDither is accepted and has no effect.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class GifEncoder {
    public enum EncodingType {
        ENCODING_TYPE_FAST
    }

    private AnimatedGifEncoder encoder;
    private int width, height;

    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        encoder = new AnimatedGifEncoder();
        encoder.start(new FileOutputStream(path));
        encoder.setRepeat(0);
        encoder.setSize(width, height);
        // the fast type samples fewer pixels when it builds each palette
        encoder.setQuality(20);
    }

    public void setDither(boolean dither) {
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        encoder.setDelay(delayMs);
        return encoder.addFrame(image);
    }

    public void close() {
        encoder.finish();
    }
}

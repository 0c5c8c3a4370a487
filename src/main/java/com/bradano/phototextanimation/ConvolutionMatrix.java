/*
 * Applies a 3x3 convolution kernel to a Bitmap. A ConvolutionMatrix holds the kernel weights plus
 * Factor and Offset; callers fill it with setAll or applyConfig, then pass it to
 * computeConvolution3x3, which writes into a new bitmap and leaves the source unchanged. Each
 * output channel is the weighted sum of the 3x3 neighbourhood, divided by Factor, plus Offset, and
 * clamped to 0..255, while alpha is copied from the centre pixel.
 */
package com.bradano.phototextanimation;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix
{
    /**
     * Indexed by column offset, then row offset: Matrix[i][j] weights the source pixel at (x+i,
     * y+j).
     */
    public double[][] Matrix;
    public double Factor = 1;
    /**
     * Offset defaults to 1, so an identity kernel with Factor 1 turns a channel value of 100 into
     * (int)(100/1 + 1) = 101.
     */
    public double Offset = 1;
    public static final int SIZE = 3;
    
    public ConvolutionMatrix(int size)
    {
        Matrix = new double[size][size];
    }
    
    /**
     * Both this method and applyConfig fill only the 3x3 block given by SIZE; applyConfig needs a
     * config of at least 3 by 3, or it throws ArrayIndexOutOfBoundsException.
     */
    public void setAll(double value)
    {
        for (int x = 0; x < SIZE; ++x)
        {
            for (int y = 0; y < SIZE; ++y)
            {
                Matrix[x][y] = value;
            }
        }
    }

    public void applyConfig(double[][] config)
    {
        for(int x = 0; x < SIZE; ++x)
        {
            for(int y = 0; y < SIZE; ++y)
            {
                Matrix[x][y] = config[x][y];
            }
        }
    }
    public static Bitmap computeConvolution3x3(Bitmap bmp,  ConvolutionMatrix matrix)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The result uses the source's pixel config and starts blank; only interior pixels are
        // written below.
        Bitmap result = Bitmap.createBitmap(width, height, bmp.getConfig());

        int A, R, G, B;
        int sumR, sumG, sumB;
        int[][] pixels = new int[SIZE][SIZE];

        // Both loops stop two short of the edge because the window spans x..x+2 and y..y+2, and
        // each result is written at the window centre (x+1, y+1). The outer one-pixel border of
        // the result is never set, and a 3x3 bitmap gets only its centre pixel computed.
        for(int y = 0; y < height - 2; ++y)
        {
            for(int x = 0; x < width - 2; ++x)
            {

                // get pixel matrix
                for(int i = 0; i < SIZE; ++i)
                {
                    for(int j = 0; j < SIZE; ++j)
                    {
                        pixels[i][j] = bmp.getPixel(x + i, y + j);
                    }
                }

                // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for(int i = 0; i < SIZE; ++i)
                {
                    for(int j = 0; j < SIZE; ++j)
                    {
                        // The compound += converts the double product back to int, so the running
                        // sum is truncated after each term.
                        sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int)(sumR / matrix.Factor + matrix.Offset);
                // Example: a sum of 600 with Factor 2 and Offset 1 gives 301, which is clamped to
                // 255; a negative sum clamps to 0.
                if(R < 0)
                {
                    R = 0;
                }
                else if(R > 255)
                {
                    R = 255;
                }

                // get final Green
                G = (int)(sumG / matrix.Factor + matrix.Offset);
                if(G < 0)
                {
                    G = 0;
                }
                else if(G > 255)
                {
                    G = 255;
                }

                // get final Blue
                B = (int)(sumB / matrix.Factor + matrix.Offset);
                if(B < 0)
                {
                    B = 0;
                }
                else if(B > 255)
                {
                    B = 255;
                }

                // apply new pixel
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        // final image
        return result;
    }
}

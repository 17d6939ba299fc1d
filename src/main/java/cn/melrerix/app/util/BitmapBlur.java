/*
 * Blurs a bitmap in two separable passes with a linearly weighted window of radius pixels on each
 * side. The row pass stores averaged red, green and blue in separate int arrays. The column pass
 * reads those arrays and writes the final colours back into the pixel array, keeping each pixel's
 * alpha. A circular colorStack of 2·radius+1 entries holds the window's colours, and running
 * totals for its leading and trailing halves let each step update the weighted sum without
 * re-summing the window. Edge pixels are repeated to fill the window past the borders.
 */
package cn.melrerix.app.util;

import android.graphics.Bitmap;

/**
 * 位图处理
 */

public class BitmapBlur {

    // 堆栈模糊：先按行、再按列做加权滑动平均
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap){
        // With canReuseInBitmap true, the given bitmap is blurred in place and returned, so it
        // must be mutable for setPixels; otherwise a mutable copy is blurred. The copy is made
        // before the radius check.
        Bitmap newBitmap = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        // A radius below 1 yields null rather than the input bitmap.
        if(radius < 1){return  null;}
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        int []pixels = new int[width*height];
        newBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int widthIndex = width - 1;
        int heightIndex = height - 1;
        int pixelCount = width*height;
        int divisor = radius + radius +1;
        int []red = new int[pixelCount];
        int []green = new int[pixelCount];
        int []blue = new int[pixelCount];
        int [] indexs = new int[Math.max(width, height)];

        // The weights radius+1-|i| for i from -radius to radius add up to (radius+1)². With radius
        // 2 they are 1,2,3,2,1, summing to 9, and ((5+1)>>1)² is also 9. For radius 30 the divisor
        // is 961.
        int divisorTemp = (divisor + 1) >> 1;
        divisorTemp *= divisorTemp;

        // Lookup table that turns a weighted channel sum into its average by integer division. The
        // largest sum, 255·divisorTemp, is below the table length 256·divisorTemp, so every index
        // stays in range.
        int [] colorDividend = new int[divisorTemp*256];
        for(int i = 0; i < colorDividend.length; i++){
            colorDividend[i] = (i / divisorTemp);
        }

        int [][] colorStack = new int[divisor][3];

        int []sortPixArray;
        int stackPointer;
        int stackStart;
        int []sir;
        int pixelIndex;
        int rbs;
        int routSum;
        int goutSum;
        int boutSum;
        int rinSum;
        int ginSum;
        int binSum;
        // yi walks the channel arrays one pixel at a time; yw holds the pixel index where the
        // current row starts.
        int yi = 0;
        int yw = 0;
        int radiusTemp = radius + 1;
        int sumR ;
        int sumG;
        int sumB;
        int pixel;

        for(int y = 0; y < height; y++){
            sumR = 0;
            sumG = 0;
            sumB = 0;
            routSum =  goutSum = boutSum = 0;
            rinSum = ginSum = binSum = 0;
            for(int i = -radius; i <= radius; i ++){
                // Here yi equals the row's start, and the offset is clamped to 0..width-1. So the
                // first pixel fills the radius+1 left slots, and a row narrower than the window
                // repeats its last pixel.
                pixel = pixels[yi + Math.min(widthIndex, Math.max(i, 0))];
                sortPixArray = colorStack[i + radius];
                sortPixArray[0] = (pixel & 0xff0000) >> 16;
                sortPixArray[1] = (pixel & 0xff00) >> 8;
                sortPixArray[2] = (pixel & 0xff);
                rbs = radiusTemp - Math.abs(i);
                sumR += sortPixArray[0]*rbs;
                sumG += sortPixArray[1]*rbs;
                sumB += sortPixArray[2]*rbs;
                // Pixels right of the centre form the incoming total, whose weights rise as the
                // window moves. The centre and the pixels left of it form the outgoing total,
                // whose weights fall.
                if(i > 0){
                    rinSum += sortPixArray[0];
                    ginSum += sortPixArray[1];
                    binSum += sortPixArray[2];
                }else{
                    routSum += sortPixArray[0];
                    goutSum += sortPixArray[1];
                    boutSum += sortPixArray[2];
                }
            }
            stackPointer = radius;
            for(int x = 0; x < width; x++){
                red[yi] = colorDividend[sumR];
                green[yi] = colorDividend[sumG];
                blue[yi] = colorDividend[sumB];
                // Shifting the window lowers every outgoing pixel's weight by one, so the outgoing
                // total is subtracted once.
                sumR -= routSum;
                sumG -= goutSum;
                sumB -= boutSum;
                // Adding divisor keeps the index non-negative. The slot holds the leftmost pixel,
                // which leaves the window, and it is overwritten with the incoming one.
                stackStart = stackPointer - radius + divisor;
                sir = colorStack[stackStart % divisor];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                // The incoming column depends only on x, so it is computed on the first row and
                // reused; with width 100, radius 30 and x 80 it is min(111, 99) = 99.
                if(y == 0){
                    indexs[x] = Math.min(x + radius + 1, widthIndex);
                }
                pixel = pixels[yw + indexs[x]];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0xff00) >> 8;
                sir[2] = pixel & 0xff;

                rinSum += sir[0];
                ginSum += sir[1];
                binSum += sir[2];

                // Once the new pixel has joined the incoming total, adding that total raises each
                // right-side pixel's weight by one.
                sumR += rinSum;
                sumG += ginSum;
                sumB += binSum;

                stackPointer = (stackPointer + 1);
                stackPointer %= divisor;
                // The new centre moves from the incoming half to the outgoing half, so both totals
                // stay matched to their sides.
                sir = colorStack[stackPointer % divisor];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];

                rinSum -= sir[0];
                ginSum -= sir[1];
                binSum -= sir[2];

                ++yi;

            }
            yw += width;
        }
        for(int x = 0; x < width; x++){
            rinSum = ginSum = binSum = 0;
            sumR = sumG = sumB = 0;
            routSum = goutSum = boutSum = 0;
            // yi starts radius rows above the top, and Math.max clamps those rows to row 0.
            yi = - radius*width;
            for(int i = -radius; i <= radius; i++){
                stackStart = x + Math.max(0, yi);
                sir = colorStack[i + radius];

                sir[0] = red[stackStart];
                sir[1] = green[stackStart];
                sir[2] = blue[stackStart];

                rbs = radiusTemp - Math.abs(i);

                sumR += red[stackStart] * rbs;
                sumG += green[stackStart]*rbs;
                sumB += blue[stackStart]*rbs;

                if(i > 0){
                    rinSum += sir[0];
                    ginSum += sir[1];
                    binSum += sir[2];
                }else{
                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];
                }
                // yi stops advancing at the last row, so a short image repeats its bottom row to
                // fill the window.
                if(i < heightIndex){
                    yi += width;
                }
            }
            stackPointer = radius;
            yw = x;
            for(int y = 0; y < height; y++){
                // Keeps the original alpha byte and shifts the three averaged channels into their
                // positions.
                pixels[yw] = (0xff000000 & pixels[yw]) | (colorDividend[sumR] << 16) | (colorDividend[sumG] << 8) | colorDividend[sumB];
                sumR -= routSum;
                sumG -= goutSum;
                sumB -= boutSum;

                stackStart = stackPointer - radius + divisor;
                sir = colorStack[stackStart % divisor];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                if(x == 0){

                    // indexs is reused from the row pass, which its length max(width, height)
                    // allows. Here it holds the start of the incoming row, clamped to the last
                    // row, and it is computed on the first column only.
                    indexs[y] = Math.min(y + radiusTemp, heightIndex) * width;

                }

                pixelIndex = x + indexs[y];

                sir[0] = red[pixelIndex];
                sir[1] = green[pixelIndex];
                sir[2] = blue[pixelIndex];

                rinSum += sir[0];
                ginSum += sir[1];
                binSum += sir[2];

                sumR += rinSum;
                sumG += ginSum;
                sumB += binSum;

                stackPointer = (stackPointer + 1);

                stackPointer %= divisor;

                sir = colorStack[stackPointer];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];

                rinSum -= sir[0];
                ginSum -= sir[1];
                binSum -= sir[2];

                yw += width;
            }

        }
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBitmap;
    }
}

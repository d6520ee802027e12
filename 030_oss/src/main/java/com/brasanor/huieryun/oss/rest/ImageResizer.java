/*
 * Scales an image file to a fixed width and height taken from a style string. It writes the result
 * in the format named by the source file's extension. The stream variant does the work, and the
 * file variant opens the target, delegates, and closes it.
 */
package com.brasanor.huieryun.oss.rest;

import com.brasanor.huieryun.oss.vo.ProcessStyleVo;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageResizer {

    /**
     * @param fileSource   原图片路径
     * @param processStyle 指定图片宽高，例如: w_128,h_128
     * @throws IOException
     */
    public static void resize(File fileSource, String processStyle, OutputStream outputStream) throws IOException {
        ProcessStyleVo processStyleVo = ProcessStyleVo.parse(processStyle);

        BufferedImage inputImage = ImageIO.read(fileSource);
        if (inputImage == null) {
            throw new IOException("Unsupported image: " + fileSource);
        }
        // A new BufferedImage cannot be created with TYPE_CUSTOM. Such images map to ARGB when
        // their colour model has alpha, and to RGB otherwise.
        int imageType = inputImage.getType() == BufferedImage.TYPE_CUSTOM
                ? (inputImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB)
                : inputImage.getType();

        BufferedImage outputImage = new BufferedImage(processStyleVo.getW(), processStyleVo.getH(), imageType);

        Graphics2D g2d = outputImage.createGraphics();

        // The whole source is stretched into the target rectangle and its aspect ratio is not
        // kept. For example, a 400x200 image with w_128,h_128 becomes 128x128.
        g2d.drawImage(inputImage, 0, 0, processStyleVo.getW(), processStyleVo.getH(), null);

        g2d.dispose();

        String formatName = getFileExt(fileSource);

        // If no ImageIO writer exists for the format, write returns false and nothing is written.
        // That result is not checked here.
        ImageIO.write(outputImage, formatName, outputStream);
    }

    /**
     * @param fileSource   原图片路径
     * @param fileTarget   目标文件
     * @param processStyle 指定图片宽高，例如: w_128,h_128
     * @throws IOException
     */
    public static void resize(File fileSource, String processStyle, File fileTarget) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileTarget);
            resize(fileSource, processStyle, fos);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }


    public static String getFileExt(File file) {
        String filePath = file.getPath();
        // Returns the text after the last dot, so photo.jpg gives jpg. A path with no dot gives
        // the whole path, because lastIndexOf returns -1 and the substring starts at 0.
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }
}

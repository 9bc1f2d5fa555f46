/*
 * Stand-in for android-gif-drawable's GifDrawable (taken off the library list so this is the copy
 * on the class path): the library decodes in a native Android library (libpl_droidsonroids_gif,
 * linked against libandroid and libjnigraphics) that can't load on this host. Only what the app
 * calls: the GIF file is decoded by javax.imageio's GIF reader, and each frame is composed onto
 * the logical screen after the previous frame's disposal, as a GIF player does.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable {

    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    private final ImageInputStream input;
    private final ImageReader reader;
    private final int width;
    private final int height;
    private final int frames;
    private int[] screen;
    private int[] previous;
    private int current = -1;

    public GifDrawable(File file) throws IOException {
        input = ImageIO.createImageInputStream(file);
        reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(input, false);
        IIOMetadataNode stream = (IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
        IIOMetadataNode descriptor = (IIOMetadataNode) stream.getElementsByTagName("LogicalScreenDescriptor").item(0);
        width = Integer.parseInt(descriptor.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(descriptor.getAttribute("logicalScreenHeight"));
        frames = reader.getNumImages(true);
        screen = new int[width * height];
    }

    public int getNumberOfFrames() {
        return frames;
    }

    /** The frame at {@code frameIndex} as shown, in a new bitmap. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        try {
            if (frameIndex < current) {
                screen = new int[width * height];
                current = -1;
            }
            while (current < frameIndex) {
                if (current >= 0) dispose(current);
                draw(++current);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
    }

    public void recycle() {
        reader.dispose();
        try {
            input.close();
        } catch (IOException ignored) {
            // Nothing is read any more.
        }
    }

    private IIOMetadataNode node(int frame, String name) throws IOException {
        IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(frame).getAsTree(FORMAT);
        return (IIOMetadataNode) tree.getElementsByTagName(name).item(0);
    }

    private void draw(int frame) throws IOException {
        IIOMetadataNode control = node(frame, "GraphicControlExtension");
        if (control != null && control.getAttribute("disposalMethod").equals("restoreToPrevious")) {
            previous = screen.clone();
        }
        IIOMetadataNode descriptor = node(frame, "ImageDescriptor");
        int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
        int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
        BufferedImage image = reader.read(frame);
        for (int y = 0; y < image.getHeight() && top + y < height; y++) {
            for (int x = 0; x < image.getWidth() && left + x < width; x++) {
                int argb = image.getRGB(x, y);
                // Transparent pixels leave what is below.
                if (argb >>> 24 != 0) screen[(top + y) * width + left + x] = argb;
            }
        }
    }

    private void dispose(int frame) throws IOException {
        IIOMetadataNode control = node(frame, "GraphicControlExtension");
        String method = control == null ? "none" : control.getAttribute("disposalMethod");
        if (method.equals("restoreToPrevious") && previous != null) {
            screen = previous;
        } else if (method.equals("restoreToBackgroundColor")) {
            IIOMetadataNode descriptor = node(frame, "ImageDescriptor");
            int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
            int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
            int right = Math.min(width, left + Integer.parseInt(descriptor.getAttribute("imageWidth")));
            for (int y = top; y < Math.min(height, top + Integer.parseInt(descriptor.getAttribute("imageHeight"))); y++) {
                if (left < right) Arrays.fill(screen, y * width + left, y * width + right, 0);
            }
        }
    }
}

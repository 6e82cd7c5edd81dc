// Robolectric shadow of android-gif-drawable's GifInfoHandle, whose GIF decoder is a native Android library that the JVM can't load: decodes the GIF with javax.imageio instead.
package com.draledex.lib.ui.mediastore.rating;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The frames are composed onto the GIF's logical screen, in order; renderFrame draws the current one
 * into the drawable's buffer and answers the delay before the next (frames loop). Use with
 * {@code @Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")}.
 * The other native methods do nothing and answer 0, false or null, as Robolectric leaves them.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * One ARGB pixel array per frame, each covering the whole logical screen, width times height,
     * row by row.
     */
    private final List<int[]> mFrames = new ArrayList<>();
    /**
     * Delay of each frame in milliseconds, at the same index as in mFrames.
     */
    private final List<Integer> mDelays = new ArrayList<>();
    private int mWidth;
    private int mHeight;
    /**
     * Index of the frame that renderFrame draws next.
     */
    private int mCurrent;
    /**
     * Only a flag: recycle sets it and nothing is freed.
     */
    private boolean mRecycled;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        // The whole descriptor is read into memory and wrapped in an image stream;
        // try-with-resources closes both streams.
        try (InputStream in = afd.createInputStream(); ImageInputStream gif = ImageIO.createImageInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(gif);
            // The logical screen size comes from the stream metadata in the standard GIF stream
            // format tree.
            Node screenDescriptor = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            mWidth = attribute(screenDescriptor, "logicalScreenWidth");
            mHeight = attribute(screenDescriptor, "logicalScreenHeight");
            // One canvas is reused for all frames, so each frame is drawn over the previous ones
            // and partial frames come out complete; disposal methods are not applied.
            BufferedImage screen = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
            // Passing true makes the reader scan the whole stream to count the frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                Node metadata = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(metadata, "ImageDescriptor");
                Node control = child(metadata, "GraphicControlExtension");
                Graphics2D g = screen.createGraphics();
                // Each frame is placed at its own offset inside the logical screen.
                g.drawImage(reader.read(i), attribute(descriptor, "imageLeftPosition"), attribute(descriptor, "imageTopPosition"), null);
                g.dispose();
                // Takes a copy of the whole canvas as it stands after this frame.
                mFrames.add(screen.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth));
                // GIF delays are in hundredths of a second, so 5 becomes 50 ms; a frame with no
                // graphic control extension gets 100 ms.
                mDelays.add(control == null ? 100 : 10 * attribute(control, "delayTime"));
            }
        }
    }

    /**
     * Looks only at direct children and returns the first with that name, or null.
     */
    private static Node child(Node node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) return n;
        }
        return null;
    }

    /**
     * A missing attribute reads as 0, so a frame with no imageLeftPosition is placed at x = 0.
     */
    private static int attribute(Node node, String name) {
        Node value = node.getAttributes().getNamedItem(name);
        return value == null ? 0 : Integer.parseInt(value.getNodeValue());
    }

    @Implementation
    protected boolean isRecycled() {
        return mRecycled;
    }

    @Implementation
    protected void recycle() {
        mRecycled = true;
    }

    @Implementation
    protected int getWidth() {
        return mWidth;
    }

    @Implementation
    protected int getHeight() {
        return mHeight;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return mFrames.size();
    }

    @Implementation
    protected int getCurrentFrameIndex() {
        return mCurrent;
    }

    @Implementation
    protected int getFrameDuration(int index) {
        // The index must be below the frame count, or List.get throws.
        return mDelays.get(index);
    }

    @Implementation
    protected int getDuration() {
        // Length of one loop, for example delays of 50, 50 and 100 ms give 200.
        int sum = 0;
        for (int delay : mDelays) sum += delay;
        return sum;
    }

    @Implementation
    protected long renderFrame(Bitmap buffer) {
        // The buffer must be at least mWidth by mHeight pixels, and there must be at least one
        // frame, or mFrames.get fails.
        buffer.setPixels(mFrames.get(mCurrent), 0, mWidth, 0, 0, mWidth, mHeight);
        long delay = mDelays.get(mCurrent);
        // Moves to the next frame and wraps around: with 3 frames, index 2 goes to 0.
        mCurrent = (mCurrent + 1) % mFrames.size();
        return delay;
    }

    @Implementation
    protected void seekToFrame(int index, Bitmap buffer) {
        // Sets the current frame without advancing it, so the next renderFrame draws this same
        // frame again.
        mCurrent = index;
        buffer.setPixels(mFrames.get(index), 0, mWidth, 0, 0, mWidth, mHeight);
    }
}

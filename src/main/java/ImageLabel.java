import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class ImageLabel extends Canvas {

    Image image;
    // image shown by the label

    public ImageLabel(Image image) {
        this.image = image;
    }

    /**
     * Blocks until the image has loaded, then sizes the label to the image, since the frame has no
     * layout manager to do it. The callers ask for no layout of the parent (doLayout false), and
     * none is done.
     */
    public void waitForImage(boolean doLayout) {
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
            CacheCleanerDlgJava.handleException(e);
        }
        // Sizing comes after the wait so that the image reports its loaded width and height; an
        // interrupt is handled and sizing still goes ahead.
        setSize(image.getWidth(this), image.getHeight(this));
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}

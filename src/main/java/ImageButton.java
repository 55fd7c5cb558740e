import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

/**
 * An image that acts as a button: a press and a release on it call action(Event, Object), and
 * while it is held down it shows its image darkened through GrayFilter.
 */
public class ImageButton extends ImageLabel {

    private Image pressedImage;
    // image shown while the button is held down
    private boolean pressed = false;
    // is the button held down?
    private int border = 0;
    // width of the raised border drawn around the image, 0 for none

    public ImageButton(Image image) {
        super(image);
        pressedImage = createImage(new FilteredImageSource(image.getSource(), new GrayFilter()));
    }

    public void setBorder(int width) {
        border = width;
        repaint();
    }

    public void paint(Graphics g) {
        // The image sits border pixels in from each edge, inside the bevel drawn below.
        g.drawImage(pressed ? pressedImage : image, border, border, this);
        g.setColor(getBackground());
        for (int i = 0; i < border; i++) {
            // Each pass is one pixel further in, raised when up and sunken when held: a 40x30
            // button with border 2 gets 39x29 at 0 and 37x27 at 1.
            g.draw3DRect(i, i, getSize().width - 2 * i - 1, getSize().height - 2 * i - 1, !pressed);
        }
    }

    public boolean mouseDown(Event evt, int x, int y) {
        pressed = true;
        repaint();
        return true;
    }

    /**
     * A release outside the button cancels the click.
     */
    public boolean mouseUp(Event evt, int x, int y) {
        if (pressed) {
            pressed = false;
            repaint();
            // x and y are relative to the button, so a release dragged off it posts nothing.
            if (inside(x, y)) {
                postEvent(new Event(this, Event.ACTION_EVENT, null));
            }
        }
        return true;
    }
}

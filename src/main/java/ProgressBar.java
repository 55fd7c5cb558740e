/*
 * Draws a fixed-size AWT progress bar. The constructor stores size and colours and sizes the
 * canvas, and setPercentage stores a value and requests a repaint. paint draws a one-pixel bevel,
 * the background, a proportional fill and a centred percent label. setRoom only changes what
 * getInsets reports.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

public class ProgressBar extends Canvas {
  
  int width, height;
  int percent=0;
  Color fg;
  Color bg;
  boolean raised=true;
  int top=0, left=0, down=0, right=0;

  public Insets getInsets() {
    return new Insets(top, left, down, right); 
  }

  public void setPercentage(int per) {
    percent=per;
    repaint(); 
  }

  public ProgressBar(int w, int h, Color f, Color b, boolean rais) {
    width=w;
    height=h; 
    fg=f;
    bg=b; 
    raised=rais;
    setSize(width, height);
    repaint();
  }

  public void paint(Graphics g) {
    // Raised puts light lines top and left and dark lines bottom and right, and sunken swaps them;
    // both use getBackground(), not bg.
    if (raised) {
      g.setColor(getBackground().brighter());
      g.drawLine(0, 0, width-1, 0);
      g.drawLine(0, 0, 0, height-1);
      g.setColor(getBackground().darker());
      g.drawLine(0, height-1, width-1, height-1);
      g.drawLine(width-1, 0, width-1, height-1);
    } else {
      g.setColor(getBackground().darker());
      g.drawLine(0, 0, width-1, 0);
      g.drawLine(0, 0, 0, height-1);
      g.setColor(getBackground().brighter());
      g.drawLine(0, height-1, width-1, height-1);
      g.drawLine(width-1, 0, width-1, height-1);
    } // else raised
    g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 11));
    String text=percent+"%";
    g.setColor(bg);
    g.fillRect(1, 1, width-2, height-2);
    g.setColor(fg);
    // The fill stays inside the border: at 50 percent on a 200-pixel bar it fills 99 of the 198
    // inner pixels; values over 100 paint past the border.
    g.fillRect(1, 1, (width-2)*percent/100, height-2);
    int x=(width-g.getFontMetrics().stringWidth(text))/2;
    int h=g.getFontMetrics().getHeight();
    int d=g.getFontMetrics().getDescent();
    // This is the text baseline: at height 20, font height 13 and descent 3 it is 13+(3-3)=13.
    int y=h+((height-h)/2-d);
    g.setColor(Color.black);
    g.drawString(text, x, y);
    g.setColor(bg);
  }

  public void setRoom(int u, int l, int d, int r) {
    top=u;
    left=l;
    down=d;
    right=r;
  }

  /**
   * paint covers every pixel of the bar, so skipping the default clear loses nothing.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public Dimension getMinimumSize() {
    return new Dimension(width, height);
  }


  public Dimension getPreferredSize() {
    return new Dimension(width, height);
  }

}

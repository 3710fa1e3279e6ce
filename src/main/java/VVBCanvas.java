import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The 100x100 thumbnail of a VVBPanel: the image scaled to fit, with a
 * border while selected.
 */
public class VVBCanvas extends Canvas {
  private Image img;
  private boolean selected;

  public void setImage(Image img) {
    this.img = img;
    repaint();
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    repaint();
  }

  public void paint(Graphics g) {
    // Also returns when not yet shown.
    if (g == null) return;   // not showing yet
    g.setColor(getBackground());
    g.fillRect(0, 0, 100, 100);
    if (img != null) {
      // Sizes are -1 until known; this canvas, as observer, is repainted when they arrive.
      int w = img.getWidth(this), h = img.getHeight(this);
      if (w > 0 && h > 0) {
        // 96 leaves 2 pixels each side for the border. For a 640x480 image, scale is 0.15 and it
        // is drawn 96x72 at (2, 14).
        double scale = Math.min(96.0 / w, 96.0 / h);
        int sw = (int) (w * scale), sh = (int) (h * scale);
        g.drawImage(img, (100 - sw) / 2, (100 - sh) / 2, sw, sh, this);
      }
    }
    if (selected) {
      g.setColor(Color.red);
      g.drawRect(0, 0, 99, 99);
      g.drawRect(1, 1, 97, 97);
    }
  }
}

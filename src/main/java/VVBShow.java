/*
 * A window showing the full-size image of one VVBPanel. The constructor loads the image through
 * VVBPanel.readFullImage, which blocks until loading ends, then titles the window with the image
 * size and sizes it to the image plus the frame insets. A mouse press or click on the frame or
 * canvas hands ctrl coordinates back to the panel, prints on shift, and then closes the window.
 * After nullOutParent cuts the parent link, clicks still print and close but reach no panel.
 */
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.PrintJob;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  Shows the full-size image of a VVBPanel; holds the VVBPanel parent so it can
  pass cursor position (ctrl-click) back. Shift-click prints the image.
 */

  class VVBShow extends Frame implements MouseListener {

  Image img;
  VVBPanel parent;
  private Canvas c;
  private String fname;

  public VVBShow(VVBPanel parent, String filename, String directory, boolean okimage) {
    super(filename);
    fname = filename;
    this.parent = parent;
    // Closing tells the panel first so its showing flag and viewer reference are cleared.
    addWindowListener( new WindowAdapter() {
    public void windowClosing(WindowEvent we) {
      if (VVBShow.this.parent!=null) VVBShow.this.parent.doneShowingFrame();
      dispose();
    }
    } );
    addMouseListener(this);

    // readFullImage waits on this tracker, so the image's width and height are known on return.
    MediaTracker mt = new MediaTracker(this);
    img = VVBPanel.readFullImage(directory, filename, mt);

    // For example, "map.gif   (640,480)", with the directory put in front when the image did not
    // come from a ZIP.
    String title = filename + "   ("+img.getWidth(this)+","+img.getHeight(this)+")";
    if (!okimage)  title += "    Non-standard GIF format";
    if (directory!=null && !directory.startsWith("ZIP:")) title = directory+title;
    setTitle(title);
    // The anonymous canvas draws the image at its origin, and its update skips the background
    // clear.
    c = new Canvas() {
      public void paint(Graphics g) {
        if (img!=null) g.drawImage(img, 0, 0, this);
      }
      public void update(Graphics g) {paint(g); }
    };
    c.addMouseListener(this);

    setLocation(50, 50);
    add(c);
    // Shown before reading the insets, since insets are only known once the frame is displayable;
    // a 640x480 image with insets 30 at the top and 8 elsewhere gives a 656x518 window.
    show();
    Insets ins = getInsets();
    setSize(img.getWidth(this)+ins.right + ins.left, img.getHeight(this)+ins.top+ins.bottom);
    show();
  }

  public void update(Graphics g) {paint(g); }
  /**
   * Painting only raises the window; the canvas draws the image.
   */
  public void paint(Graphics g) {
    toFront();
  }

  public void nullOutParent() {
    parent = null;
  }

  /**
   * Coordinates are relative to the component clicked, the canvas or the frame.
   */
  public void mouseClicked(MouseEvent me) {
    if (me.isControlDown()) {
      int x = me.getX();
      int y = me.getY();
      if (parent!=null) parent.setXY(x, y);
    }

    if (me.isShiftDown()) {
      System.out.println("doing the print");
      // getPrintJob returns null when the print dialog is cancelled, so nothing is printed.
      PrintJob pj = getToolkit().getPrintJob(this, fname, null, null);
      if (pj != null) {
        Graphics pg = pj.getGraphics();
        if (pg != null)
        { c.printAll(pg);
          pg.dispose();
        }
        pj.end();
      }
    }
    // Every click ends the viewer, after telling the panel if one is still linked.
    if (parent!=null) parent.doneShowingFrame();
    dispose();
  }
  public void mouseEntered(MouseEvent me) {}
  public void mouseExited(MouseEvent me) {}
  /**
   * Same handling as a click: ctrl sends coordinates, shift prints, and the window closes.
   */
  public void mousePressed(MouseEvent me) {
    if (me.isControlDown()) {
      int x = me.getX();
      int y = me.getY();
      if (parent!=null) parent.setXY(x, y);
    }

    if (me.isShiftDown()) {
      System.out.println("doing the print");
      PrintJob pj = getToolkit().getPrintJob(this, fname, null, null);
      if (pj != null) {
        Graphics pg = pj.getGraphics();
        if (pg != null)
        { c.printAll(pg);
          pg.dispose();
        }
        pj.end();
      }
    }
    if (parent!=null) parent.doneShowingFrame();
    dispose();
  }
  public void mouseReleased(MouseEvent me) {}

}

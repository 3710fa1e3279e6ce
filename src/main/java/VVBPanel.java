/*
 * Shows one thumbnail: a 100x100 VVBCanvas stacked in a grid-bag column, with an optional
 * page-number label above it and a file-name label below it. setFrame copies the image, file name,
 * directory and image-quality flag from a VVBFrame into the panel and its canvas. A press on the
 * canvas marks the panel selected and sends an action event to the one registered listener.
 * showFrame opens a VVBShow window for the full-size image, and that window reports back through
 * setXY and doneShowingFrame. readFullImage loads the full image from a URL, a ZIP archive or a
 * directory, and blocks until a MediaTracker finishes.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipFile;

/*
   contains  a VVBCanvas with a File Name label below and a page number
      label to the top
*/

public class VVBPanel extends Panel implements MouseListener {
  private Image img;
  private Label fileNameLabel;
  private Label panelLabel;
  /**
   * Created at field initialisation so the constructor can size it and attach this panel as its
   * mouse listener.
   */
  private VVBCanvas can = new VVBCanvas();
  private String filename;
  private String directory;
  /**
   * setSelected copies this into the canvas; mousePressed sets only this field.
   */
  private boolean isSelected;
  private ActionListener aL;
  private VVBFrame frame;
  private VVBMain parent;
  /**
   * -1 in either coordinate means no cursor point has been picked yet; ctrl-clicks in the VVBShow
   * window set them.
   */
  private int xloc, yloc;
  /**
   * showing is true while a VVBShow window is tied to this panel; okimage comes from the frame and
   * is true when there is no frame.
   */
  private boolean showing, okimage;
  /**
   * The current full-size viewer, or null when none has been opened or it has been closed through
   * doneShowingFrame.
   */
  private VVBShow vs;

  /**
   * With no parent, setXY never forwards a cursor position.
   */
  public VVBPanel(boolean titleWithFrameNumber) {
    this (titleWithFrameNumber, null);
  }

  public VVBPanel(boolean titleWithFrameNumber, VVBMain parent) {
    super();

    can.setSize(100, 100);
    can.addMouseListener(this);
    this.parent = parent;
    xloc = -1;
    yloc = -1;
    showing = false;

    fileNameLabel = new Label("File Name Label", Label.CENTER);
    panelLabel = new Label("  Page Number  ", Label.CENTER);
    img = null;
    filename = null;
    isSelected = false;
    aL = null;
    vs = null;

    // Rows are assigned by incrementing gridy: label at 0, canvas at 1, file name at 2. When
    // titleWithFrameNumber is false the label is never added, so row 0 stays empty.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx=0; gbc.gridy = 0;
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    gbl.setConstraints(panelLabel, gbc);
    if (titleWithFrameNumber) add(panelLabel);
    gbc.gridy++;
    gbl.setConstraints(can, gbc);
    add(can);
    gbc.gridy++;
    gbl.setConstraints(fileNameLabel, gbc);
    add(fileNameLabel);
  }

  /**
   * Calls paint directly and skips the default background clear.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    if (can==null) return;   // not ready yet
    // Draws through a fresh Graphics for the canvas, which must be disposed afterwards.
    Graphics canGraphics = can.getGraphics();
    can.paint(canGraphics);
    canGraphics.dispose();
  }

  public void setFrame(VVBFrame frame) {
    // Moving to a different frame, or to none, detaches any open viewer: showing is cleared and
    // the viewer's parent link is cut, so its later clicks no longer reach this panel.
    if (frame==null||!frame.equals(this.frame)) {
      if (vs!=null) {
        showing = false;
        vs.nullOutParent();
      }
    }
    this.frame = frame;
    // Frees the resources of the outgoing image before it is replaced.
    if (img!=null) img.flush();
    // No frame puts the panel in a placeholder state, with the "- - -" label and okimage true.
    if (frame==null) {
      filename = null;
      directory = null;
      fileNameLabel.setText("- - -");
      img = null;
      okimage = true;
    }
    else {
      img = frame.getImage();
      filename = frame.getFileName();
      directory = frame.getDirectory();
      fileNameLabel.setText(filename);
      okimage = frame.getOkayImage();
    }
    can.setImage(img);
    repaint();
    validate();
  }

  public Image getImage() { return img; }
  public String getFileName() { return filename; }
  public boolean getSelected() { return isSelected; }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
    can.setSelected(this.isSelected);
  }

  public void addActionListener(ActionListener aL) { this.aL = aL; }
  public void setPanelLabel(String labelText) {
    panelLabel.setText(labelText);
    validate();
  }
  public String getPanelLabel() { return panelLabel.getText(); }

  public void setDirectory(String directory) { this.directory = directory; }
  public String getDirectory() { return directory; }

  /**
   * Only one viewer at a time, and none before setFrame has supplied an image.
   */
  public void showFrame() {
    if (showing) return;
    if (img == null) return;  // image == null -> not ready yet
    showing = true;
    vs = new VVBShow(this, filename, directory, okimage);
  }

  /**
   * Called by VVBShow when its window closes or is clicked.
   */
  public void doneShowingFrame() {
    showing = false;
    if (vs!=null) vs.dispose();
    vs = null;
  }

  public void setXY(int x, int y) {
    xloc = x;
    yloc = y;
    // Forwards the point as "x&y" only if the panel is selected, a viewer exists, a parent exists,
    // and both coordinates are non-negative; for example, (12, 40) is sent as "12&40".
    if (isSelected && vs!=null && parent!=null && xloc>=0 && yloc>=0)
      parent.forceCursorPos(xloc+"&"+yloc);
  }

  /**
   * Returns the same "x&y" form, or null until a valid point has been set.
   */
  public String getXYCursor() {
    if (xloc >=0 && yloc >=0)
      return xloc+"&"+yloc;
    else
      return null;
  }

  public static void main(String args[]) {
    Frame f = new Frame("test of VVBPanel");
    VVBPanel v = new VVBPanel(true);
    f.add(v);
    f.show();
    Dimension d = v.getPreferredSize();
    d.height += 20;
    f.setSize(d);
  }

  public void mouseClicked(MouseEvent me) {}
  public void mouseEntered(MouseEvent me) {}
  public void mouseExited(MouseEvent me) {}
  /**
   * Only presses on the canvas count. The event's source is this panel and its command is "panel".
   */
  public void mousePressed(MouseEvent me) {
    if (me.getSource().equals(can)) {
      isSelected = true;
      if (aL!=null) {
        ActionEvent ae = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"panel");
        aL.actionPerformed(ae);
      }
    }
  }

  public void mouseReleased(MouseEvent me) {}

  /**
   * The source is chosen by prefix: a filename starting with "http:" is fetched by URL through the
   * Toolkit. A directory starting with "ZIP:" names an archive whose entry is filename. Otherwise
   * the file is read from the directory. Any exception is printed, and the method continues with a
   * null image.
   */
  public static Image readFullImage(String directory, String filename, MediaTracker tracker) {
    ZipFile zf = null;
    InputStream is = null;
    Image returnImg = null;
    try {
      if (filename.startsWith("http:"))
        returnImg = Toolkit.getDefaultToolkit().getImage( new URL(filename));
      else {
        if (directory.startsWith("ZIP:")) {
          String filename2 = directory.substring(4);
          zf = new ZipFile(filename2);
          is = zf.getInputStream(zf.getEntry(filename));
        }
        else {

          File fi = new File(directory);
          File fi2 = new File(fi, filename);
          is = new FileInputStream(fi2);
        }
        returnImg = VVBFile.readZIPImage(is, filename);
      }
    } catch (Exception e) {System.out.println(e);}
    finally {
      // Streams are closed even after a failure, the entry stream before the archive.
      try {
        if (is!=null) is.close();
        if (zf!=null) zf.close();
      } catch (Exception e) { }
    }
    tracker.addImage(returnImg,0);
    // Blocks until image ID 0 has finished loading or erred, so callers can read its width and
    // height at once.
    try {
      tracker.waitForID(0);
    } catch (Exception exc) {System.out.println("exc:"+exc);}
    return returnImg;
  }

}

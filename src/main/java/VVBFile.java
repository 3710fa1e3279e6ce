/*
 * Opens a lesson from an HTML file or a ZIP into two Vectors of VVBPage, lesson pages and portal
 * pages, and saves them back through the one DoHTML it holds. open sets dh, directory and
 * lessonFile together, and save reuses that same dh, so params that are not about pages keep their
 * values while every numbered page and portal key is rebuilt. The directory string, a folder
 * ending in the separator or "ZIP:" plus the ZIP path, goes into each VVBFrame so images can come
 * from either place. On save, frameFiles copies those images beside the lesson file.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A lesson on disk: its HTML file in a folder, or in a ZIP as VVBRePack
 * writes them. Opens into lesson pages and portal pages, and saves them back
 * into the lesson HTML (a ZIP's lesson is saved beside the ZIP).
 */
public class VVBFile {
  private DoHTML dh = new DoHTML();
  private String lessonFile = null;    // null until opened or first saved
  private String directory = null;     // a folder, or "ZIP:<zip file>"

  /**
   * Gives { lesson pages, portal pages }, each a Vector of VVBPage.
   */
  public Vector[] open(String path) throws IOException {
    // The absolute file makes getParentFile below non-null even for a bare name such as
    // "lesson.zip".
    File f = new File(path).getAbsoluteFile();
    if (path.toLowerCase().endsWith(".zip")) {
      ZipFile zf = new ZipFile(f);
      String name = null;
      // Only top-level .html entries are tried, in the ZIP's entry order. An entry without a
      // usable applet tag throws and is passed over, and the first one that parses ends the loop.
      for (Enumeration e = zf.entries(); e.hasMoreElements() && name == null; ) {
        ZipEntry z = (ZipEntry) e.nextElement();
        if (!z.getName().toLowerCase().endsWith(".html") || z.getName().indexOf('/') >= 0) continue;
        try {
          dh = new DoHTML(zf.getInputStream(z));
          name = z.getName();
        } catch (IOException notLesson) {}
      }
      zf.close();
      if (name == null) throw new IOException("No lesson HTML file in " + path);
      directory = "ZIP:" + f.getPath();
      // The lesson file is put beside the ZIP, e.g. "/a/l.zip" with entry "l.html" gives
      // "/a/l.html", so a later save writes a plain HTML file and leaves the ZIP alone.
      lessonFile = new File(f.getParentFile(), name).getPath();
    } else {
      dh = new DoHTML(new FileInputStream(f));
      // Ends in the separator, the same form VVBMain gives the folder of new pages.
      directory = f.getParent() + File.separator;
      lessonFile = f.getPath();
    }

    Vector portals = new Vector();
    // Portals are read before pages because each page's portal entries point at them by number and
    // take their labels. Reading stops at the first missing number, so portal1 and portal3 without
    // portal2 give one portal. Missing labels fall back to "Portal i".
    String[] labels = split(dh.getParam("portal_labels"));
    for (int i=1; dh.getParam("portal"+i) != null; i++)
      portals.addElement(newPage(directory, split(dh.getParam("portal"+i)),
                                 i <= labels.length ? labels[i-1] : "Portal "+i));

    Vector pages = new Vector();
    labels = split(dh.getParam("labels"));
    for (int n=1; dh.getParam("page"+n) != null; n++) {
      VVBPage p = newPage(directory, split(dh.getParam("page"+n)),
                          n <= labels.length ? labels[n-1] : "Page "+n);
      p.setIsLooping(dh.getParam("loop"+n));
      p.setCanFade(dh.getParam("fade"+n));
      if (dh.getParam("speed"+n) != null) p.setLoopSpeed(dh.getParam("speed"+n));
      p.setCursorPos(dh.getParam("cursor"+n));
      p.setTextLocation(dh.getParam("text"+n));
      String[] ports = split(dh.getParam("portals"+n));
      Vector pv = new Vector();
      for (int i=0; i<ports.length; i++) {
        // <portal number>:<x>:<y>:<w>:<h>, portals numbered from 1
        StringTokenizer st = new StringTokenizer(ports[i], ":");
        // E.g. "2:10:20:30:40" gives portal index 1 at (10,20), sized 30x40. A number outside
        // 1..portals.size() is skipped, not an error.
        int k = Integer.parseInt(st.nextToken().trim()) - 1;
        if (k < 0 || k >= portals.size()) continue;
        // Page and portal indexes are kept zero-based in VVBPortal.
        VVBPortal por = new VVBPortal(n-1, k, ((VVBPage) portals.elementAt(k)).getPageLabel());
        por.setLocation(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
        por.setSize(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
        pv.addElement(por);
      }
      p.setPortalVector(pv);
      pages.addElement(p);
    }
    Vector[] v = { pages, portals };
    return v;
  }

  /**
   * Writes the pages into the lesson HTML, at file when it is given. Frames
   * kept elsewhere are copied beside the lesson, where the client finds them.
   */
  public void save(Vector[] pages, String file) throws IOException {
    // A given file also becomes the lesson file for later saves, so a ZIP lesson or a new lesson
    // is saved there from then on.
    if (file != null) lessonFile = new File(file).getAbsolutePath();
    File dir = new File(lessonFile).getParentFile();
    // A clone is needed because putParam(name, null) removes the name from the very Vector being
    // walked.
    Vector names = (Vector) dh.getNames().clone();
    for (int i=0; i<names.size(); i++) {
      String name = (String) names.elementAt(i);
      // Removing all numbered keys first means a lesson cut from 5 pages to 3 leaves no page4 or
      // page5 behind. "labels" and "portal_labels" have no digits, so they are set again below
      // instead.
      if (name.matches("(page|loop|fade|speed|cursor|text|portals|portal)\\d+"))
        dh.putParam(name, null);
    }
    String labels = "";
    for (int n=1; n<=pages[0].size(); n++) {
      VVBPage p = (VVBPage) pages[0].elementAt(n-1);
      labels += (n > 1 ? "," : "") + p.getPageLabel();
      dh.putParam("page"+n, frameFiles(p, dir));
      dh.putParam("loop"+n, p.getIsLooping());
      dh.putParam("fade"+n, p.getCanFade());
      // An empty speed leaves speedN out, so the client uses its own default.
      if (p.getLoopSpeed().trim().length() > 0) dh.putParam("speed"+n, p.getLoopSpeed().trim());
      dh.putParam("cursor"+n, p.getCursorPos());
      dh.putParam("text"+n, p.getTextLocation());
      Vector pv = p.getPortalVector();
      String ports = "";
      for (int i=0; pv != null && i<pv.size(); i++) {
        VVBPortal por = (VVBPortal) pv.elementAt(i);
        // Portal numbers are written one-based, the reverse of the "- 1" in open.
        ports += (i > 0 ? "," : "") + (por.getPortalNumber()+1) + ":" + por.getX() + ":" +
                 por.getY() + ":" + por.getWidth() + ":" + por.getHeight();
      }
      dh.putParam("portals"+n, ports.length() > 0 ? ports : null);
    }
    dh.putParam("labels", labels);
    String portalLabels = "";
    for (int i=1; i<=pages[1].size(); i++) {
      VVBPage p = (VVBPage) pages[1].elementAt(i-1);
      portalLabels += (i > 1 ? "," : "") + p.getPageLabel();
      dh.putParam("portal"+i, frameFiles(p, dir));
    }
    dh.putParam("portal_labels", pages[1].size() > 0 ? portalLabels : null);
    // Width and height come from the first page's first frame only when the lesson has no width
    // yet. setHW takes height first.
    if (dh.getParam("width") == null && pages[0].size() > 0) {
      VVBFrame f = (VVBFrame) ((VVBPage) pages[0].elementAt(0)).getFrameVector().elementAt(0);
      setHW(f.getHeight(), f.getWidth());
    }
    dh.write(lessonFile);
  }

  // the page's frame files, comma-separated, each copied into dir when it is not there
  private String frameFiles(VVBPage p, File dir) throws IOException {
    Vector fv = p.getFrameVector();
    String files = "";
    for (int i=0; i<fv.size(); i++) {
      VVBFrame f = (VVBFrame) fv.elementAt(i);
      files += (i > 0 ? "," : "") + f.getFileName();
      File to = new File(dir, f.getFileName());
      if (to.exists()) continue;
      ZipFile zf = null;
      InputStream is;
      // substring(4) strips the "ZIP:" prefix, e.g. "ZIP:/a/l.zip" gives "/a/l.zip". readAll
      // closes the entry stream before the ZIP itself is closed.
      if (f.getDirectory().startsWith("ZIP:")) {
        zf = new ZipFile(f.getDirectory().substring(4));
        is = zf.getInputStream(zf.getEntry(f.getFileName()));
      } else is = new FileInputStream(new File(f.getDirectory(), f.getFileName()));
      OutputStream os = new FileOutputStream(to);
      os.write(AppletParams.readAll(is));
      os.close();
      if (zf != null) zf.close();
    }
    return files;
  }

  /**
   * Each VVBFrame reads its image when built, so making a page loads all of its frames.
   */
  static VVBPage newPage(String directory, String[] files, String label) {
    Vector fv = new Vector();
    for (int i=0; i<files.length; i++)
      fv.addElement(new VVBFrame(directory, files[i]));
    VVBPage p = new VVBPage();
    p.setFrameVector(fv);
    p.setPageLabel(label);
    return p;
  }

  private static String[] split(String s) {
    // A null param gives an empty array, so callers can loop without a null check. StringTokenizer
    // skips empty fields, e.g. "a,, b" gives {"a","b"}.
    if (s == null) return new String[0];
    StringTokenizer st = new StringTokenizer(s, ",");
    String[] parts = new String[st.countTokens()];
    for (int i=0; i<parts.length; i++)
      parts[i] = st.nextToken().trim();
    return parts;
  }

  public void setHW(int h, int w) {
    dh.putParam("height", String.valueOf(h));
    dh.putParam("width", String.valueOf(w));
  }

  public DoHTML getDoHTML() { return dh; }
  public String getLessonFile() { return lessonFile; }

  /**
   * Reads the whole stream into an image; name is only for messages.
   */
  public static Image readZIPImage(InputStream is, String name) throws IOException {
    // readAll closes the stream. An empty stream throws here, before createImage is called.
    byte[] data = AppletParams.readAll(is);
    if (data.length == 0) throw new IOException("Empty image " + name);
    return Toolkit.getDefaultToolkit().createImage(data);
  }
}

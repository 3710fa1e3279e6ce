/*
 * Runs the lesson builder's window and keeps its editing state: the VVBFile, the two page Vectors,
 * the page panels and the selected page index. Opening replaces the pages and the file only on
 * success, then showPages rebuilds both rows. Every change of selection first writes the text
 * fields into the page being left, through applyFields, so edits survive switching pages, saving
 * or pressing Enter. actionPerformed dispatches every button, text field and page panel. The
 * public methods at the end set a page's cursor position or portals and report the lesson's
 * transparency colour.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * The lesson builder's main window: a row of pages, each a VVBPanel showing
 * its first frame, the portal images below them, and the selected page's
 * settings.
 */
public class VVBMain extends Frame implements ActionListener {
  /**
   * It is replaced only when an open succeeds, so a failed open keeps the current lesson's params.
   */
  VVBFile file = new VVBFile();
  /**
   * Index 0 holds lesson pages and index 1 portal pages, in the same order VVBFile.open returns
   * them.
   */
  Vector[] pages = { new Vector(), new Vector() };   // lesson pages, portal pages
  /**
   * Only lesson-page panels are kept, so a panel's index here equals its page index and the value
   * of selected.
   */
  Vector panels = new Vector();
  int selected = -1;
  Panel pageRow, portalRow;
  Button open, addPage, addPortal, show, portals, params, save;
  TextField label, loop, fade, speed, text;
  Label status;

  public VVBMain(String lesson) {
    super("Lesson Builder");
    Panel buttons = new Panel();
    buttons.setLayout(new FlowLayout());
    open = button(buttons, "Open");
    addPage = button(buttons, "Add page");
    addPortal = button(buttons, "Add portal image");
    show = button(buttons, "Show");
    portals = button(buttons, "Portals");
    params = button(buttons, "Parameters");
    save = button(buttons, "Save");

    pageRow = new Panel();
    pageRow.setLayout(new FlowLayout(FlowLayout.LEFT));
    portalRow = new Panel();
    portalRow.setLayout(new FlowLayout(FlowLayout.LEFT));
    Panel rows = new Panel();
    rows.setLayout(new GridLayout(2, 1));
    rows.add(pageRow);
    rows.add(portalRow);
    ScrollPane sp = new ScrollPane();
    sp.add(rows);

    Panel fields = new Panel();
    fields.setLayout(new FlowLayout());
    label = field(fields, "Label", 12);
    loop = field(fields, "Loop", 2);
    fade = field(fields, "Fade", 2);
    speed = field(fields, "Speed", 4);
    text = field(fields, "Text", 10);
    status = new Label("Open a lesson, or add pages to make a new one");
    Panel south = new Panel();
    south.setLayout(new BorderLayout());
    south.add("North", fields);
    south.add("South", status);

    setLayout(new BorderLayout());
    add("North", buttons);
    add("Center", sp);
    add("South", south);
    addWindowListener(new VVBMainWindowListener(this));
    setSize(760, 420);
    setLocation(20, 20);
    // The window is shown before a lesson given on the command line is opened, so the status line
    // can report the result.
    show();
    if (lesson != null) openLesson(lesson);
  }

  private Button button(Panel p, String name) {
    Button b = new Button(name);
    b.addActionListener(this);
    p.add(b);
    return b;
  }

  private TextField field(Panel p, String name, int columns) {
    TextField tf = new TextField(columns);
    tf.addActionListener(this);
    p.add(new Label(name));
    p.add(tf);
    return tf;
  }

  void openLesson(String path) {
    try {
      // A fresh VVBFile is used so that a failure leaves both file and pages as they were.
      VVBFile f = new VVBFile();
      pages = f.open(path);
      file = f;
      // Resetting first matters: showPages calls select, which calls applyFields, and with the old
      // index the fields of the old lesson would be written into a page of the new one.
      selected = -1;
      showPages();
      setTitle("Lesson Builder - " + path);
      status.setText("Opened " + path);
    } catch (Exception e) {
      status.setText("Cannot open " + path + ": " + e);
    }
  }

  void showPages() {
    pageRow.removeAll();
    portalRow.removeAll();
    panels.removeAllElements();
    for (int k=0; k<2; k++) {
      for (int i=0; i<pages[k].size(); i++) {
        VVBPanel vp = new VVBPanel(true, this);
        vp.setPanelLabel((k == 0 ? "Page " : "Portal ") + (i+1));
        // Each page needs at least one frame, since its panel shows the first one.
        vp.setFrame((VVBFrame) ((VVBPage) pages[k].elementAt(i)).getFrameVector().elementAt(0));
        if (k == 0) {
          vp.addActionListener(this);
          panels.addElement(vp);
          pageRow.add(vp);
        } else portalRow.add(vp);
      }
    }
    // Reselecting after the rebuild puts the highlight on the new panel and refreshes the fields.
    select(selected);
    validate();
  }

  void select(int i) {
    // applyFields runs while selected still names the old page, so the text fields go into the
    // page being left.
    applyFields();
    selected = i;
    for (int j=0; j<panels.size(); j++)
      ((VVBPanel) panels.elementAt(j)).setSelected(j == i);
    VVBPage p = page();
    label.setText(p == null ? "" : p.getPageLabel());
    loop.setText(p == null ? "" : p.getIsLooping());
    fade.setText(p == null ? "" : p.getCanFade());
    speed.setText(p == null ? "" : p.getLoopSpeed());
    text.setText(p == null || p.getTextLocation() == null ? "" : p.getTextLocation());
  }

  VVBPage page() {
    return selected < 0 ? null : (VVBPage) pages[0].elementAt(selected);
  }

  // the fields go into the selected page through its setters
  void applyFields() {
    VVBPage p = page();
    if (p == null) return;
    // Speed is stored as typed, not made null when blank; VVBFile.save trims it and leaves speedN
    // out when it is empty.
    p.setPageLabel(label.getText().trim());
    p.setIsLooping(orNull(loop));
    p.setCanFade(orNull(fade));
    p.setLoopSpeed(speed.getText());
    p.setTextLocation(orNull(text));
  }

  private static String orNull(TextField tf) {
    // Blank or whitespace-only text becomes null, e.g. "  " gives null and " 3 " gives "3".
    return tf.getText().trim().length() == 0 ? null : tf.getText().trim();
  }

  String[] pickFiles(String title, int mode, boolean several) {
    FileDialog fd = new FileDialog(this, title, mode);
    fd.setMultipleMode(several);
    fd.show();
    // A cancelled dialog gives no files, so callers test for length 0.
    File[] files = fd.getFiles();
    String[] paths = new String[files.length];
    for (int i=0; i<files.length; i++)
      paths[i] = files[i].getPath();
    return paths;
  }

  // the files a FileDialog picked, all in one folder, as one page's frames
  private VVBPage newPage(String[] paths, String pageLabel) {
    String[] names = new String[paths.length];
    for (int i=0; i<paths.length; i++)
      names[i] = new File(paths[i]).getName();
    // All frames take the folder of the first file, as an absolute path ending in the separator,
    // e.g. "/img/a.gif" and "/img/b.gif" give directory "/img/".
    return VVBFile.newPage(new File(paths[0]).getAbsoluteFile().getParent() + File.separator, names, pageLabel);
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    // Page panels are tested first because they are action sources too, alongside the buttons and
    // fields.
    if (panels.contains(src)) {
      select(panels.indexOf(src));
    } else if (src == open) {
      String[] f = pickFiles("Open a lesson (HTML or ZIP)", FileDialog.LOAD, false);
      if (f.length > 0) openLesson(f[0]);
    } else if (src == addPage) {
      String[] f = pickFiles("Pick the images of the new page", FileDialog.LOAD, true);
      if (f.length == 0) return;
      // The label uses the next page number, e.g. a third page is "Page 3", and the new page is
      // selected at once.
      pages[0].addElement(newPage(f, "Page " + (pages[0].size()+1)));
      showPages();
      select(pages[0].size() - 1);
    } else if (src == addPortal) {
      String[] f = pickFiles("Pick a portal image", FileDialog.LOAD, false);
      if (f.length == 0) return;
      String name = new File(f[0]).getName();
      // The label is the file name up to its first dot, e.g. "door.big.gif" gives "door". A name
      // that starts with a dot is kept whole, because the test needs an index above 0.
      if (name.indexOf('.') > 0) name = name.substring(0, name.indexOf('.'));
      pages[1].addElement(newPage(f, name));
      showPages();
    } else if (src == show) {
      if (selected >= 0) ((VVBPanel) panels.elementAt(selected)).showFrame();
    } else if (src == portals) {
      if (selected < 0 || pages[1].size() == 0)
        status.setText("Select a page, and add a portal image first");
      else new VVBLayoutPortals(this, selected, pages);
    } else if (src == params) {
      DoHTML dh = file.getDoHTML();
      VVBFrame f0 = pages[0].size() == 0 ? null :
          (VVBFrame) ((VVBPage) pages[0].elementAt(0)).getFrameVector().elementAt(0);
      String h = dh.getParam("height"), w = dh.getParam("width"), g = dh.getParam("group");
      // Sizes come from the lesson params, then from the first page's first frame, then 640x480
      // when there are no pages.
      if (h == null) h = f0 == null ? "480" : String.valueOf(f0.getHeight());
      if (w == null) w = f0 == null ? "640" : String.valueOf(f0.getWidth());
      new VVBParams(this, file, dh, h, w, g == null ? "Unspecified" : g);
    } else if (src == save) {
      // Pending field edits go into the selected page before it is saved.
      applyFields();
      String to = null;
      // A save dialog appears only when there is no lesson file yet. Later saves go to the same
      // file, with ".html" added when the name lacks it.
      if (file.getLessonFile() == null) {
        String[] f = pickFiles("Save the lesson as", FileDialog.SAVE, false);
        if (f.length == 0) return;
        to = f[0].toLowerCase().endsWith(".html") ? f[0] : f[0] + ".html";
      }
      try {
        file.save(pages, to);
        setTitle("Lesson Builder - " + file.getLessonFile());
        status.setText("Saved " + file.getLessonFile());
      } catch (Exception exc) {
        status.setText("Cannot save: " + exc);
      }
    } else applyFields();   // Enter in a field
  }

  /**
   * A ctrl-click in the page's full-size view sets its cursor position.
   */
  public void forceCursorPos(String xy) {
    // Nothing changes when no page is selected.
    if (page() == null) return;
    page().setCursorPos(xy);
    status.setText("Cursor position of page " + (selected+1) + " set to " + xy);
  }

  public void portalsUpdated(int pageNo, Vector portalVector) {
    // A negative page number means the portal layout was cancelled, so the page keeps its old
    // portals.
    if (pageNo < 0) return;   // cancelled
    ((VVBPage) pages[0].elementAt(pageNo)).setPortalVector(portalVector);
    status.setText(portalVector.size() + " portal(s) on page " + (pageNo+1));
  }

  public String getTransparencyValue() {
    String t = file.getDoHTML().getParam("overlay_transparent");
    // White is the default when the lesson has no overlay_transparent param.
    return t == null ? "#ffffff" : t;
  }

  public static void main(String[] args) {
    new VVBMain(args.length > 0 ? args[0] : null);
  }
}

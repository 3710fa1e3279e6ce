/*
 * Tests the lesson builder and its file reading and writing on lessons that the Lessons helper
 * writes into the working directory. It covers opening a lesson from a folder and from a zip,
 * saving and reopening, refusing portal layout when a page image is gone, and a full build through
 * the builder's buttons. Builder answers file dialogs from a queue the test fills in advance, and
 * press and click feed events straight to the handlers. After each test every window is disposed,
 * so window lookups in the next test do not see these windows.
 */
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class BuilderTest {

  /**
   * Extra parameters for Lessons.lesson that add one portal labelled Storm with image b.png;
   * checkLesson expects x 10 and height 40 from its value.
   */
  static final String PORTALS = "<param name=\"portal_labels\" value=\"Storm\">\n" +
      "<param name=\"portal1\" value=\"b.png\">\n<param name=\"portals1\" value=\"1:10:20:50:40\">\n";

  @After
  public void close() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /**
   * pages[0] holds the lesson's pages; pages[1] holds the portal pages, labelled by portal name,
   * as checkLesson and the save test read them.
   */
  static VVBPage page(Vector[] pages, int k, int i) {
    return (VVBPage) pages[k].elementAt(i);
  }

  static VVBFrame frame(VVBPage p, int i) {
    return (VVBFrame) p.getFrameVector().elementAt(i);
  }

  /**
   * dirStart is the expected prefix of the frames' directory: the lesson's folder with a separator
   * when the lesson is opened from a folder, "ZIP:" when it is opened from a zip.
   */
  static void checkLesson(Vector[] pages, String dirStart) {
    assertEquals(2, pages[0].size());
    assertEquals(1, pages[1].size());
    VVBPage p = page(pages, 0, 0);
    assertEquals("Clouds", p.getPageLabel());
    assertEquals("t", p.getIsLooping());
    assertEquals("100", p.getLoopSpeed());
    assertEquals(3, p.getFrameVector().size());
    assertEquals("a2.png", frame(p, 1).getFileName());
    assertTrue(frame(p, 1).getDirectory().startsWith(dirStart));
    assertTrue(frame(p, 1).getOkayImage());
    assertEquals(200, frame(p, 1).getWidth());
    assertEquals(150, frame(p, 1).getHeight());
    VVBPortal por = (VVBPortal) p.getPortalVector().elementAt(0);
    assertEquals(0, por.getPortalNumber());
    assertEquals("Storm", por.getName());
    assertEquals(10, por.getX());
    assertEquals(40, por.getHeight());
  }

  @Test
  public void opensALessonFromAFolderAndFromAZip() throws Exception {
    Lessons.lesson("build.html", PORTALS);
    checkLesson(new VVBFile().open("build.html"), new File("build.html").getAbsoluteFile().getParent() + File.separator);

    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream("build.zip"));
    // The entry list includes an empty autoplay/ directory entry. Entries that end in "/" get no
    // data.
    for (String f : new String[] { "autoplay/", "build.html", "a1.png", "a2.png", "a3.png", "b.png" }) {
      zos.putNextEntry(new ZipEntry(f));
      if (!f.endsWith("/")) zos.write(new FileInputStream(f).readAllBytes());
      zos.closeEntry();
    }
    zos.close();
    VVBFile zipped = new VVBFile();
    checkLesson(zipped.open("build.zip"), "ZIP:");
    // After the zip is opened, the lesson file is still reported as build.html resolved against
    // the working directory.
    assertEquals(new File("build.html").getAbsolutePath(), zipped.getLessonFile());
  }

  @Test
  public void saveAndOpenAgainGivesTheSameLesson() throws Exception {
    Lessons.lesson("first.html", PORTALS);
    VVBFile f = new VVBFile();
    Vector[] pages = f.open("first.html");
    VVBPage p = page(pages, 0, 1);
    // Changes to the second page and to the size must survive a save and a reopen.
    p.setCursorPos("12&34");
    p.setTextLocation("5&6");
    p.setIsLooping("f");
    p.setLoopSpeed("350");
    f.setHW(300, 400);
    new File("saved").mkdir();
    f.save(pages, "saved/second.html");
    assertTrue(new File("saved/b.png").exists());    // frames go beside the lesson

    Vector[] back = new VVBFile().open("saved/second.html");
    // Frames now resolve under the saved folder, because saving copies them beside the lesson.
    checkLesson(back, new File("saved").getAbsolutePath() + File.separator);
    VVBPage q = page(back, 0, 1);
    assertEquals("12&34", q.getCursorPos());
    assertEquals("5&6", q.getTextLocation());
    assertEquals("f", q.getIsLooping());
    assertEquals("350", q.getLoopSpeed());
    assertEquals("Storm", page(back, 1, 0).getPageLabel());
  }

  @Test
  public void portalsOnAPageWhoseImageIsGoneSaySo() throws Exception {
    Lessons.lesson("gone.html", PORTALS);
    Builder b = new Builder("gone.html");
    // The image is deleted after the builder has loaded the lesson, so only the later portal
    // layout meets the missing file.
    new File("a1.png").delete();
    click(Lessons.find((VVBPanel) b.panels.elementAt(0), VVBCanvas.class, null), 5, 5, 0);
    b.press(b.portals);
    assertTrue(b.status.getText(), b.status.getText().startsWith("Cannot open a1.png"));
    for (Window w : Window.getWindows())
      assertFalse(w instanceof VVBLayoutPortals && w.isShowing());
  }

  /**
   * The builder with its file dialogs answered by the test.
   */
  static class Builder extends VVBMain {
    Vector answers = new Vector();
    Builder(String lesson) { super(lesson); }
    /**
     * Each file dialog takes the next queued answer in order; with an empty queue, remove(0)
     * throws.
     */
    String[] pickFiles(String title, int mode, boolean several) {
      return (String[]) answers.remove(0);
    }
    void press(Object b) {
      // Calls the handler directly on the calling thread, not through the AWT event queue.
      actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
    }
  }

  static void click(java.awt.Component c, int x, int y, int modifiers) {
    // A single mouse press; modifiers such as CTRL_DOWN_MASK are passed through unchanged.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, 1, false));
  }

  @Test
  public void buildALessonAndOpenItAgain() throws Exception {
    Lessons.images();
    // The working directory with a trailing slash. For example, "/work/." has the parent "/work",
    // giving "/work/".
    String dir = new File(".").getAbsoluteFile().getParent() + "/";
    Builder b = new Builder(null);
    // The three answers are used in order by the two Add page presses and the Add portal press.
    b.answers.addElement(new String[] { dir + "a1.png", dir + "a2.png" });
    b.answers.addElement(new String[] { dir + "b.png" });
    b.answers.addElement(new String[] { dir + "a3.png" });
    b.press(b.addPage);
    assertEquals("Page 1", b.label.getText());
    b.label.setText("Sky");     // not entered: Add page keeps it on page 1
    b.press(b.addPage);
    b.press(b.addPortal);
    assertEquals(2, b.panels.size());
    assertEquals("Sky", page(b.pages, 0, 0).getPageLabel());
    assertEquals("Page 2", b.label.getText());
    assertEquals("200", b.speed.getText());

    // click the first page, set its label, loop and speed
    VVBPanel first = (VVBPanel) b.panels.elementAt(0);
    click(Lessons.find(first, VVBCanvas.class, null), 5, 5, 0);
    assertEquals(0, b.selected);
    b.label.setText("Sky");
    b.loop.setText("t");
    b.speed.setText("120");
    // Pressing Enter in the speed field commits the label, loop and speed to the selected page.
    b.press(b.speed);
    assertEquals("Sky", b.page().getPageLabel());
    assertEquals("120", b.page().getLoopSpeed());

    // ctrl-click in the full-size view sets the cursor
    b.press(b.show);
    Window shown = Lessons.window(VVBShow.class);
    assertEquals(dir + "a1.png   (200,150)", ((java.awt.Frame) shown).getTitle());
    // A ctrl-click at (40,30) in the full-size image is stored as the cursor "40&30".
    click(shown.getComponent(0), 40, 30, InputEvent.CTRL_DOWN_MASK);
    assertEquals("40&30", b.page().getCursorPos());

    // a portal, placed and saved
    b.press(b.portals);
    VVBLayoutPortals lp = (VVBLayoutPortals) Lessons.window(VVBLayoutPortals.class);
    lp.listOfPortals.select(0);
    // select() fires no item event, so the selection handler is called by hand before Quit.
    lp.itemStateChanged(new ItemEvent(lp.listOfPortals, ItemEvent.ITEM_STATE_CHANGED, 0, ItemEvent.SELECTED));
    lp.actionPerformed(new ActionEvent(lp.quitButt, ActionEvent.ACTION_PERFORMED, ""));
    assertEquals(1, b.page().getPortalVector().size());
    // Calling portalsUpdated with -1 and null leaves the page's single portal in place.
    b.portalsUpdated(-1, null);
    assertEquals(1, b.page().getPortalVector().size());

    // parameters: a group of two letters is refused
    EventQueue.invokeLater(() -> b.press(b.params));
    VVBParams par = (VVBParams) Lessons.window(VVBParams.class);
    assertEquals("#ffffff", b.getTransparencyValue());
    assertEquals("150", par.tf[0].getText());
    par.tf[4].setText("ab");
    Lessons.press(par.ok);
    // After a short wait, the window is still showing, which shows that "ab" was refused.
    Thread.sleep(300);
    assertTrue(par.isShowing());
    par.tf[4].setText("alpha");
    Lessons.press(par.ok);
    Lessons.waitFor(() -> !par.isShowing(), 3000);

    // The answer has no extension, yet the lesson is reopened as built.html, so saving adds
    // ".html".
    b.answers.addElement(new String[] { dir + "built" });
    b.press(b.save);
    b.dispose();

    Builder again = new Builder(dir + "built.html");
    assertEquals(2, again.pages[0].size());
    VVBPage p = page(again.pages, 0, 0);
    assertEquals("Sky", p.getPageLabel());
    assertEquals("120", p.getLoopSpeed());
    assertEquals("Page 2", page(again.pages, 0, 1).getPageLabel());
    assertEquals("40&30", p.getCursorPos());
    assertEquals(1, p.getPortalVector().size());
    assertEquals("alpha", again.file.getDoHTML().getParam("group"));

    // and the client shows what the builder saved
    ViewClient vc = Lessons.client("built.html");
    assertEquals("Sky", vc.pageChoice.getItem(0));
    assertEquals(2, vc.pages.size());
    Lessons.closeAll();
  }
}

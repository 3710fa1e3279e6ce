/*
 * Runs ViewClient instances against the local relay, using the Lessons helpers to write lessons,
 * press buttons, post events and read the colour of a pixel. It covers frame looping, how one
 * group follows another client's page changes, drawings and blackboard, Load messages, asking for
 * a missing group, the registration ID dialog, and leaving the relay on close. Each test polls
 * with Lessons.waitFor, because the other clients react on their own threads, and closes every
 * client afterwards.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Window;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The client applet as VisitFrame runs it, on the local relay.
 */
public class ClientTest {

  @After
  public void leave() {
    Lessons.closeAll();
  }

  /**
   * A press followed by one drag becomes one line from the press point to the drag point, for
   * example {10,10,60,10}.
   */
  static void drag(ViewClient vc, int x1, int y1, int x2, int y2) throws Exception {
    Lessons.post(vc.display, new Event(vc.display, 0, Event.MOUSE_DOWN, x1, y1, 0, 0));
    Lessons.post(vc.display, new Event(vc.display, 0, Event.MOUSE_DRAG, x2, y2, 0, 0));
  }

  @Test
  public void showsTheLessonAndLoopsItsFrames() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("show.html", "<param name=\"group\" value=\"show\">\n"));
    Vector seen = new Vector(), frames = new Vector();
    // The first three lesson colours, kept to 24 bits so they compare with the pixel values that
    // Lessons.shown returns.
    for (int i=0; i<3; i++)
      frames.addElement(Lessons.COLORS[i].getRGB() & 0xffffff);
    // Samples the same pixel until all three frame colours have been seen, which shows that the
    // frames loop.
    Lessons.waitFor(() -> {
      seen.addElement(Lessons.shown(a, 5, 5));
      return seen.containsAll(frames);
    }, 5000);

    Lessons.press(a.next);     // one frame: it stays on it
    Lessons.waitFor(() -> Lessons.shown(a, 5, 5) == 0xffff00, 5000);
    Thread.sleep(400);
    assertEquals(0, a.frame);
    assertEquals("Fog", a.pageChoice.getSelectedItem());

    // an image still loading when the wait ends is not counted as loaded
    boolean[] got = new boolean[1];
    // Each check and wait of this tracker reports the image as not loaded.
    new ViewGetImages(a, new MediaTracker(a) {
      public boolean checkID(int id) { return false; }
      public boolean checkID(int id, boolean load) { return false; }
      public boolean waitForID(int id, long ms) { return false; }
    }, got).run();
    assertFalse(got[0]);
  }

  @Test
  public void theGroupFollowsPagesDrawingsAndBlackboard() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("alpha.html", "<param name=\"group\" value=\"alpha\">\n"));
    ViewClient b = Lessons.client("alpha.html");
    ViewClient c = Lessons.client(Lessons.lesson("beta.html", "<param name=\"group\" value=\"beta\">\n"));
    // Gives all three clients time to join their groups before messages are sent.
    Thread.sleep(300);

    Lessons.press(a.next);
    // b is in a's group, so it follows; c, in group beta, must stay unchanged, as checked at the
    // end.
    Lessons.waitFor(() -> b.current == 1, 3000);
    drag(a, 10, 10, 60, 10);
    Lessons.waitFor(() -> b.lines.size() == 1, 3000);
    assertArrayEquals(new int[] { 10, 10, 60, 10 }, (int[]) b.lines.elementAt(0));
    Lessons.press(a.blackboard);
    Lessons.waitFor(() -> b.blank, 3000);
    Thread.sleep(300);
    assertEquals(0x000000, Lessons.shown(b, 100, 100));   // background colour
    assertEquals(0xffffff, Lessons.shown(b, 30, 10));     // the drawing stays
    Lessons.press(a.blackboard);
    Lessons.waitFor(() -> !b.blank, 3000);

    // the Pages window: Next from the last page wraps to the first, keeping the drawing
    Lessons.press(a.pagesButton);
    Window pagesWindow = Lessons.window(ViewDatasets.class);
    ((Checkbox) Lessons.find(pagesWindow, Checkbox.class, "Keep graphics")).setState(true);
    Lessons.press(Lessons.find(pagesWindow, Button.class, "Next"));
    Lessons.waitFor(() -> b.current == 0, 3000);
    Thread.sleep(200);
    assertEquals(1, b.lines.size());
    // Prev from the first page wraps to the last and clears it
    Lessons.press(a.prev);
    // a's own Prev does not keep drawings, so the wrap to the last page clears b's line.
    Lessons.waitFor(() -> b.current == 1 && b.lines.size() == 0, 3000);
    pagesWindow.dispose();

    assertEquals(0, c.current);
    assertEquals(0, c.lines.size());
    assertFalse(c.blank);
  }

  @Test
  public void loadMessagesKeepOrClearTheDrawings() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("load.html", "<param name=\"group\" value=\"load\">\n"));
    drag(a, 1, 1, 5, 5);
    // Page numbers in Load are one-based, so 2 selects index 1; "t" keeps the drawing and "f"
    // clears it. For this two-page lesson, 3 and 0 are out of range and change nothing.
    a.handleMessage("Load:2,t");
    assertEquals(1, a.current);
    assertEquals(1, a.lines.size());
    a.handleMessage("Load:3,f");
    a.handleMessage("Load:0,f");
    assertEquals(1, a.current);
    a.handleMessage("Load:1,f");
    assertEquals(0, a.current);
    assertEquals(0, a.lines.size());
  }

  @Test
  public void aLessonWithoutGroupAsksForOne() throws Exception {
    // The Ear joins group gamma on port 44444 and records the lines it receives.
    Lessons.relay();
    Lessons.Ear ear = new Lessons.Ear(44444, "gamma");
    ViewClient a = Lessons.client(Lessons.lesson("nogroup.html", ""));
    Window ask = Lessons.window(GetGroupName.class);
    TextField tf = (TextField) Lessons.find(ask, TextField.class, null);
    // An action event on the text field enters the group name, and the prompt closes.
    Lessons.post(tf, new Event(tf, Event.ACTION_EVENT, "gamma"));
    Lessons.waitFor(() -> !ask.isShowing(), 3000);
    Lessons.press(a.next);
    // Next from the first page goes out as page 2, one-based, with "f" for no kept graphics.
    Lessons.waitFor(() -> ear.heard("Load:2,f"), 3000);
  }

  @Test
  public void registerAsksForAnIdFirst() throws Exception {
    String file = Lessons.lesson("register.html",
        "<param name=\"group\" value=\"reg\">\n<param name=\"register\" value=\"true\">\n");
    ViewClient[] a = new ViewClient[1];
    // The client is built on another thread, because its constructor does not return until the ID
    // dialog is answered.
    new Thread(() -> { try { a[0] = Lessons.client(file); } catch (Exception e) {} }).start();
    Window id = Lessons.window(IdDialog.class);
    Button submit = (Button) Lessons.find(id, Button.class, "Submit");
    Lessons.press(submit);     // blank ID: the dialog stays
    Thread.sleep(300);
    assertTrue(id.isShowing());
    ((TextField) Lessons.find(id, TextField.class, null)).setText("Ann-Lee");
    Lessons.press(submit);
    Lessons.waitFor(() -> a[0] != null, 10000);
    // The hyphen in the ID entered is read as a space.
    assertEquals("Ann Lee", a[0].getUserID());
    // The relay stores everything after "Hello:", so the client's Hello ends with the ID in
    // brackets.
    Lessons.waitFor(() -> hellos().contains("false [Ann Lee]"), 3000);
  }

  static Vector hellos() {
    Vector v = new Vector();
    // Iterates over a copy, since relay threads can add or remove connections meanwhile.
    for (Object c : (Vector) Lessons.local.vs.clients.clone()) v.addElement(((Connection) c).hello);
    return v;
  }

  @Test
  public void closingLeavesTheRelay() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("leave.html", "<param name=\"group\" value=\"leave\">\n"));
    // The relay lists the group with its member count, here one.
    Lessons.waitFor(() -> Lessons.local.vs.groupList().contains("leave (1)"), 3000);
    Lessons.closeAll();
    Lessons.waitFor(() -> !Lessons.local.vs.groupList().contains("leave"), 3000);
  }
}

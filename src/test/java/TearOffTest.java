/*
 * Pressing the tear button moves the client's controls into a ControlFrame, where they still work.
 * Posting WINDOW_DESTROY to that frame hides it, returns floatPanel to the client and puts the
 * controls back in its sub_panel. The tearoff parameter set to false removes the tear button; set
 * to always, the controls start in a ControlFrame.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class TearOffTest {

  @After
  public void leave() {
    Lessons.closeAll();
  }

  @Test
  public void tearUseAndPasteBack() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("tear.html", "<param name=\"group\" value=\"tear\">\n"));
    Lessons.press(a.floatPanel.tear_button);
    Window frame = Lessons.window(ControlFrame.class);
    assertSame(frame, a.controls.getParent());
    // While torn off, floatPanel has no parent.
    assertNull(a.floatPanel.getParent());

    Lessons.press(a.next);
    assertEquals(1, a.current);

    // Posted as the window's close button would, on the event thread.
    Lessons.post(frame, new Event(frame, Event.WINDOW_DESTROY, null));
    assertFalse(frame.isShowing());
    assertSame(a, a.floatPanel.getParent());
    assertSame(a.floatPanel.sub_panel, a.controls.getParent());
    Lessons.press(a.prev);
    assertEquals(0, a.current);
  }

  @Test
  public void tearoffParamSetsTheStart() throws Exception {
    ViewClient a = Lessons.client(Lessons.lesson("fixed.html",
        "<param name=\"group\" value=\"tear\">\n<param name=\"tearoff\" value=\"false\">\n"));
    // Looked up by the tear button's full label.
    assertNull(Lessons.find(a, Button.class, "Click here to tear controls to separate frame"));
    assertSame(a, a.controls.getParent());

    ViewClient b = Lessons.client(Lessons.lesson("always.html",
        "<param name=\"group\" value=\"tear\">\n<param name=\"tearoff\" value=\"always\">\n"));
    Window frame = Lessons.window(ControlFrame.class);
    assertSame(frame, b.controls.getParent());
    // Disposed here because closeAll disposes only each client's own frame.
    frame.dispose();
  }
}

/*
 * Two clients load the same quiz lesson in group quiz. The leader moves to page 2, where the quiz
 * button becomes enabled, and opens the quiz, which shows a master frame and a student frame.
 * Submitting with nothing chosen keeps the student frame open, and choosing Right adds a black row
 * to the master frame. An injected wrong answer shows in red, Discussion opens a review, and
 * Dismiss closes both windows.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Label;
import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class QuizTest {

  @After
  public void leave() {
    Lessons.closeAll();
  }

  /**
   * Waits up to 5 s for a showing window of class c that contains the named button, which tells
   * the Submit and Dismiss forms of QuizStudentFrame apart.
   */
  static Window showing(Class c, String button) throws Exception {
    Window[] w = new Window[1];
    Lessons.waitFor(() -> {
      for (Window k : Window.getWindows())
        if (c.isInstance(k) && k.isShowing() && Lessons.find(k, Button.class, button) != null) w[0] = k;
      return w[0] != null;
    }, 5000);
    return w[0];
  }

  @Test
  public void quizRoundTripThroughTwoClients() throws Exception {
    String file = Lessons.lesson("quiz.html", "<param name=\"group\" value=\"quiz\">\n" +
        "<param name=\"quiz2\" value=\"[18] Which one is fog?`Left,Right`Right\">\n");
    ViewClient leader = Lessons.client(file);
    ViewClient student = Lessons.client(file);
    // The name given here is the one the master frame lists.
    student.processId("Bea");
    // Page 1 has no quiz parameter, so the button starts disabled.
    assertFalse(leader.quiz.isEnabled());
    Lessons.press(leader.next);
    assertTrue(leader.quiz.isEnabled());
    Lessons.press(leader.quiz);

    Window master = showing(QuizMasterFrame.class, "Discussion");
    Window ask = showing(QuizStudentFrame.class, "Submit");
    Button submit = (Button) Lessons.find(ask, Button.class, "Submit");
    Lessons.press(submit);      // nothing chosen: it stays
    Thread.sleep(500);
    assertTrue(ask.isShowing());
    ((Checkbox) Lessons.find(ask, Checkbox.class, "Right")).setState(true);
    Lessons.press(submit);
    // The label text has two spaces after the equals sign, so the lookup matches it exactly.
    Lessons.waitFor(() -> Lessons.find(master, Label.class, "1: Bea =  Right") != null, 5000);
    assertEquals(Color.black, Lessons.find(master, Label.class, "1: Bea =  Right").getForeground());
    Lessons.waitFor(() -> !ask.isShowing(), 3000);

    // a wrong answer shows in red
    leader.handleMessage("Response: Cy , Left");
    assertEquals(Color.red, Lessons.find(master, Label.class, "2: Cy =  Left").getForeground());

    Lessons.press(Lessons.find(master, Button.class, "Discussion"));
    Window review = showing(QuizStudentFrame.class, "Dismiss");
    assertNotNull(Lessons.find(review, Label.class, "Right"));
    Lessons.press(Lessons.find(master, Button.class, "Dismiss"));
    Lessons.waitFor(() -> !review.isShowing() && !master.isShowing(), 5000);
  }
}

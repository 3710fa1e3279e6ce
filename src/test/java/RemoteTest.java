/*
 * Opens lessons served by ViewHttpd in VisitRemote. A missing page makes VisitRemote show a
 * JDialog, and a helper thread types a good URL into it; the lesson then shows one of page 1's
 * colours. With the autoplay parameter set, a ViewBrowserPlay window opens, and selecting its
 * first page plays the scripts, which an Ear on port 1631 hears. A ViewPlayIt whose TalkThread
 * calls doneLoad inside send must still run to its end.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.List;
import java.awt.Event;
import java.awt.Window;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * VisitRemote on a lesson that ViewHttpd serves on port 80, with the relay it starts on 1631.
 */
public class RemoteTest {

  @After
  public void leave() {
    Lessons.closeAll();
  }

  static ViewClient remote(String url) throws Exception {
    Lessons.httpd();
    // main runs on its own thread because it can wait on the URL dialog.
    new Thread(() -> VisitRemote.main(new String[] { url })).start();
    VisitRemote win = (VisitRemote) Lessons.window(VisitRemote.class);
    // The client is taken to be the window's first component.
    ViewClient vc = (ViewClient) win.getComponent(0);
    Lessons.opened.addElement(vc);
    // Waits for the first image of page 0.
    Lessons.waitFor(() -> vc.gotImage[0] != null && vc.gotImage[0][0], 10000);
    return vc;
  }

  /**
   * Depth-first search that returns the first component of the type, starting with c itself.
   */
  static Component find(Component c, Class type) {
    if (type.isInstance(c)) return c;
    if (c instanceof java.awt.Container)
      for (Component k : ((java.awt.Container) c).getComponents())
        if (find(k, type) != null) return find(k, type);
    return null;
  }

  @Test
  public void aBadUrlAsksAgainThenTheLessonShows() throws Exception {
    Lessons.lesson("remote.html", "<param name=\"group\" value=\"remote\">\n");
    Lessons.httpd();
    // Started before remote(), so it is already waiting for the dialog; its exceptions are
    // swallowed, so a failure shows as remote() timing out.
    new Thread(() -> {
      try {
        Window ask = Lessons.window(JDialog.class);
        ((JTextField) find(ask, JTextField.class)).setText("http://localhost/remote.html");
        ((JButton) find(ask, JButton.class)).doClick();
      } catch (Exception e) {}
    }).start();
    ViewClient vc = remote("http://localhost/missing.html");
    // The document base is the corrected URL, so relative names resolve against the local server.
    assertEquals("http://localhost/a1.png", new java.net.URL(vc.getDocumentBase(), "a1.png").toString());
    // Page 1 loops through red, green and blue frames, so any of the three passes.
    Lessons.waitFor(() -> Lessons.shown(vc, 5, 5) == 0xff0000 || Lessons.shown(vc, 5, 5) == 0x00ff00
                    || Lessons.shown(vc, 5, 5) == 0x0000ff, 5000);
  }

  @Test
  public void autoplayLessonStartsBrowserPlayback() throws Exception {
    Lessons.autoplay();
    Lessons.lesson("auto.html", "<param name=\"group\" value=\"auto\">\n<param name=\"autoplay\" value=\"true\">\n");
    Lessons.httpd();
    // The Ear joins before the client starts, so it hears every message.
    Lessons.Ear ear = new Lessons.Ear(1631, "auto");
    ViewClient vc = remote("http://localhost/auto.html");
    ViewBrowserPlay play = (ViewBrowserPlay) Lessons.window(ViewBrowserPlay.class);
    assertSame(play, vc.play);
    play.pages.select(0);
    // select() alone posts no event, so the LIST_SELECT that starts playback is posted explicitly.
    Lessons.post(play.pages, new Event(play.pages, Event.LIST_SELECT, Integer.valueOf(0)));
    Lessons.waitFor(() -> ear.heard("Blank:f"), 15000);
    assertEquals(Arrays.asList("Load:1,f", "Load:2,f", "Blank:t", "Load:2,t", "Blank:f"), ear.messages());
    // The script puts Blank:t at 800 and Load:2,f at 400, a 400 gap.
    assertTrue(ear.between("Load:2,f", "Blank:t") >= 350);
    assertEquals(1, vc.current);
    Lessons.waitFor(() -> !play.isPlaying, 10000);

    // a Load the client answers before its send returns still lets the page go on
    play.setAutoMode(false);
    // A one-element array lets the anonymous TalkThread reach the page that is created after it.
    ViewPlayIt[] page = new ViewPlayIt[1];
    TalkThread quick = new TalkThread(play, "localhost", 1631) {
      public synchronized void send(String mes) {
        super.send(mes);
        // doneLoad runs inside send, before send returns, which is the case under test.
        if (mes.startsWith("Load:")) page[0].doneLoad();
      }
    };
    page[0] = new ViewPlayIt(vc, play, new java.net.URL(vc.getDocumentBase(), "autoplay/page2.au"),
                             new java.net.URL(vc.getDocumentBase(), "autoplay/page2.ant"), quick);
    Thread t = new Thread(page[0]);
    t.start();
    // Waits at most 8 s; the assertion then requires the page thread to have finished.
    t.join(8000);
    quick.stop();
    assertFalse(t.isAlive());
    play.dispose();
  }
}

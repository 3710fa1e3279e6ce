/*
 * Writes lesson fixtures into the working directory and starts the shared servers and clients that
 * the tests drive. The fixtures are four solid-colour PNGs, an applet page with its parameters,
 * and two autoplay scripts, each with an AU tone. A local relay thread is started once, and
 * ViewHttpd on port 80 once per JVM. client() builds a ViewClient inside a VisitFrame from a
 * lesson file and records it in the static opened Vector; Ear records itself there too, and
 * closeAll() shuts everything in it and empties it. The remaining helpers post AWT events on the
 * event thread, poll conditions with a deadline, find windows and components, and read the
 * client's offscreen pixels.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: lesson folders in the working directory, the relays the
 * programs start, and a listener on a group.
 */
public class Lessons {
  /**
   * Index i colours the i-th file written by images(), so shown() results can be compared against
   * these RGB values.
   */
  static final Color[] COLORS = { Color.red, Color.green, Color.blue, Color.yellow };
  /**
   * Set only by relay(), under the class lock, so every client in the JVM shares one relay.
   */
  static ViewLocalServer local;
  /**
   * Holds only Ear and ViewClient objects; closeAll casts anything that is not an Ear to
   * ViewClient.
   */
  static Vector opened = new Vector();   // clients and ears to close after a test

  // frames a1..a3 (red, green, blue), b (yellow)
  static void images() throws Exception {
    String[] names = { "a1.png", "a2.png", "a3.png", "b.png" };
    for (int i=0; i<names.length; i++) {
      // An RGB image with no alpha, so a filled pixel reads back as exactly the COLORS entry.
      BufferedImage im = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = im.getGraphics();
      g.setColor(COLORS[i]);
      g.fillRect(0, 0, 200, 150);
      ImageIO.write(im, "png", new File(names[i]));
    }
  }

  /**
   * Regenerates the images, then writes the page with params inserted just before the closing
   * applet tag, so callers can add a group or other settings; it returns the file name so it can
   * be passed straight to client().
   */
  static String lesson(String file, String params) throws Exception {
    images();
    FileWriter w = new FileWriter(file);
    w.write("<html><body>\n<applet code=\"ViewClient.class\" width=\"300\" height=\"220\">\n" +
            "<param name=\"labels\" value=\"Clouds,Fog\">\n" +
            "<param name=\"page1\" value=\"a1.png,a2.png,a3.png\">\n<param name=\"loop1\" value=\"t\">\n" +
            "<param name=\"speed1\" value=\"100\">\n<param name=\"page2\" value=\"b.png\">\n" +
            "<param name=\"backcolor\" value=\"#000000\">\n<param name=\"forecolor\" value=\"#ffffff\">\n" +
            params + "</applet>\n</body></html>\n");
    w.close();
    return file;
  }

  // recorded pages: page1 loads both pages and blanks, page2 loads itself and unblanks
  static void autoplay() throws Exception {
    new File("autoplay").mkdir();
    // Each line pairs an offset before the @ with a message; PlaybackTest expects these five
    // messages in this order, with Load:2,f 400 after Load:1,f.
    String[] scripts = { "0@Load:1,f\n400@Load:2,f\n800@Blank:t\n", "0@Load:2,t\n200@Blank:f\n" };
    for (int p=1; p<=2; p++) {
      FileWriter w = new FileWriter("autoplay/page" + p + ".ant");
      w.write(scripts[p-1]);
      w.close();
      // Page 1 gets 16000 bytes, which is 8000 two-byte frames, or one second; page 2 gets 32000
      // bytes, or two seconds.
      byte[] tone = new byte[8000 * 2 * p];      // p seconds at 8 kHz, 16 bit
      for (int i=0; i<tone.length/2; i++)
        tone[2*i] = (byte) (40 * Math.sin(i * 0.3));
      javax.sound.sampled.AudioFormat f = new javax.sound.sampled.AudioFormat(8000f, 16, 1, true, true);
      // The length is given in frames, and one mono 16-bit frame is two bytes, hence tone.length /
      // 2.
      javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(
          new java.io.ByteArrayInputStream(tone), f, tone.length / 2),
          javax.sound.sampled.AudioFileFormat.Type.AU, new File("autoplay/page" + p + ".au"));
    }
  }

  static synchronized void relay() throws Exception {
    // Later calls reuse the running server; synchronized so two tests cannot start two servers.
    if (local != null) return;
    local = new ViewLocalServer();
    new Thread(local).start();
    // Fails through waitFor's assertion if the server's vs field is still null after 5 s.
    waitFor(() -> local.vs != null, 5000);
  }

  static synchronized void httpd() throws Exception {
    if (System.getProperty("httpd.started") != null) return;
    // The property is set before the thread starts, so a second call returns at once even while
    // the server is still starting.
    System.setProperty("httpd.started", "true");
    Thread t = new Thread(() -> {
      // An exception from main is only printed, so a failed start surfaces later in the tests that
      // connect.
      try { ViewHttpd.main(new String[] { "80" }); } catch (Exception e) { System.out.println(e); }
    });
    t.setDaemon(true);
    t.start();
    // This fixed pause is the only wait for the server to be ready.
    Thread.sleep(1000);
  }

  /**
   * The client on a lesson as VisitFrame's main sets it up, against the local relay.
   */
  static ViewClient client(String file) throws Exception {
    relay();
    Hashtable pars = new Hashtable();
    // Added before parsing, so the key is already present when tokenIt fills in the page's
    // parameters.
    pars.put("VisitFrame", "VisitFrame");
    // tokenIt reads the applet tag's attributes and params into pars; width and height come from
    // there (300 and 220 for lesson()).
    assertTrue(new AppletParams(new FileInputStream(file)).tokenIt(pars, true));
    pars.put("host", "localhost");
    pars.put("port", "44444");
    ViewClient vc = new ViewClient();
    new VisitFrame(vc, Integer.parseInt((String) pars.get("width")),
                   Integer.parseInt((String) pars.get("height")), pars);
    // Registered before the wait, so closeAll still cleans up if the image never arrives.
    opened.addElement(vc);
    // The null check comes first because the current page's gotImage row may not exist yet.
    waitFor(() -> vc.gotImage[vc.current] != null && vc.gotImage[vc.current][0], 10000);
    return vc;
  }

  // leaves as closing the window does, without ending the tests' JVM
  static void closeAll() {
    for (Object o : opened) {
      // An Ear only needs its TalkThread stopped.
      if (o instanceof Ear) ((Ear) o).talk.stop();
      else {
        ViewClient vc = (ViewClient) o;
        vc.stop();
        vc.destroy();
        vc.getFrame().dispose();
      }
    }
    // Emptied so the next test starts with nothing registered.
    opened.removeAllElements();
  }

  // an action event from target, handled on the event thread as AWT does
  static void press(Component target) throws Exception {
    // The event argument is the component's label, or null for types labelOf does not know.
    post(target, new java.awt.Event(target, java.awt.Event.ACTION_EVENT, labelOf(target)));
  }

  static void post(Component target, java.awt.Event e) throws Exception {
    // invokeAndWait returns only after the handler has run, so assertions right after press() see
    // its effect.
    java.awt.EventQueue.invokeAndWait(() -> target.postEvent(e));
  }

  static void waitFor(BooleanSupplier ok, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    // The condition is tested before the deadline, so a condition that becomes true late still
    // passes; each poll sleeps 50 ms.
    while (!ok.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  static Window window(Class c) throws Exception {
    // A one-element array because the lambda cannot assign a local variable.
    Window[] found = new Window[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (c.isInstance(w) && w.isShowing()) found[0] = w;
      return found[0] != null;
    }, 10000);
    return found[0];
  }

  static Component find(Container c, Class type, String label) {
    for (Component k : c.getComponents()) {
      // Depth-first in component order, returning the first match; a null label matches any
      // component of the type.
      if (type.isInstance(k) && (label == null || label.equals(labelOf(k)))) return k;
      if (k instanceof Container) {
        Component f = find((Container) k, type, label);
        if (f != null) return f;
      }
    }
    return null;
  }

  private static String labelOf(Component k) {
    if (k instanceof java.awt.Button) return ((java.awt.Button) k).getLabel();
    // Checkbox and Label text is trimmed but Button labels are not, so callers pass button labels
    // exactly.
    if (k instanceof java.awt.Checkbox) return ((java.awt.Checkbox) k).getLabel().trim();
    if (k instanceof java.awt.Label) return ((java.awt.Label) k).getText().trim();
    return null;
  }

  // the colour the client's display shows at x,y
  static int shown(ViewClient vc, int x, int y) {
    // Masking drops the alpha byte, so red compares equal to 0xff0000.
    return ((BufferedImage) vc.offscreen).getRGB(x, y) & 0xffffff;
  }

  /**
   * A member of a group that keeps every line it hears.
   */
  static class Ear implements ViewParent {
    /**
     * heard and times are parallel: the message at index i arrived at times[i].
     */
    Vector heard = new Vector();
    Vector times = new Vector();
    TalkThread talk;

    Ear(int port, String group) throws Exception {
      // Connects to the given port, then sends Hello before GroupName, and registers itself so
      // closeAll stops its thread.
      talk = new TalkThread(this, "localhost", port);
      talk.start();
      talk.send("Hello:false [ear]");
      talk.send("GroupName:" + group);
      opened.addElement(this);
    }
    public void handleMessage(String mes) {
      // The time is added before the message, so both vectors stay at the same length and index.
      times.addElement(System.currentTimeMillis());
      heard.addElement(mes);
    }
    public void showStatus(String mes) {}
    public void setMessageImage(String t) {}
    boolean heard(String mes) { return heard.contains(mes); }

    // ms from the first to the second message
    long between(String first, String second) {
      // Uses the first occurrence of each message; the result is negative if second came first,
      // and a message never heard gives index -1, which throws.
      return (Long) times.elementAt(heard.indexOf(second)) - (Long) times.elementAt(heard.indexOf(first));
    }

    // what it heard but the group lists
    Vector messages() {
      Vector v = new Vector();
      for (Object m : heard) if (!((String) m).startsWith("CurrentGroups:")) v.addElement(m);
      return v;
    }
  }
}

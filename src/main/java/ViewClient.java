/*
 * Runs the lesson viewer applet. It reads pages from the pageN, labels, loopN and speedN params,
 * builds a double-buffered display and a control panel, torn off through FloatPanel unless tearoff
 * is "false", and opens a TalkThread to the server. A local action changes state, repaints and
 * sends one "Key:text" line. handleMessage applies the same keys from other clients without
 * sending them on, so a page change or a drawn line goes round the group once. The animator thread
 * steps frames and starts loading the first page. A page's images are fetched only when it is
 * first shown, and are drawn once its gotImage flags are set.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The client applet: shows a lesson's pages of looping images, and keeps
 * page, drawings, blackboard and quizzes in step with the rest of its group
 * through the relay server.
 */
public class ViewClient extends Applet implements ViewParent, IdProcessor, Runnable
{
  /**
   * Frame vectors hold file names here, not the VVBFrame objects the builder uses.
   */
  Vector pages = new Vector();          // VVBPage, frames as file names
  /**
   * These three arrays are indexed by page, and an entry stays null until that page is first
   * shown.
   */
  Image[][] images;
  boolean[][] gotImage;
  MediaTracker[] trackers;
  ViewGetImages loader = null;
  /**
   * current is the page index and frame the index within that page's frames.
   */
  int current = 0, frame = 0;
  boolean blank = false;
  /**
   * Each segment is {x1, y1, x2, y2} in display coordinates.
   */
  Vector lines = new Vector();          // int[4] segments drawn on this page
  int lastX, lastY;
  Color bg = Color.white, fg = Color.black;
  /**
   * Extra milliseconds: pause is added on a looping page's last frame and pauseFirst on its first.
   */
  int pause = 0, pauseFirst = 0;
  String status = "";

  Canvas display;
  Image offscreen;
  Panel controls;
  FloatPanel floatPanel = null;
  Choice pageChoice;
  Button prev, next, pagesButton, blackboard, quiz;
  ViewDatasets datasets = null;
  Dimension datasetsSize = new Dimension(300, 250);

  TalkThread talk = null;
  String host, group, userID = "anonymous";
  int port = 1631;
  /**
   * The group picker is offered at most once per applet.
   */
  boolean askedGroup = false;
  ViewBrowserPlay play = null;
  QuizMasterFrame master = null;
  String masterAnswers = "";
  Vector quizWindows = new Vector();
  Thread animator = null;
  /**
   * The automatic tear-off happens only on the first start, not again after a stop and a restart.
   */
  boolean tornOnce = false;

  public void init() {
    bg = color(getParameter("backcolor"), bg);
    fg = color(getParameter("forecolor"), fg);
    pause = number(getParameter("pause"), 0);
    pauseFirst = number(getParameter("pause_on_first"), 0);
    setBackground(bg);
    setForeground(fg);

    // Labels are matched to pages in order, and a page without one is called "Page n". Pages are
    // read until the first missing pageN.
    StringTokenizer labels = new StringTokenizer(getParameter("labels") == null ? "" : getParameter("labels"), ",");
    pageChoice = new Choice();
    for (int n=1; getParameter("page"+n) != null; n++) {
      StringTokenizer st = new StringTokenizer(getParameter("page"+n), ",");
      Vector fv = new Vector();
      while (st.hasMoreTokens())
        fv.addElement(st.nextToken().trim());
      VVBPage p = new VVBPage();
      p.setFrameVector(fv);
      p.setPageLabel(labels.hasMoreTokens() ? labels.nextToken().trim() : "Page " + n);
      p.setIsLooping(getParameter("loop"+n));
      if (getParameter("speed"+n) != null) p.setLoopSpeed(getParameter("speed"+n));
      pages.addElement(p);
      pageChoice.addItem(p.getPageLabel());
    }
    images = new Image[pages.size()][];
    gotImage = new boolean[pages.size()][];
    trackers = new MediaTracker[pages.size()];

    display = new Canvas() {
      // update paints without clearing first, since paintDisplay fills the whole area from its
      // offscreen image; the usual clear would cause flicker.
      public void update(Graphics g) { paint(g); }
      public void paint(Graphics g) { paintDisplay(g); }
    };
    controls = new Panel();
    controls.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
    prev = new Button("Prev");
    next = new Button("Next");
    pagesButton = new Button("Pages");
    blackboard = new Button("Blackboard");
    quiz = new Button("Quiz");
    controls.add(pageChoice);
    controls.add(prev);
    controls.add(next);
    controls.add(pagesButton);
    controls.add(blackboard);
    controls.add(quiz);
    setLayout(new BorderLayout());
    add("Center", display);
    if ("false".equalsIgnoreCase(getParameter("tearoff")))
      add("South", controls);
    else {
      floatPanel = new FloatPanel(this, controls);
      add("South", floatPanel);
    }
    // Only the first page's quiz decides this here; showPage sets it again for each page shown.
    quiz.setEnabled(getParameter("quiz1") != null);

    if ("true".equalsIgnoreCase(getParameter("register")))
      new IdDialog(getFrame(), this, true);

    host = getParameter("host");
    group = getParameter("group");
    port = number(getParameter("port"), port);
    // Without a server, talk stays null and send does nothing, so the applet still works on its
    // own.
    try {
      talk = new TalkThread(this, host, port);
      talk.start();
      send("Hello:false [" + getUserID() + "]");
      // "Unspecified" counts as no group, as it does for CurrentGroups in handleMessage.
      if (group != null && !group.equals("Unspecified"))
        joinGroup(group);
    } catch (Exception e) {
      showStatus("No link to " + host + ":" + port + " " + e);
      talk = null;
    }
  }

  public void start() {
    animator = new Thread(this);
    animator.start();
    // tearoff "always" presses the tear button through a synthetic action event.
    if (floatPanel != null && !tornOnce && "always".equalsIgnoreCase(getParameter("tearoff"))) {
      tornOnce = true;
      floatPanel.action(new Event(floatPanel.tear_button, Event.ACTION_EVENT, null), null);
    }
  }

  public void stop() {
    // run checks animator against its own thread, so clearing it ends the loop after the current
    // sleep.
    animator = null;
  }

  public void destroy() {
    // The goodbye is sent before the socket is closed.
    send("RemoveMe:");
    if (talk != null) talk.stop();
  }

  /**
   * Steps a looping page's frames, adding the pauses on its first and last
   * frame. The first page starts loading once the document base is known.
   */
  public void run() {
    Thread me = Thread.currentThread();
    while (animator == me) {
      // 100 ms is only a polling interval when the page does not loop.
      int wait = 100;
      // The page is saved before sleeping, so a page change during the sleep does not advance a
      // frame on the new page.
      int pg = current;
      // getDocumentBase can still be null early on, so loading waits for a later pass.
      if (pages.size() > 0 && images[pg] == null && getDocumentBase() != null)
        showPage(pg, true);
      VVBPage p = pages.size() > 0 ? (VVBPage) pages.elementAt(pg) : null;
      int n = (p == null) ? 0 : p.getFrameVector().size();
      boolean looping = p != null && n > 1 && p.getIsLoopingState();
      if (looping) {
        // The default step is 200 ms. E.g. speed 150 with pause_on_first 500 makes frame 0 wait
        // 650 ms, and a page needs at least two frames to loop.
        wait = number(p.getLoopSpeed(), 200);
        if (frame == 0) wait += pauseFirst;
        if (frame == n - 1) wait += pause;
      }
      try { Thread.sleep(wait); } catch (InterruptedException e) {}
      if (looping && pg == current) {
        // The frame wraps to 0 after the last one.
        frame = (frame + 1) % n;
        display.repaint();
      }
    }
  }

  /**
   * Page index+dir, wrapping, shown here and on the rest of the group.
   */
  public void doPage(int dir, int index, boolean keep) {
    if (pages.size() == 0) return;
    // The double modulo keeps negatives in range: with 3 pages, index 0 and dir -1 give ((-1 % 3)
    // + 3) % 3 = 2. The message carries the page one-based.
    int n = ((index + dir) % pages.size() + pages.size()) % pages.size();
    showPage(n, keep);
    send("Load:" + (n+1) + "," + (keep ? "t" : "f"));
  }

  void showPage(int n, boolean keep) {
    current = n;
    frame = 0;
    // keep false clears the drawing, and keep true leaves the lines on the new page.
    if (!keep) lines.removeAllElements();
    pageChoice.select(n);
    if (datasets != null) datasets.setSelected(n);
    quiz.setEnabled(getParameter("quiz" + (n+1)) != null);
    // The old loader is quit so it stops reporting on a page that is no longer shown.
    if (loader != null) loader.quit();
    loader = null;
    if (getDocumentBase() != null) {
      Vector fv = ((VVBPage) pages.elementAt(n)).getFrameVector();
      // Image objects are made once per page, and each image is registered with the tracker under
      // its frame index.
      if (images[n] == null) {
        images[n] = new Image[fv.size()];
        gotImage[n] = new boolean[fv.size()];
        trackers[n] = new MediaTracker(this);
        for (int i=0; i<fv.size(); i++) {
          images[n][i] = getImage(getDocumentBase(), (String) fv.elementAt(i));
          trackers[n].addImage(images[n][i], i);
        }
      }
      // runs on a loaded page too, so doneImageLoad comes for every page shown
      loader = new ViewGetImages(this, trackers[n], gotImage[n]);
      loader.start();
    }
    display.repaint();
  }

  public void doneImageLoad() {
    display.repaint();
    // The playback control is told of each finished load, so it can pace itself on loading.
    if (play != null) play.doneLoad();
  }

  public void toggleBlank() {
    blank = !blank;
    display.repaint();
    send("Blank:" + (blank ? "t" : "f"));
  }

  public void showStatus(String mes) {
    status = mes;
    super.showStatus(mes);
    if (display != null) display.repaint();
  }

  public void setMessageImage(String transName) {
  }

  public void processId(String id) {
    userID = id;
  }

  public String getUserID() {
    return userID;
  }

  public void setGroupName(String name) {
    joinGroup(name);
  }

  /**
   * Joins the group; with autoplay (not under VisitFrame, which has its own
   * playback) the lesson's playback control starts here.
   */
  void joinGroup(String name) {
    group = name;
    send("GroupName:" + name);
    // Playback starts once, on the first join that meets these params.
    if (play == null && "true".equalsIgnoreCase(getParameter("autoplay")) && getParameter("VisitFrame") == null) {
      play = new ViewBrowserPlay(this, group, host, port);
      new Thread(play).start();
    }
  }

  void send(String mes) {
    if (talk != null) talk.send(mes);
  }

  public void handleMessage(String mes) {
    // A line without a colon is ignored. The key is what comes before the first colon, e.g.
    // "Load:3,t" gives key "Load" and text "3,t", which shows page index 2 and keeps the lines.
    int k = mes.indexOf(':');
    if (k < 0) return;
    String key = mes.substring(0, k), text = mes.substring(k+1);
    try {
      if (key.equals("Load")) {
        int n = Integer.parseInt(text.substring(0, text.indexOf(',')).trim());
        // An out-of-range page number is ignored.
        if (n >= 1 && n <= pages.size())
          showPage(n-1, text.substring(text.indexOf(',')+1).trim().equals("t"));
      } else if (key.equals("Blank")) {
        blank = text.trim().equals("t");
        display.repaint();
      } else if (key.equals("Line")) {
        // The text is "x1,y1,x2,y2", the same order mouseDrag sends.
        StringTokenizer st = new StringTokenizer(text, ",");
        int[] l = new int[4];
        for (int i=0; i<4; i++)
          l[i] = Integer.parseInt(st.nextToken().trim());
        lines.addElement(l);
        display.repaint();
      } else if (key.equals("CurrentGroups")) {
        if (!askedGroup && (group == null || group.equals("Unspecified"))) {
          askedGroup = true;
          new GetGroupName(getFrame(), text, null, this);
        }
      } else if (key.equals("Quiz")) {
        // The text is userID`page`quiz, so q[2] and q[3] are the first two backtick fields of the
        // quiz param.
        String[] q = split(text);
        openQuizWindow(q[2] + "`" + q[3]);
      } else if (key.equals("Response")) {
        if (master != null && !master.close) {
          int c = text.indexOf(',');
          // Only the first comma splits the text: the part before it is trimmed, and the rest is
          // passed whole with the stored answers.
          master.addResult(text.substring(0, c).trim(), text.substring(c+1), masterAnswers);
          master.pack();
        }
      } else if (key.equals("Discuss")) {
        if (text.equals("Dismiss")) {
          for (int i=0; i<quizWindows.size(); i++)
            ((QuizStudentFrame) quizWindows.elementAt(i)).closeMe();
          quizWindows.removeAllElements();
        } else openQuizWindow(text);
      }
    } catch (Exception e) {
      // Any parse error in a message is caught here, so one bad line cannot end the TalkThread's
      // reading loop.
      System.out.println("Bad message " + mes + ": " + e);
    }
  }

  void openQuizWindow(String quizInfo) {
    QuizStudentFrame qs = new QuizStudentFrame(this, talk, quizInfo, bg, fg);
    quizWindows.addElement(qs);
    new Thread(qs).start();
  }

  /**
   * Sends the current page's quiz to the group and opens the window that
   * gathers the answers.
   */
  void startQuiz() {
    String q = getParameter("quiz" + (current+1));
    if (q == null) return;
    String text = getUserID() + "`" + (current+1) + "`" + q;
    send("Quiz:" + text);
    String[] parts = split(text);
    // The fifth field, left empty when the quiz has no such field, is kept for scoring each
    // Response.
    masterAnswers = parts.length > 4 ? parts[4] : "";
    master = new QuizMasterFrame(talk, bg, fg, parts);
    new Thread(master).start();
  }

  private static String[] split(String text) {
    StringTokenizer st = new StringTokenizer(text, "`");
    // There are always at least 5 entries, padded with "", so q[3] and parts[4] exist, e.g. "a`b"
    // gives {"a","b","","",""}. Empty fields are skipped, so "a``b" gives "a" then "b".
    String[] parts = new String[Math.max(5, st.countTokens())];
    for (int i=0; i<parts.length; i++)
      parts[i] = st.hasMoreTokens() ? st.nextToken() : "";
    return parts;
  }

  public boolean action(Event evt, Object what) {
    // Prev and Next move from the current page, and the Choice passes its index with a step of 0.
    if (evt.target == prev) doPage(-1, current, false);
    else if (evt.target == next) doPage(1, current, false);
    else if (evt.target == pageChoice) doPage(0, pageChoice.getSelectedIndex(), false);
    else if (evt.target == blackboard) toggleBlank();
    else if (evt.target == quiz) startQuiz();
    else if (evt.target == pagesButton) {
      // Any earlier Pages window is disposed first, so only one stays open.
      if (datasets != null) datasets.dispose();
      datasets = new ViewDatasets(pageChoice, this, datasetsSize);
      datasets.setSelected(current);
    }
    else return false;
    return true;
  }

  public boolean mouseDown(Event evt, int x, int y) {
    if (evt.target != display) return false;
    // Applet coordinates are turned into display coordinates, the space the lines are kept and
    // drawn in.
    lastX = x - display.location().x;
    lastY = y - display.location().y;
    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    if (evt.target != display) return false;
    // Each drag adds a segment from the last point, sends it and makes its end the next start.
    int[] l = { lastX, lastY, x - display.location().x, y - display.location().y };
    lines.addElement(l);
    lastX = l[2];
    lastY = l[3];
    send("Line:" + l[0] + "," + l[1] + "," + l[2] + "," + l[3]);
    display.repaint();
    return true;
  }

  void paintDisplay(Graphics g) {
    Dimension d = display.size();
    if (d.width <= 0 || d.height <= 0) return;
    // The offscreen image is made again whenever the display's size changes.
    if (offscreen == null || offscreen.getWidth(null) != d.width || offscreen.getHeight(null) != d.height)
      offscreen = createImage(d.width, d.height);
    Graphics og = offscreen.getGraphics();
    og.setColor(bg);
    og.fillRect(0, 0, d.width, d.height);
    og.setColor(fg);
    if (!blank) {
      // A frame is drawn only after its loader has marked it. Until then, or when the page has no
      // flags yet, the status text is shown.
      if (gotImage[current] != null && frame < gotImage[current].length && gotImage[current][frame])
        og.drawImage(images[current][frame], 0, 0, display);
      else og.drawString(status, 10, 20);
    }
    // Lines are drawn even while the blackboard blanks the image.
    for (int i=0; i<lines.size(); i++) {
      int[] l = (int[]) lines.elementAt(i);
      og.drawLine(l[0], l[1], l[2], l[3]);
    }
    og.dispose();
    g.drawImage(offscreen, 0, 0, display);
  }

  Frame getFrame() {
    Component c = this;
    // The walk goes up the parents to the first Frame and gives null when there is none.
    while (c != null && !(c instanceof Frame))
      c = c.getParent();
    return (Frame) c;
  }

  static Color color(String s, Color def) {
    try {
      // "#rrggbb" loses its first character and is read as hex, e.g. "#ff0000" gives red. A null
      // or malformed value gives def.
      return new Color(Integer.parseInt(s.trim().substring(1), 16));
    } catch (Exception e) {
      return def;
    }
  }

  static int number(String s, int def) {
    try {
      // A null or non-numeric value gives def.
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return def;
    }
  }
}

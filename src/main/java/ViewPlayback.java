/*
 * Shows a small window that lists the recorded pages found on disk and plays them one at a time
 * over a single TalkThread connection to the relay. The constructor counts the pages, lays out the
 * buttons, connects and sends Hello. The relay's CurrentGroups reply reaches handleMessage, which
 * joins a group and, in autoplay without rangeplay, starts page 1. Each play sets isPlaying and
 * starts a ViewPlayOne thread, whose end reaches signalDone; that either chains to the next page
 * or clears isPlaying. Button and list handlers call stopPage first, which waits for that flag to
 * clear, so a new page starts only after the previous one has ended.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.io.File;
import java.util.StringTokenizer;

/**
 * Plays a lesson's recorded pages from the working directory
 * (autoplay/page1.ant and page1.au, page2...) over the local server on
 * 44444. autoplay runs from page 1 through the last; rangeplay runs on from
 * the page picked; playback plays the picked page only, Prev/Next by hand.
 */
public class ViewPlayback extends Frame implements ViewParent, Runnable
{
    /**
     * The worker for the page now playing, or the last one played; stopPage and quit stop it
     * through this reference.
     */
    ViewPlayOne vp1;
    TalkThread talk = null;
    Button next, prev, stop, quit;
    List pages;
    /**
     * Zero-based index into the list, and -1 until a page is picked; page files are numbered from
     * 1, so playSelectedPage passes pagePointer+1.
     */
    int pagePointer = -1;
    int npages = 0;
    boolean isAutoMode, isRangeMode;
    /**
     * isPlaying and signalStop are polled in stopPage's wait loop and changed in signalDone, which
     * ViewPlayOne calls; volatile makes each write visible to the other thread.
     */
    volatile boolean isPlaying = false;
    volatile boolean signalStop = false;
    boolean shouldStop = false;
    String groupName = null;
    Color backColor;

    public ViewPlayback(boolean autoplay, boolean rangeplay)
    {
      super("Lesson Playback Control");
      isAutoMode = autoplay;
      isRangeMode = rangeplay;
      pages = new List();
      // Counting stops at the first missing file. If page1 to page3 and page5 exist, npages is 3
      // and page5 is never listed.
      while (new File("autoplay/page" + (npages+1) + ".ant").exists()) {
        npages++;
        pages.add("Page " + npages);
      }

      setFont(new Font("sansserif", Font.PLAIN, 12));
      next = new Button("Next");
      prev = new Button("Prev");
      stop = new Button("Stop");
      stop.setEnabled(false);
      quit = new Button("Close");
      // In autoplay, pages advance through signalDone, so Prev and Next start disabled; the list
      // can still be clicked.
      next.setEnabled(!isAutoMode);
      prev.setEnabled(!isAutoMode);
      Panel buttons = new Panel();
      buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
      buttons.add(prev);
      buttons.add(next);
      buttons.add(new Label("      "));
      buttons.add(stop);
      buttons.add(new Label("      "));
      buttons.add(quit);
      setLayout(new BorderLayout(5, 5));
      add("South", buttons);
      add("Center", pages);
      resize(300, 200);
      // Saved so the yellow that the Stop handler paints can be reset when a page starts or
      // playback ends.
      backColor = stop.getBackground();

      // Without a relay connection nothing can play, so a failure here ends the whole process.
      try {
        talk = new TalkThread(this, "localhost", 44444);
        talk.start();
        // The relay answers Hello with CurrentGroups, which handleMessage uses to join a group.
        talk.send("Hello:true [M]");
      } catch (Exception e) {
        System.out.println(e);
        System.exit(1);
      }
      setLocation(10, 10);
      show();
    }

    // waits for Close
    public void run() {
      // Polls once a second until quit sets shouldStop.
      while (!shouldStop) {
        try { Thread.sleep(1000); } catch (Exception e) {}
      }
    }

    public boolean action(Event e, Object o) {
      if (e.target == prev || e.target == next) {
        // The current page is stopped first so that two workers never run at the same time.
        stopPage();
        // Wraps at both ends. With npages 3, Next from index 2 gives 3, which becomes 0. Prev
        // before any pick goes from -1 to -2, which becomes 2. With no pages, the index stays out
        // of range and playSelectedPage does nothing.
        pagePointer += (e.target == next) ? 1 : -1;
        if (pagePointer < 0) pagePointer = npages - 1;
        if (pagePointer >= npages) pagePointer = 0;
        playSelectedPage();
        return true;
      }
      if (e.target == quit) {
        quit();
        return true;
      }
      if (e.target == stop) {
        stop.setBackground(Color.yellow);
        stopPage();
        return true;
      }
      return false;
    }

    public boolean handleEvent(Event e)
    {
      if (e.target == pages && e.id == Event.LIST_SELECT) {
        // The selection is read before stopPage blocks. Index -1, meaning no selection, is ignored
        // by playSelectedPage.
        int picked = pages.getSelectedIndex();
        stopPage();
        pagePointer = picked;
        playSelectedPage();
        return true;
      }
      if (e.id == Event.WINDOW_DESTROY) {
        quit();
        return true;
      }
      return super.handleEvent(e);
    }

    // stops the page that plays and waits for its end
    void stopPage() {
      // Returns at once when nothing plays, so the wait loop below cannot hang.
      if (!isPlaying) return;
      // Tells signalDone not to chain to another page; signalDone clears the flag again.
      signalStop = true;
      if (vp1 != null) vp1.stop();
      // Blocks the caller in 200 ms steps until signalDone clears isPlaying.
      while (isPlaying) {
        try { Thread.sleep(200); } catch (Exception ee) {}
      }
    }

    void playSelectedPage()
    {
      if (pagePointer < 0 || pagePointer >= npages) return;
      pages.select(pagePointer);
      System.out.println("playing page # " + (pagePointer+1));
      // The flag is set before the worker starts, so a stopPage that comes right after waits for
      // this page to end.
      isPlaying = true;
      vp1 = new ViewPlayOne(this, pagePointer+1, talk);
      new Thread(vp1).start();
      stop.setEnabled(true);
      stop.setBackground(backColor);
    }

    /**
     * Called by ViewPlayOne when a page ends. autoplay and rangeplay go on to
     * the next page until the last.
     */
    public void signalDone()
    {
      // Chains only when nothing asked to stop and a later page exists. With npages 3, index 1
      // moves to 2, and index 2 ends playback because 3 < 3 is false.
      if (isAutoMode && !signalStop && pagePointer + 1 < npages) {
        try { Thread.sleep(300); } catch (Exception ee) {}
        pagePointer++;
        // isPlaying stays true across chained pages, so a stopPage during autoplay waits for the
        // whole chain to break.
        playSelectedPage();
      } else {
        stop.setEnabled(false);
        stop.setBackground(backColor);
        // Cleared so that the next play can chain again.
        signalStop = false;
        isPlaying = false;
      }
    }

    void quit() {
      // Does not wait for the worker to end. RemoveMe makes the relay drop this connection and
      // tell the others if a group ends.
      signalStop = true;
      if (vp1 != null) vp1.stop();
      if (talk != null) {
        talk.send("RemoveMe:");
        talk.stop();
      }
      shouldStop = true;
      dispose();
    }

    /**
     * Joins the first group listed while it has none; autoplay then starts at page 1.
     */
    public void handleMessage(String mes) {
      // Acts only on the first group list that arrives while no group has been joined.
      if (!mes.startsWith("CurrentGroups:") || groupName != null) return;
      // substring(14) skips "CurrentGroups:". The first token is the relay's GROUPS header. For
      // "CurrentGroups:GROUPS,alpha (2),beta (1)" the name taken is "alpha (2)", which is cut to
      // "alpha".
      StringTokenizer st = new StringTokenizer(mes.substring(14), ",");
      st.nextToken();
      // With no groups yet, groupName stays null, so a later list, sent when a group starts, is
      // tried again.
      if (!st.hasMoreTokens()) return;
      groupName = st.nextToken();
      int k = groupName.lastIndexOf(" (");
      if (k > 0) groupName = groupName.substring(0, k);
      talk.send("GroupName:" + groupName);
      // Rangeplay waits for a page to be picked in the list.
      if (isAutoMode && !isRangeMode) {
        pagePointer = 0;
        playSelectedPage();
      }
    }

    public void showStatus(String mes) {
      System.out.println("Status=" + mes);
    }

    public void setMessageImage(String transName) {
    }
}

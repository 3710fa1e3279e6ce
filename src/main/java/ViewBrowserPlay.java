/*
 * Shows a playback control window whose list holds the page labels from the applet's
 * comma-separated "labels" parameter, and plays one page at a time. Each page is played by a
 * ViewPlayIt on its own thread, built from that page's .au and .ant URLs relative to the applet's
 * document base. The constructor opens a TalkThread to the given host and port and sends a
 * greeting and the group name. Prev, Next, the list and Stop choose or interrupt pages, and the
 * player reports back through signalDone, which in auto mode moves on to the next page. The AWT
 * thread and player threads share isPlaying and signalStop, and run() ends the process once quit
 * has set shouldStop.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.net.URL;
import java.util.StringTokenizer;

// parent to ViewPlayback talks to over the network

public class ViewBrowserPlay extends Frame implements ViewParent, Runnable
{
  
    /**
     * Replaced on every playSelectedPage, so stop() only ever reaches the most recently started
     * page.
     */
    ViewPlayIt vp1;
    Applet mom;
    TalkThread talk = null;
    Button next, prev, stop, quit;
    /**
     * Starting at -1 makes the first Next select index 0 and the first Prev wrap to npages - 1.
     */
    int pagePointer = -1;
    /**
     * Both flags are written by player threads through signalDone and polled by the AWT thread's
     * wait loops.
     */
    volatile boolean isPlaying = false;
    volatile boolean signalStop = false;
    List pages;
    boolean shouldStop;
    int npages;
    String groupName;
    /**
     * Turned off by ViewPlayIt through setAutoMode when it has to fall back to an applet
     * AudioClip.
     */
    boolean isAutoMode = false;
    Color backColor; 
    /**
     * Polls once a second, when run on a thread, and exits the JVM with status 0 after quit sets
     * shouldStop.
     */
    public void run() {		// just waits until doned
       while (!shouldStop) {
           try {
              Thread.sleep(1000);
           } catch (Exception e) {
           }
       }
       System.out.println("VISITPlayback completed...");
       System.exit(0);
    }
  
    public ViewBrowserPlay(Applet mom, String nm, String host, int port) 
    {
       super("VISITview Lesson Playback Control");
       shouldStop = false;
       isAutoMode = true;
       this.mom = mom;
       pages = new List();
       groupName = "Unspecified";

       try {
           groupName = nm;
           // A missing parameter makes StringTokenizer throw, which exits with status 1; "Intro,
           // Radar ,End" gives three trimmed entries and npages 3.
           String lb = mom.getParameter("labels");
           StringTokenizer st = new StringTokenizer(lb, ",");
           npages = st.countTokens();
           for (int i=0;i<npages;i++) {
             pages.add(st.nextToken().trim());
           }
      } catch (Exception e) {
           System.out.println("Can't start:"+e);
           System.exit(1);
      }

      Dimension d = new Dimension(300, 200);

      setFont(new Font("sansserif",Font.PLAIN,12));
      next = new Button("Next");
      prev = new Button("Prev");
      stop = new Button("Stop");
      // Stop stays disabled until a page starts playing.
      stop.setEnabled(false);
      signalStop = false;
      quit = new Button("Close");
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
      resize(d);
      // Kept so Stop can be reset from the yellow it turns on a stop request.
      backColor = stop.getBackground(); 
    
      try {
             // Without a link the window is not usable, so any failure here exits with status 1.
             talk = new TalkThread(this, host, port); 
             talk.start();
             talk.send("Hello:true [M]");
      } catch(Exception e) {
           System.out.println(e);
           talk = null;
           System.exit(1);
      }
      // handleMessage sends this again whenever a CurrentGroups: message arrives.
      talk.send("GroupName:"+groupName);
      setLocation(10,10);
      show();
    }

    public boolean action(Event e, Object o) {

        if (e.target == prev) {
           // Only in manual mode does Prev interrupt the page in progress: signalStop sends
           // signalDone down its non-advancing branch, which clears isPlaying and ends this 200 ms
           // poll.
           if (isPlaying && !isAutoMode) {
               signalStop = true;
		if (vp1 != null) {
                     vp1.stop();
                }
                while (isPlaying) {
                   try{Thread.sleep(200);}catch(Exception ee) {};
		}
            }
            pagePointer--;
            // Wraps around: Prev from index 0 with npages 3 gives index 2.
            if (pagePointer < 0) pagePointer = npages - 1;
            playSelectedPage();
            return (false);
        }

        if (e.target == next) {
            if (isPlaying && !isAutoMode) {
              signalStop = true;
		if (vp1 != null) {
                   vp1.stop();
             }
                while (isPlaying) {
                      try{Thread.sleep(200);}catch(Exception ee) {}; 
		}
            }
            pagePointer++;
            // Wraps around: Next from index 2 with npages 3 gives index 0.
            if (pagePointer >= npages) pagePointer = 0;
            playSelectedPage();
            return (false);
        }
        if (e.target == quit) {
           quit();
           return(true);
        }
        if (e.target == stop) {
           // This only requests the stop; signalDone restores the colour and re-enables the list
           // when the player finishes.
           signalStop = true;
           stop.setBackground(Color.yellow);
           pages.setEnabled(false);
   	   if (vp1 != null) {
	          vp1.stop();
           }
        }
        return(false);
    }

    public boolean handleEvent(Event e) 
    {
   
      int m=-1;
      if (e.target == pages && e.id == Event.LIST_SELECT) {
          // A selection during playback first stops the page and waits for signalDone to clear
          // isPlaying; only then does the newly selected index play.
          if (isPlaying) {
           signalStop = true;
           stop.setBackground(Color.yellow);
           stop.setEnabled(false);
           pages.setEnabled(false);
   	   if (vp1 != null) {
	          vp1.stop();
              }
              while (isPlaying) {
                   try{Thread.sleep(200);}catch(Exception ee) {}; 
	      }

           }
           if (e.arg != null && !isPlaying) {
              pagePointer = pages.getSelectedIndex();
              playSelectedPage();
              return true;
           }
      }          
      return(super.handleEvent(e));
    }
    
    public void doneLoad()
    {
       if (vp1 != null) vp1.doneLoad();
    }
 
    void playSelectedPage()
    {
       pages.select(pagePointer);
       // Page numbers are 1-based, so index 0 loads autoplay/page1.au and autoplay/page1.ant.
       int p = pagePointer + 1;
       System.out.println("getting page # " + p);
       // Set before the page's thread starts, whose signalDone may clear it at once.
       isPlaying = true;
       try {
          URL f2, f1;
          f1 = new URL(mom.getDocumentBase(), "autoplay/page"+p+".au");
          f2 = new URL(mom.getDocumentBase(), "autoplay/page"+p+".ant");
          vp1 = new ViewPlayIt(mom, this, f1, f2, talk);
          new Thread(vp1).start();
          
       } catch (Exception e) {
          System.out.println("Exception:" + e);
       }
       stop.setEnabled(true);
       stop.setBackground(backColor);
       // During auto playback Prev and Next are disabled, and the list stays enabled so a
       // selection can interrupt.
       if (isAutoMode) {
           next.setEnabled(false);
           prev.setEnabled(false);
           pages.setEnabled(true);
           pages.select(pagePointer);
       }
    }

    public void setAutoMode(boolean b)
    {
        isAutoMode = b;
        if (!isAutoMode) {
            next.setEnabled(true);
            prev.setEnabled(true);
        }
    }

    /**
     * Runs on the player's thread. In auto mode without a stop request, it pauses 300 ms and
     * advances; moving past the last page (index 2 with npages 3) resets to 0 and re-enables the
     * controls, otherwise the next page starts.
     */
    public void signalDone() 
    {
       if (isAutoMode && !signalStop) {
            try{Thread.sleep(300);}catch(Exception ee) {};
            pagePointer++;
            if (pagePointer >= npages) {
                pagePointer = 0;
                isPlaying = false;
                stop.setEnabled(false);
                stop.setBackground(backColor);
                next.setEnabled(true);
                prev.setEnabled(true);
                pages.setEnabled(true);
            } else {
               playSelectedPage();
            }
       } else {
          isPlaying = false;
          stop.setEnabled(false);
          stop.setBackground(backColor);
          next.setEnabled(true);
          prev.setEnabled(true);
          pages.setEnabled(true);
       }
       // Cleared after either branch so a stop request affects only the page that just ended.
       signalStop = false;
    }
               
    /**
     * Exceptions are swallowed so a missing link or player cannot block shutdown; shouldStop lets
     * run() exit the process.
     */
    void quit() {
        try {
             talk.send("RemoveMe:");
             talk.stop();
       } catch (Exception e) {}
        talk=null;
        signalStop = true;
        shouldStop = true;
        try { vp1.stop(); }
        catch (Exception e1) {}
        try { Thread.sleep(1000); } catch (Exception e2) {}
        dispose();
    }
    
    /**
     * Any message other than CurrentGroups: is ignored.
     */
    public void handleMessage(String mes) {
       if (mes.startsWith("CurrentGroups:")) {
          talk.send("GroupName:"+groupName);
       }
    }
       
    public void showStatus(String mes) {
       System.out.println("Status="+mes);
    }
    
    public void setMessageImage(String transName) {
    }
     
}

import java.awt.MediaTracker;

/**
 * Waits in the background for the tracker's images to load.
 */
public class ViewGetImages extends Thread
{
  private ViewClient parent;
  boolean [] got_image;
  boolean [] started_image;
  MediaTracker tracker;

  private volatile boolean shouldQuit=false;

  public ViewGetImages(ViewClient p, MediaTracker m, boolean [] got_im) {
    parent = p;
    tracker = m;
    got_image = got_im;
    started_image = new boolean[got_image.length];
    for (int i=0; i<started_image.length; i++) {
      started_image[i] = false;
    }
  }

  public void quit() {
    shouldQuit = true;
  }

  public void run() {
    try {
      for (int i=0; i<got_image.length && !shouldQuit; i++) {
        if (!got_image[i]) {
          // checkID(i, true) starts the load. Each image is waited on for at most 30 s, so one
          // stalled image delays the rest by up to that long; one still loading then counts as not
          // loaded.
          if (!tracker.checkID(i, true))
            tracker.waitForID(i, 30000);
          if (shouldQuit)
            break;
          if (tracker.isErrorID(i) || !tracker.checkID(i)) {
            got_image[i] = false;
            parent.showStatus("Error loading image " + i);
          } else {
            got_image[i] = true;
            parent.showStatus("Loaded image #" + (i+1) + " out of " + got_image.length);
          }
        }
      }
      // doneImageLoad is skipped when quit() was called.
      if (!shouldQuit)
        parent.doneImageLoad();
    } catch (Exception e) {
      System.out.println(e);
    }
  }
}

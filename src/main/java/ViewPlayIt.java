/*
 * Plays one page: it starts the page audio and replays a timed script, passing each line's
 * instruction to talk.send at its offset. Script lines look like "offset@instruction", with the
 * offset in milliseconds, and lines without @ are skipped. Audio starts only after the first Load:
 * instruction is acknowledged through doneLoad or 120 s pass. The clock is then shifted by that
 * wait. Playback ends when stop() or the audio's action event clears isPlaying, and then
 * vpb.signalDone is called.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.net.URL;

class ViewPlayIt implements Runnable, ActionListener
{

   Applet momapp;
   ViewBrowserPlay vpb;
   TalkThread talk = null;
   PlayAudioFile paf = null;
   AudioClip aclip = null;
   volatile boolean isPlaying = false;
   volatile boolean isDoneLoad = false;
   boolean firstLoad = true;
   URL afn, fn;
   
   public ViewPlayIt(Applet momapp, ViewBrowserPlay vpb, URL audiofn, URL textfn, TalkThread talk) 
   {
     this.momapp = momapp;
     this.vpb = vpb;
     this.talk = talk;
     afn = audiofn;
     fn = textfn;
   }
   
   public void run() {
    playItAgain(afn,fn);
   }
   
   void stop() 
   {
     isPlaying = false;
     try { 
     if (paf != null)  paf.stop(); 
     if (aclip != null) aclip.stop();
     } catch (Exception e) {}
   }
   public void actionPerformed(ActionEvent ae) {
        isPlaying = false;
   }
   
   public void doneLoad() {
       isDoneLoad = true;
   }
   
   void playItAgain(URL af, URL fn) 
   {
      try { 
        // On any failure the code falls back to the applet AudioClip and leaves auto mode.
        // AudioClip has no completion listener, so such a page ends only through stop().
        Class.forName("PlayAudioFile");
        aclip = null;
        paf = new PlayAudioFile(af);
        paf.addActionListener(this);
      } catch (NoClassDefFoundError cnf) {
           paf = null;
           vpb.setAutoMode(false);
           aclip = momapp.getAudioClip(af);
      } catch (IllegalArgumentException iae) { 
           paf = null;
           vpb.setAutoMode(false);
           aclip = momapp.getAudioClip(af);
      } catch (Exception e) {
           paf = null;
           vpb.setAutoMode(false);
           aclip = momapp.getAudioClip(af);
      }
      firstLoad = true;
      DataInputStream dis = null;
      try {
       dis = new DataInputStream(fn.openStream());
       long dat = (new java.util.Date()).getTime();
       String line;
       isPlaying = true;
       while (isPlaying && (line = dis.readLine())!= null) {
          int i =  line.indexOf("@");
          if (i < 0) continue;
          long aim = Long.parseLong(line.substring(0, i).trim());
          String part2 = line.substring(i + 1);
          // Time still to wait; aim 5000 with 3200 ms elapsed gives 1800, which becomes 18 sleeps
          // of 100 ms that each check isPlaying. A remainder of 20 ms or less is not slept.
          int in = (int) (aim - (((new java.util.Date()).getTime()) - dat));
       
          if (in > 0) {
               int jump = in/100;
               for (int q=0;q<jump;q++) {
                  Thread.sleep(100);
                  if (!isPlaying) break;
               }
               int rr = in % 100;
               if (rr > 20) Thread.sleep(rr);
          }
          if (isPlaying) { // send instruction over link
            // Cleared before the send, as the client may report its load before send returns.
            isDoneLoad = false;
            talk.send(part2);
            if (part2.startsWith("Load:")) {
               long ssd;
               // Starting at -200 makes dsd 200 ms less than the time slept. An acknowledgement
               // after three sleeps (600 ms) gives dsd 400, and the wait gives up once dsd passes
               // 120000.
               long dsd=-200;
               while (isPlaying && !isDoneLoad) {
                  try {
                      ssd = 200;
                      Thread.sleep(ssd);
                      dsd += ssd;
                      if (dsd <= 120000)
                           continue;
                      } catch (InterruptedException ie) {
                      }
                      break;
                  }
                  // Only the first Load: starts the audio and shifts the clock; waits for later
                  // loads are not compensated.
                  if (firstLoad)  {
                     firstLoad = false;
                     if (paf != null) paf.start();
                     if (aclip != null) aclip.play();
                   dat += dsd; // shift clock to compensate for load time
               }
            }
          }
       }
       // Holds the page open after the script ends until stop() or the end of PlayAudioFile
       // playback clears isPlaying.
       while (isPlaying) {
          try{Thread.sleep(100);}catch(Exception ee) {};
     }
       } catch (Exception e) { System.out.println("Exception: "+e); }
       finally {
         try { if (dis != null) dis.close(); } catch (Exception e) { }
         if (paf != null) { paf.stop(); paf = null; }
         if (aclip != null) {aclip.stop(); aclip = null; }
       }
       vpb.signalDone();
     isPlaying = false;    
   }
}

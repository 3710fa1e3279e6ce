/*
 * Plays a page the way ViewPlayIt does, but from local files autoplay/pageN.au and
 * autoplay/pageN.ant relative to the working directory. Audio starts at once, with no Load
 * handshake, and each timed instruction is passed to talk.send. When done it calls the
 * ViewPlayback's signalDone.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ViewPlayOne implements Runnable, ActionListener
{

   ViewPlayback vpb;
   TalkThread talk = null;
   PlayAudioFile paf = null;
   volatile boolean isPlaying = false;
   int pg;
   
   public ViewPlayOne(ViewPlayback vpb, int pg, TalkThread talk) 
   {
     this.vpb = vpb;
     this.pg = pg;
     this.talk = talk;
   }
   
   public void run() {
      String f1 = "autoplay/page"+pg+".au";
      String f2 = "autoplay/page"+pg+".ant";
      // The script name goes first and the audio name second, matching playItAgain(fn, af).
      playItAgain(f2,f1);
   }
   
   /**
    * Only clears the flag; the playback loop sees it and the finally block stops the audio.
    */
   void stop() {
     isPlaying = false;
   }
   public void actionPerformed(ActionEvent ae) {
        isPlaying = false;
   }
   
   void playItAgain(String fn, String af) 
   {
      DataInputStream dis = null;
      try { 
       isPlaying = true;
       File ff = new File(af);
       paf = new PlayAudioFile(ff);
       paf.addActionListener(this);
       paf.start();
       dis = new DataInputStream(new FileInputStream(fn));
       long dat = (new java.util.Date()).getTime();
       String line;
       while (isPlaying && (line = dis.readLine())!= null) {
          int i =  line.indexOf("@");
          if (i < 0) continue;
          long aim = Long.parseLong(line.substring(0, i).trim());
          String part2 = line.substring(i + 1);
          // Same timing as ViewPlayIt: 100 ms sleeps that check isPlaying, then the remainder if
          // it exceeds 20 ms.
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
          if (isPlaying) talk.send(part2);
       }
       // Keeps the page open until stop() or the end of the audio clears isPlaying.
       while (isPlaying) {
          Thread.sleep(200);
       }
       } catch (Exception e) { System.out.println("ViewPlayOne Exception: "+e); }
       finally {
         try { if (dis != null) dis.close(); } catch (Exception e) { }
         if (paf != null) { paf.stop(); paf = null; }
       }

        vpb.signalDone();
   }
}

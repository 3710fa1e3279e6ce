import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * PlayAudioFile
 * The main code for playing an audio file.
 * This file contains the code needed to play the audio file.
 */
public class PlayAudioFile implements Runnable, ActionListener {

 AudioInputStream audioInput;
 byte buf[];
 
private AudioData audioData = null;
private AudioDataStream audioDataStream = null;
private AudioPlayer audioPlayer = null;
AudioStream audioStream;
ActionListener al = null;
Thread thread;
boolean lowpass = true;

SourceDataLine    line;
  
 public PlayAudioFile(String s) {
  this(new File(s));
 }
 
 /**
  * On failure the error is printed and audioInput is set to null instead of the exception being
  * thrown; run then ends at once and tells the listener.
  */
 public PlayAudioFile(File file) {
  try {
   audioInput = AudioSystem.getAudioInputStream(file);
  } catch (Exception e) {
   System.out.println(e);
   audioInput = null;
  }

 }
 
 public PlayAudioFile(URL url) {
  try {
   audioInput = AudioSystem.getAudioInputStream(url);
  }catch (Exception e) {
   System.out.println(e);
   audioInput = null;
  }
 }
 
 public void addActionListener(ActionListener l) {
  al = l;
 }
 
 public void start() {
  thread = new Thread(this);
  try {
    int pri;
    pri=thread.getPriority();
    int defaultPriority = 8;

    // The playback thread is raised to priority 8 only if its inherited priority is lower. A
    // failure here is printed and playback still starts.
    if (defaultPriority>pri) thread.setPriority(defaultPriority);
   } catch (Exception pe) {
     System.out.println("pe = "+pe);
   }
  thread.start();
 }
 
 public void stop() {
  // Clearing thread ends the run loop after its current buffer and tells run not to notify the
  // listener.
  thread = null;
  if (line != null) {
      line.drain();
      line.close();
      line = null;
  }
 }
 
 public void run() {
  // A file that could not be opened ends at once, as if played to its end.
  if (audioInput == null) {
     if (al != null && thread != null)
          al.actionPerformed(new ActionEvent(this, 0, "Stop"));
     thread = null;
     return;
  }
  // Input is converted to 8 kHz, 16-bit, mono, signed big-endian samples. The loop below upsamples
  // them by 22050/8000.
  AudioFormat format1 = new AudioFormat(8000.0f, 16, 1, true, true);
  AudioFormat format2 = new AudioFormat(22050.0f, 16, 1, true, true);
  AudioInputStream audioInput8k = AudioSystem.getAudioInputStream(format1,
                                                                  audioInput);

  DataLine.Info info =new DataLine.Info(SourceDataLine.class, format2);
  if (!AudioSystem.isLineSupported(info)) {
    System.out.println("Line matching " + info + " not supported.");
    stop();
    return;
  }
     
    // Obtain and open the line.
  try {
     line = (SourceDataLine) AudioSystem.getLine(info);
     line.open(format2);
  } catch (LineUnavailableException ex) {
     System.out.println("Unavailable line = " + ex);
     stop();
     return;
  }


  //------------------------------------------------------------------
  int bytesPerFrame = format1.getFrameSize();

  // Each read takes a quarter of the line buffer in frames. A 4096-byte buffer with 2-byte frames
  // gives 2048 bytes.
  int numBytes = line.getBufferSize()/4;
  byte[] data = new byte[numBytes*bytesPerFrame];

  int numBytesRead = 0;
  int numBytesSend =0;
  int i;

  // Begin playback.
  line.start();

  int startindex=0, valOut;
  short v0=0, v1=0;
  double valIn,part1=0.0, cp=110.0;
  double d1;
  double[] x = {0.0, 0.0, 0.0, 0.0, 0.0};
  double[] y = {0.0, 0.0, 0.0, 0.0, 0.0};
  double[] a = {-0.1204141587, 0.7245981418, -1.736095549, 1.9686089795}; //lowpass

  // for upsample by 2.75625
  double rs = 22050.0 / 8000.0; // 2.75625
  double dt = 1.0/rs;  // 0.36281
  try{
  while (thread != null) {
     numBytesRead = audioInput8k.read(data);
     if (numBytesRead == -1) break;

     // Output size scales by rs: 2048 bytes read gives round(2048*2.75625)=5645 bytes, or 2822
     // whole samples.
     numBytesSend = (int)Math.round(numBytesRead*rs);

     // carry the fractional read position over into this buffer
     part1 = part1-startindex;

     // Linearly interpolate the 8 kHz samples up by rs into the
     // output buffer.
     int nbs = numBytesSend/2;
        
     byte[] dp = new byte[nbs*2];
     for (i=0; i<nbs; i++) {

       startindex = (int) part1;
       // get signal from audioInput8k
       if (2*startindex+3 < numBytesRead) {
         v0 = (short)(((data[2*startindex] & 0xFF) << 8) |
                      (data[2*startindex+1] & 0xFF));
         v1 = (short)(((data[2*startindex+2] & 0xFF) << 8) |
                      (data[2*startindex+3] & 0xFF));
       }

       valIn = part1;
       // At part1 = 2.5 the output lies halfway between samples 2 and 3.
       d1 = v0 * (1 - (valIn-startindex)) + 
                v1 *    (valIn-startindex);

       // The last four inputs and outputs shift down one slot, and index 4 takes the new sample.
       x[0] = x[1];
       x[1] = x[2];
       x[2] = x[3];
       x[3] = x[4];
       y[0] = y[1];
       y[1] = y[2];
       y[2] = y[3];
       y[3] = y[4];
       if (lowpass) {
         // The input is scaled by 1/cp, then filtered with 1-4-6-4-1 taps plus four feedback
         // terms.
         x[4] = d1/cp;
         y[4] = (x[0]+x[4]) + 4.0*(x[1]+x[3]) + 6.0*x[2] +
                a[0]*y[0] + a[1] * y[1] + a[2] * y[2] + a[3] * y[3];
       } else {
         x[4] = d1;
         y[4] = 2.0*(   0.08916312235451096 * (x[4]-x[2]) +
                      0.8029806744498302 * y[3] -
                      0.3216737552909781 * y[2]);
       }
       // The result is written as big-endian 16-bit. Values outside the short range keep only
       // their low 16 bits.
       valOut = (int)Math.round(y[4]);

       dp[2*i ] = (byte)((valOut>>8) & 0xFF);
       dp[2*i+1] = (byte)(valOut & 0xFF);
       part1 += dt;
     }
     line.write(dp, 0, 2*nbs);
    } // end of while loop.
  } catch (Exception ex) {
      System.out.println("Exception during playback = "+ex);
  }
  try {
      audioInput8k.close();
      audioInput.close();
  } catch (Exception ex) { }

  // If playback ended on its own (not through stop()), drain the line
  // and notify the listener.
  if (thread != null) {
     if (line != null) {
        line.drain();
        line.close();
        line = null;
     }

     if (al != null) 
          al.actionPerformed(new ActionEvent(this, 0, "Stop"));
  }
  thread = null;
}
 
 // Exit once playback has finished (used by main).
 
 public void actionPerformed(ActionEvent ae){
  System.exit(0);
 }
 

 public static void main(String[] argv) {
  // argv[0] is the audio file path; running with no argument throws here.
  String input = argv[0];
  PlayAudioFile p = new PlayAudioFile(input);
  p.addActionListener(p);
  p.start();
 }

} // End class PlayAudioFile

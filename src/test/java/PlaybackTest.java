/*
 * Writes the autoplay scripts, opens a client in group pb, and adds an Ear on the local relay port
 * 44444, then runs ViewPlayback. It checks the order of the messages and their timing, the
 * client's final page and blank state, and the rate and length of the recorded played.wav.
 */
import java.io.File;
import java.util.Arrays;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * VisitFrame's autoplay: ViewPlayback plays autoplay/ through the local relay.
 */
public class PlaybackTest {

  @After
  public void leave() {
    Lessons.closeAll();
  }

  @Test
  public void autoplayRunsThroughAllPages() throws Exception {
    Lessons.autoplay();
    // Deleted first so a file left by an earlier run cannot pass the checks at the end.
    new File("played.wav").delete();
    ViewClient a = Lessons.client(Lessons.lesson("pb.html", "<param name=\"group\" value=\"pb\">\n"));
    Lessons.Ear ear = new Lessons.Ear(44444, "pb");
    ViewPlayback pb = new ViewPlayback(true, false);
    new Thread(pb).start();
    Lessons.waitFor(() -> ear.heard("Blank:f"), 15000);
    assertEquals(Arrays.asList("Load:1,f", "Load:2,f", "Blank:t", "Load:2,t", "Blank:f"), ear.messages());
    long gap = ear.between("Load:1,f", "Load:2,f");
    // The script places Load:2 at 400, so the gap must lie between 350 and 1000 ms.
    assertTrue("Load:2 after " + gap + " ms", gap >= 350 && gap < 1000);
    // page 2 starts when page 1's second of sound has played
    assertTrue(ear.between("Load:1,f", "Blank:f") >= 1000);
    // current is zero-based, so 1 is the second page.
    assertEquals(1, a.current);
    assertFalse(a.blank);

    Lessons.waitFor(() -> !pb.isPlaying, 10000);
    AudioFileFormat played = AudioSystem.getAudioFileFormat(new File("played.wav"));
    assertEquals(22050f, played.getFormat().getSampleRate(), 0.1f);
    // Two seconds at 22050 Hz is 44100 frames, with 100 frames of tolerance.
    assertEquals(2 * 22050, played.getFrameLength(), 100);
    pb.quit();
  }
}

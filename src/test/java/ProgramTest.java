/*
 * Runs the program classes in separate JVMs with the classpath at ../classes and the child's I/O
 * inherited. It drives VVBRePack's file dialog with xdotool and then checks the zip it writes. It
 * also plays a one-second AU tone through PlayAudioFile and checks the WAV written to the path
 * given in LESSON_WAV.
 */
import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipFile;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Programs run as a user runs them, each in its own process.
 */
public class ProgramTest {

  static ProcessBuilder java(String... args) {
    Vector cmd = new Vector();
    cmd.addElement("java");
    cmd.addElement("-cp");
    // Resolved against the test's working directory, so the child's own working directory does not
    // matter.
    cmd.addElement(new File("../classes").getAbsolutePath());
    Collections.addAll(cmd, args);
    return new ProcessBuilder(cmd).inheritIO();
  }

  static void xdotool(String... args) throws Exception {
    Vector cmd = new Vector();
    cmd.addElement("xdotool");
    Collections.addAll(cmd, args);
    // A nonzero exit from xdotool fails the test; it needs xdotool on the PATH and an X display.
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
  }

  @Test
  public void repackWritesTheLessonFolderIntoAZip() throws Exception {
    File dir = new File("repack").getAbsoluteFile();
    new File(dir, "autoplay").mkdirs();
    for (String f : new String[] { "lesson.html", "a1.png", "autoplay/page1.ant" })
      new java.io.FileOutputStream(new File(dir, f)).write(("content of " + f).getBytes());
    File zip = new File(dir, "packed.zip");
    // The zip sits inside the folder being packed, so it is deleted first; the later assertNull
    // checks that it is not packed into itself.
    zip.delete();
    Process p = java("VVBRePack").directory(dir).start();
    // --sync makes xdotool wait until the dialog exists before focusing it.
    xdotool("search", "--sync", "--onlyvisible", "--name", "Specify ZIP file", "windowfocus", "--sync");
    Thread.sleep(1500);    // the dialog takes keys once it has drawn
    xdotool("type", "--delay", "30", zip.getPath());
    xdotool("key", "Return");
    boolean ended = p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
    // Destroyed before the assertion, so a hung program is stopped whether or not it ended.
    p.destroy();
    assertTrue(ended);

    ZipFile zf = new ZipFile(zip);
    // Directory entries carry a trailing slash; a jre/lib/ entry must be present as well as the
    // lesson files.
    for (String e : new String[] { "lesson.html", "a1.png", "autoplay/", "autoplay/page1.ant", "jre/lib/" })
      assertNotNull(e, zf.getEntry(e));
    assertTrue(zf.getEntry("autoplay/").isDirectory());
    assertEquals("content of a1.png", new String(zf.getInputStream(zf.getEntry("a1.png")).readAllBytes()));
    assertNull(zf.getEntry("packed.zip"));
    zf.close();
  }

  @Test
  public void playAudioFilePlaysInRealRateAndEnds() throws Exception {
    byte[] tone = new byte[8000 * 2];      // one second at 8 kHz, 16 bit
    for (int i=0; i<8000; i++)
      tone[2*i] = (byte) (40 * Math.sin(i * 0.3));
    javax.sound.sampled.AudioFormat f = new javax.sound.sampled.AudioFormat(8000f, 16, 1, true, true);
    // 8000 frames at 8000 Hz is one second.
    AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(tone), f, 8000),
                      AudioFileFormat.Type.AU, new File("tone.au"));
    File wav = new File("tone.wav").getAbsoluteFile();
    wav.delete();
    ProcessBuilder pb = java("PlayAudioFile", "tone.au");
    pb.environment().put("LESSON_WAV", wav.getPath());
    Process p = pb.start();
    assertTrue(p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));

    AudioFileFormat played = AudioSystem.getAudioFileFormat(wav);
    assertEquals(22050f, played.getFormat().getSampleRate(), 0.1f);
    // One second of 8 kHz input must come out at 22050 Hz as about 22050 frames, still one second
    // long.
    assertEquals(22050, played.getFrameLength(), 50);
  }
}

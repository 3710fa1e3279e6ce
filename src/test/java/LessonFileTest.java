/*
 * Checks AppletParams.tokenIt, which fills a table with the applet's size and parameters, and
 * DoHTML, which edits parameters and writes the lesson again. read parses an HTML string as
 * ISO-8859-1 bytes and asserts whether tokenIt accepts it.
 */
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.*;

public class LessonFileTest {

  static Hashtable read(String html, boolean lower, boolean ok) throws Exception {
    Hashtable pars = new Hashtable();
    // The boolean from tokenIt tells whether the lesson was accepted; lower asks for names in
    // lower case.
    assertEquals(ok, new AppletParams(new ByteArrayInputStream(html.getBytes("8859_1"))).tokenIt(pars, lower));
    return pars;
  }

  @Test
  public void tokenItReadsQuotedAndBareValues() throws Exception {
    // The input mixes tag case, bare, single-quoted and double-quoted values, a value with
    // backticks and commas, and a parameter after the closing applet tag, which must be ignored.
    Hashtable p = read("<HTML><BODY><APPLET CODE=ViewClient.class WIDTH=640 height='480'>\n" +
        "<PARAM NAME=Group VALUE=alpha>\n<param name=\"labels\" value=\"Clouds, Fog\">\n" +
        "<param name='quiz2' value=\"[18] Which one? `Left,Right` Right\" >\n" +
        "</applet><param name=after value=x></BODY></HTML>", true, true);
    assertEquals("640", p.get("width"));
    assertEquals("480", p.get("height"));
    assertEquals("alpha", p.get("group"));
    assertEquals("Clouds, Fog", p.get("labels"));
    assertEquals("[18] Which one? `Left,Right` Right", p.get("quiz2"));
    assertNull(p.get("after"));
    // With lower false the name keeps its case, so it is found as "Group".
    assertEquals("alpha", read("<applet width=1 height=2><param name=Group value=alpha></applet>", false, true).get("Group"));
  }

  @Test
  public void tokenItRefusesALessonWithoutAppletSizes() throws Exception {
    // Both a width and a height on the applet tag are required; missing either one fails.
    read("<html><body><param name=a value=b></body></html>", true, false);
    read("<applet code=ViewClient.class width=640><param name=a value=b></applet>", true, false);
  }

  @Test
  public void doHtmlRoundTrip() throws Exception {
    DoHTML dh = new DoHTML(new FileInputStream(Lessons.lesson("round.html",
        "<param name=\"quiz2\" value='Say \"fog\"`Yes,No`Yes'>\n")));
    dh.putParam("group", "alpha");
    dh.putParam("speed1", "250");
    // Putting null removes the parameter, so the lesson read back lacks it.
    dh.putParam("loop1", null);
    dh.write("round2.html");
    DoHTML back = new DoHTML(new FileInputStream("round2.html"));
    // The lesson written and the one read back compare equal, and list their names in the same
    // order.
    assertEquals(dh, back);
    assertEquals(dh.getNames(), back.getNames());
    assertEquals("Say \"fog\"`Yes,No`Yes", back.getParam("quiz2"));
    assertNull(back.getParam("loop1"));

    Hashtable pars = new Hashtable();
    assertTrue(new AppletParams(new FileInputStream("round2.html")).tokenIt(pars, true));
    // The width of 300 and the first page's frame list come from the lesson that Lessons.lesson
    // writes.
    assertEquals("300", pars.get("width"));
    assertEquals("a1.png,a2.png,a3.png", pars.get("page1"));
  }
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the applet tag of a lesson's HTML file: its width and height and
 * every param's name and value.
 */
public class AppletParams
{
  private String html;

  public AppletParams(InputStream is) throws IOException {
    // ISO-8859-1 turns each byte into exactly one char, so any file decodes and char indexes match
    // byte offsets.
    html = new String(readAll(is), "8859_1");
  }

  // the whole stream, which is then closed
  static byte[] readAll(InputStream is) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[512];
    int n;
    // read gives -1 only at end of stream; a 0-byte read just loops again.
    while ((n = is.read(buf)) >= 0)
      bos.write(buf, 0, n);
    is.close();
    return bos.toByteArray();
  }

  /**
   * Puts width, height and the params into pars, param names lower-cased
   * when asked. False when there is no applet tag or it lacks width or height.
   */
  public boolean tokenIt(Hashtable pars, boolean lower) {
    // Indexes found in low are used on html, so lower-casing must keep the length; for ISO-8859-1
    // text it does.
    String low = html.toLowerCase();
    int start = low.indexOf("<applet");
    if (start < 0) return false;
    Hashtable attrs = new Hashtable();
    // Skips the 7 chars of "<applet".
    int end = attributes(start + 7, attrs);
    if (attrs.get("width") == null || attrs.get("height") == null) return false;
    pars.put("width", attrs.get("width"));
    pars.put("height", attrs.get("height"));

    // Params count only up to this applet's closing tag, or to the end of the file when there is
    // none.
    int close = low.indexOf("</applet", end);
    if (close < 0) close = low.length();
    int p = low.indexOf("<param", end);
    while (p >= 0 && p < close) {
      attrs.clear();
      // Skips the 6 chars of "<param".
      end = attributes(p + 6, attrs);
      String name = (String) attrs.get("name");
      String value = (String) attrs.get("value");
      if (name != null) {
        if (lower) name = name.toLowerCase();
        // A param with no value is kept as the empty string; one with no name is dropped.
        pars.put(name, value == null ? "" : value);
      }
      p = low.indexOf("<param", end);
    }
    return true;
  }

  /**
   * Reads name=value pairs from i to the tag's closing '>', values quoted
   * with " or ' or bare; attribute names are lower-cased. Gives the index
   * past the tag.
   */
  private int attributes(int i, Hashtable attrs) {
    int len = html.length();
    while (i < len) {
      char ch = html.charAt(i);
      if (ch == '>') return i + 1;
      // Skipping '/' lets a self-closing "/>" end the tag.
      if (Character.isWhitespace(ch) || ch == '/') { i++; continue; }
      int s = i;
      while (i < len && "= \t\r\n>".indexOf(html.charAt(i)) < 0) i++;
      String name = html.substring(s, i).toLowerCase();
      while (i < len && Character.isWhitespace(html.charAt(i))) i++;
      String value = "";
      if (i < len && html.charAt(i) == '=') {
        i++;
        while (i < len && Character.isWhitespace(html.charAt(i))) i++;
        if (i < len && (html.charAt(i) == '"' || html.charAt(i) == '\'')) {
          int q = html.indexOf(html.charAt(i), i + 1);
          // An unclosed quote takes the value to the end of the text; i then passes len and the
          // loop ends.
          if (q < 0) q = len;
          value = html.substring(i + 1, q);
          i = q + 1;
        } else {
          s = i;
          while (i < len && " \t\r\n>".indexOf(html.charAt(i)) < 0) i++;
          value = html.substring(s, i);
        }
      }
      attrs.put(name, value);
    }
    // No '>' before the end of the text.
    return len;
  }
}

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A lesson's parameters, kept in the order they were read or first put,
 * read from a lesson HTML file and written back as one. Width and height go
 * in the applet tag, the rest as param lines.
 */
public class DoHTML extends Hashtable
{
  private Vector names = new Vector();

  public DoHTML() {
  }

  /**
   * Reads a lesson file; throws when it has no applet tag with width and height.
   */
  public DoHTML(InputStream is) throws IOException {
    // tokenIt fills this table through put, so names keeps the file's order; param names are
    // lower-cased.
    if (!new AppletParams(is).tokenIt(this, true))
      throw new IOException("Problem with HTML file format");
  }

  public String getParam(String name) {
    return (String) get(name);
  }

  // a null value takes the param out
  public void putParam(String name, String value) {
    if (value == null) {
      remove(name);
      // names and the table must hold the same keys, since write looks up every name in names.
      names.removeElement(name);
    } else put(name, value);
  }

  public synchronized Object put(Object name, Object value) {
    // Only the first put of a name adds it, so changing a value keeps its place.
    if (!containsKey(name)) names.addElement(name);
    return super.put(name, value);
  }

  public Vector getNames() {
    // The live vector: removing a param changes it, so copy it before looping and removing.
    return names;
  }

  public void write(String file) throws IOException {
    PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"));
    out.println("<html><body>");
    out.println("<applet code=\"ViewClient.class\" width=\"" + getParam("width") +
                "\" height=\"" + getParam("height") + "\">");
    for (int i=0; i<names.size(); i++) {
      String name = (String) names.elementAt(i);
      // Width and height are already in the applet tag.
      if (name.equals("width") || name.equals("height")) continue;
      String value = getParam(name);
      // a value holding a double quote is written in single quotes
      String q = value.indexOf('"') < 0 ? "\"" : "'";
      out.println("<param name=\"" + name + "\" value=" + q + value + q + ">");
    }
    out.println("</applet>");
    out.println("</body></html>");
    out.close();
  }
}

/*
 * A modal dialog for editing saved lesson parameters. It builds one labelled text field per
 * parameter from four parallel arrays that share an index. Starting values come from
 * DoHTML.getParam or the defaults, except that height, width and group come from constructor
 * arguments and overlay_transparent comes from VVBMain. Focusing a field paints its prompt in a
 * strip along the bottom. OK or the window's close box runs updateParams, which sends the size to
 * VVBFile and the other values to DoHTML, and closes the dialog only if the group name is
 * acceptable.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
  Show table with user parameters used with a specific instance of VISITview
  Allows user to change them.
 */

public class VVBParams extends Dialog {

  /**
   * Each of the four arrays has 17 entries, and index i describes the same parameter in all of
   * them; updateParams relies on height being index 0 and width index 1.
   */
  String [] paramLabels = { "Height", "Width", "Server hostname", "Alternate server(s)", "Server group",
      "Require ID", "Pause on last", "Pause on first", "Background color", "Foreground color", "Enhancement table file",
      "Size of text annotation", "Root name of batch files", "Transparancy value", "Overlay Transparency value",
      "Allow control tear-off", "Phrases for text-on-screen", };
  String [] paramNames = { "height", "width", "host", "althost", "group", "register", "pause", "pause_on_first", "backcolor", "forecolor", "enhance",
      "font_size", "batch_file_root", "transparent", "overlay_transparent", "tearoff", "phrases", };
  String [] defaults =   { "480", "640", "visit.server.example", "none", "Unspecified", "false", "0", "0", "#ffffff", "#000000", "enh.tab",
      "12", "visit", "#ffffff", "#ffffff", "always", " ", };
  String [] prompts = {"number of lines", "number of pixels across", "host name of primary server; e.g., visit.server.example", "Alternative IDs & servers; e.g., partner@visit.partner.example, nickname@your.host.example",
      "unique name; 5-20 letters, numbers and hyphens ONLY", "true or false", "milliseconds to add to dwell on last frame (0 -> none)", "milliseconds to add to dwell on first frame (0 -> none)",
      "Hexadecimal value in form: #RRGGBB", "Hexadecimal value in form: #RRGGBB", "filename; e.g., enh.tab", "Numeric value of character size (points)",
      "letters and numbers only -- extensions are added automatically", "Hexadecimal value in form: #RRGGBB", "Hexadecimal value in form: #RRGGBB", "true, false, or always", "comma-separated list; e.g., thunderstorm, windshear, fog",};

  /**
   * Trimmed starting values, which updateParams compares against the fields to detect edits.
   */
  String[] paramValues;
  String     wid;
  String     hgt;
  TextField[] tf;
  boolean[]   changed;
  Button        ok;
  int        numb;
  DoHTML     dh;
  VVBFile   mom;
  /**
   * The prompt strip is placed relative to this height, so the dialog is resized to it.
   */
  static final int WINDOW_HGT = 580; // call resize on the Dialog to enforce

  public VVBParams(VVBMain main, VVBFile mom, DoHTML dh, String hgt, String wid, String group) {
    super(main, "VISITview - set/change saved lesson parameters", true);
    this.mom = mom;
    this.dh = dh;
    this.wid = wid;
    this.hgt = hgt;

    setLocation(100, 30);
    setBackground(Color.lightGray);
    resize(520, WINDOW_HGT);


    numb = paramNames.length;
    paramValues = new String[numb];
    changed = new boolean[numb];
    tf = new TextField[numb];
    //-- Put main panels on those panes
    Container midPan     = new Panel();
    midPan.setLayout(new BorderLayout(10, 10) );
    setLayout(new FlowLayout());

    // Two one-column grids fill row by row together, which keeps each label beside its field.
    Container rightPanel = new Panel();
    rightPanel.setLayout(new GridLayout(0, 1, 5, 5) );
    Container leftPanel = new Panel();
    leftPanel.setLayout(new GridLayout(0, 1, 5, 5) );

    ok = new Button("OK");

    for (int i=0; i<numb; i++) {
      changed[i] = false;
      String msg = dh.getParam(paramNames[i]);
      if (msg==null) msg = defaults[i];
      // These arguments override any value already stored in the HTML parameters or the defaults.
      if (paramNames[i].equals("height")) msg = hgt;
      if (paramNames[i].equals("width")) msg = wid;
      if (paramNames[i].equals("group")) msg = group;
      if (paramNames[i].equals("overlay_transparent"))
       msg = main.getTransparencyValue();
      paramValues[i] = msg.trim();
      tf[i] = new TextField(paramValues[i], 30);
      Label temp = new Label(paramLabels[i] + " (" +
                             paramNames[i] + ")", Label.RIGHT);
      Container temp2 = new Panel();
      temp2.setLayout(new BorderLayout() );
      // Placing the field at North keeps it at its natural height inside its grid cell.
      temp2.add("North", tf[i] );              // put text area in top, not center of this panel
      rightPanel.add(temp2);
      leftPanel.add(temp);
    }

    midPan.add("West",  leftPanel );
    midPan.add("East", rightPanel );

    Container temp = new Panel();
    temp.add(ok);
    midPan.add("South", temp );

    add(midPan);
    show();

    showPrompt(0);
  }


  //-- Respond to Button clicks
  public boolean action(Event e, Object what) {
    if (e.target == ok) {
      updateParams();
      return true;
    }
    return false;
  }

  /**
   * Every repaint shows the first prompt, whichever field has focus.
   */
  public void paint(Graphics g) {
    showPrompt(0);
  }

  /**
   * Draws straight onto the dialog: a black 500x19 bar starting 20 pixels above WINDOW_HGT, which
   * spans y 560 to 578, with white text on baseline 572. Any failure is ignored.
   */
  public void showPrompt(int i) {
    try {
      Graphics g = getGraphics();
      Color oldCo = g.getColor();
      g.setColor(Color.black);
      g.fillRect(0, WINDOW_HGT-20, 500, 19);
      g.setColor(Color.white);
      g.drawString(prompts[i], 10, WINDOW_HGT-8);
      g.setColor(oldCo);
      g.dispose();
    } catch (Exception exc) {}  // graphics context isn't available on this platform
  }

  public boolean handleEvent(Event e) {
    // The close box acts like OK, so the dialog closes only through a successful updateParams.
    if (e.id == Event.WINDOW_DESTROY) {
      updateParams();
      return true;
    }
    // Finds which field gained focus by a linear scan and shows that field's prompt.
    if (e.id == Event.GOT_FOCUS) {
      for (int i=0; i<numb; i++) {
        if (e.target == tf[i]) {
          showPrompt(i);
          return true;
        }
      }
    }
    return super.handleEvent(e);
  }

  void updateParams() {   // update running vars & HTML parameters
    // Non-numeric height or width text throws NumberFormatException out of this method before any
    // parameter is stored.
    int temp = Integer.parseInt(tf[0].getText().trim());
    int temp2 = Integer.parseInt(tf[1].getText().trim());
    mom.setHW(temp, temp2);
    String msg;
    boolean ok = true;
    // Starts at index 2 because height and width were just handled. A value is written only when
    // it changed, but overlay_transparent and group are always written. A group under 3 characters
    // or equal to "unspecified" (in any case) blocks closing, for example "ab".
    for (int i=2; i<numb; i++) {
      msg = tf[i].getText().trim();
      if (paramNames[i].equals("group")) {
        if (msg.length()<3||msg.equalsIgnoreCase("unspecified")) ok = false;
      }
      if (!paramValues[i].equals(msg)  || paramNames[i].equals("overlay_transparent") || paramNames[i].equals("group"))
        dh.putParam(paramNames[i], msg);
      // tearoff is written again whenever its text is longer than 3 characters.
      if (paramNames[i].equals("tearoff")) {
        if (msg!=null&&msg.length()>3) dh.putParam("tearoff", msg);
      }
    }
    if (ok) dispose();
    else {
      Graphics g = getGraphics();
      Color oldCo = g.getColor();
      g.setColor(Color.red);
      g.fillRect(0, WINDOW_HGT-20, 500, 19);
      g.setColor(Color.white);
      g.drawString("You must specify a valid Sever Group name ! ! !", 90, WINDOW_HGT-8);
      g.setColor(oldCo);
      g.dispose();
    }
  }

}

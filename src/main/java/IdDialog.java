/*
 * Sign-in dialog that reads a user or site ID, replaces any symbols with spaces and trims the
 * result, then passes it to the ViewClient's processId and closes itself.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;

class IdDialog extends Dialog {

  private TextField tf;
  private ViewClient parent;

  public IdDialog(Frame f, ViewClient p, boolean modal) {
    super(f, "VISITview - Sign In Window", modal);
    parent = p;
    setLayout(new FlowLayout());
    add(new Label("Please enter a user or site ID:",Label.CENTER));
    tf = new TextField(15);
    add(tf);
    add(new Button("Submit"));
    setLocation(30, 30);
    pack();
    show();
    }

  public boolean action(Event evt, Object what) 
  {

    // Fires for the Submit button or for Enter pressed in the text field.
    if (what.equals("Submit") || evt.target == tf) {
      StringBuffer s = new StringBuffer(tf.getText());
      // replace any special characters with spaces
      for (int i=0; i<s.length(); i++) {
        char ch = s.charAt(i);
        if (!Character.isLetter(ch) && !Character.isDigit(ch) && 
                   !Character.isSpace(ch)) 
          s.setCharAt(i, ' ');
      }
      String id = (s.toString()).trim();
      
      // A blank entry, or one made only of symbols, leaves the dialog open.
      if (id.equals("")) return true;

      parent.processId(id);
      hide();
      dispose();
      return true;
    }

    else return false;
  }

  /**
   * Moves keyboard focus to the field whenever the mouse enters the dialog.
   */
  public boolean mouseEnter(Event evt, int x, int y) {
    tf.requestFocus();
    return true;
  }
}

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

class GetGroupName extends Dialog {
  private List li;
  private TextField tf;
  private ViewClient parent;
  private String groupSuffix;
  
  public GetGroupName(Frame f, String groups, String ag, ViewClient pt) {
    super(f, "VISITview - Select Group", false);
    parent = pt;
    groupSuffix = ag;
    // groups is comma delimited string of group names.
    // token[0]= "GROUPS", token[j] = group name no spaces.
    // convert to select list.
    StringTokenizer st = new StringTokenizer(groups, ",");
    // skip "GROUPS" token.
    st.nextToken();
    li = new List();
    int nt = st.countTokens();
    String answer = " ";
    // The selection list appears only when a group name follows the leading token; otherwise only
    // the text field is shown.
    if (nt > 0) {
      Panel tp = new Panel();
      tp.setLayout(new BorderLayout());
      tp.add("North", new Label(
	     "Double-click on name of group to join from this list:"));
      for (int i=0; i<nt; i++)
	li.addItem(st.nextToken());
      tp.add("South", li);
      add("North", tp);
      answer = " ---  or ---";
    }
      
    Panel p = new Panel();
    p.setLayout(new GridLayout(3,1));
    p.add(new Label(answer, Label.CENTER));
    p.add(new Label(
           "Type in the name of a new group to create; then press Enter"));
    tf = new TextField(15);
    p.add(tf);
    add("South", p);
    setLocation(50,50);
    pack();
    show();
  }
  /**
   *   The following default event handler is required to 
   *    handle the Cancel of the window.
   *    It catches leftovers like close,destroy,etc.
   *    If not there, closing the window does not work.
   */
  public synchronized boolean handleEvent(Event evt) {
    String answer = "Unspecified";

    switch (evt.id) {
      //*****************************************************************
      case Event.WINDOW_DESTROY: {  //   Cancel
	// Closing the window reports "Unspecified", so the parent gets a name on every exit path.
	parent.setGroupName(answer);
	hide();
        dispose();
        break;
      }   
      
      //*****************************************************************
      case Event.ACTION_EVENT:  {
	if (evt.target == tf) {
	  answer = (String) evt.arg;
          // Names starting with "@" are used as typed; any other name gets a space and groupSuffix
          // added, so "alpha" with suffix "x" becomes "alpha x".
          if (groupSuffix != null && !answer.startsWith("@"))
	    answer = evt.arg + " " + groupSuffix;
	  parent.setGroupName(answer);
	  hide();
          dispose();
          return true;
	}
	if (evt.target == li) { 
	  // Need to strip off the members count suffix.
	  answer = (String) evt.arg;
	  // An item "alpha (3)" gives k=6 and is cut to "alpha", dropping the space too. Names with no
	  // "(" past index 2 pass unchanged.
	  int k =  answer.lastIndexOf("(");
	  if (k > 2) {
	    answer = answer.substring(0,k-1);
          }
	  parent.setGroupName(answer);
	  hide();
          dispose();
          return true;
        }
      } 
    }
    return false;
  }   
}

/*
 * Shows a page selection window listing the items of the given Choice and turns user actions into
 * calls to parent.doPage. The first argument is the direction: -1 for Prev, 1 for Next, 0 for a
 * jump to the selected row, and the call also carries an index and the Keep graphics state. The
 * checkbox is cleared after each call, so it applies to one page change only. Close copies the
 * window's current size into the Dimension passed in before disposing the window, so the caller's
 * object keeps that size. main shows the window with twelve sample items.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

public class ViewDatasets  extends Frame
{
  private List pageList;
  private Button next, selected,prev, remove, blank;
  private Checkbox keepGraphics;
  ViewClient parent;
  /**
   * Set by setSelected or a list event, and sent with Prev and Next.
   */
  private int index;
  private String name;
  private Dimension dim;

  public ViewDatasets(Choice c, ViewClient p, Dimension d) {
    parent = p;
    dim = d;
	setTitle("VISITview Page Selection Window");
    setFont(new Font("Helvetica",Font.PLAIN,11));
    pageList=new List(10);
    for (int i=0; i<c.getItemCount(); i++) {
        pageList.add(c.getItem(i));
    }
    next = new Button("Next");
    prev = new Button("Prev");
    keepGraphics = new Checkbox("Keep graphics");
    remove = new Button("Close");
    blank = new Button("Blackboard");
    Panel p1 = new Panel();
    p1.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
    Panel p2 = new Panel();
    p2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
    p2.add(prev);
    p2.add(next);
    p2.add(new Label("    "));
    p2.add(remove);
    p1.add(blank);
    p1.add(keepGraphics);
    Panel p3 = new Panel();
    p3.setLayout(new BorderLayout(0, 0));
    p3.add("North", p1);
    p3.add("South", p2);
    
    setLayout(new BorderLayout(5,5));
    add("South", p3);
    add("Center", pageList);
    resize(d);
    setLocation(10,10);
    show();
  }
  
  /**
   * Highlights the row and records it without calling doPage.
   */
  public void setSelected(int i) {
    index=i;
    pageList.select(index);
  }
  
  public boolean action(Event e, Object o) {
    if (e.target==prev) {
      // Prev and Next send the stored index rather than the list's current selection.
      parent.doPage(-1,index,keepGraphics.getState());
      keepGraphics.setState(false);
      return(true);
    }
    if (e.target==next) {
      parent.doPage(1,index,keepGraphics.getState());
      keepGraphics.setState(false);
      return(true);
    }
    if (e.target==remove) {
      // The caller's Dimension is changed in place rather than replaced.
      Dimension d = size();
      dim.height = d.height;
      dim.width = d.width;
      dispose();
      return(true);
    }
    if (e.target==blank) {
      parent.toggleBlank();
      return(true);
     }
     return(false);
  }
  
	
	public boolean handleEvent(Event evt) {
      Object o;
      // In AWT 1.0 events a single selection carries an Integer and a double click a String; both
      // paths jump with direction 0 to getSelectedIndex.
      if (evt.target == pageList && ((o=evt.arg) != null)) {
      if (evt.arg instanceof Integer) {        
         index = ((Integer)o).intValue();
         System.out.println("selected index = " + index);
         int sel = pageList.getSelectedIndex();
         System.out.println("getSelected = " + sel);
         parent.doPage(0,sel,keepGraphics.getState());
         keepGraphics.setState(false);
         return true;
      }
      if (evt.arg instanceof String) {        
         name = (String)o;
         System.out.println("selected name = " + name);
         int sel = pageList.getSelectedIndex();
         System.out.println("getSelected = " + sel);
         parent.doPage(0,sel,keepGraphics.getState());
         keepGraphics.setState(false);
         return true;
      }
      }
		return super.handleEvent(evt);
	}
  
  /**
   * Demo with a null parent that highlights index 10, the eleventh item.
   */
  static public void main(String [] args) 
   {
      Choice c = new Choice();
      c.add("This is the first item");
      c.add("Second");
      c.add("Third item");
      c.add("Number four si the best");
      c.add("5 alive");
      c.add("six -- pick up stix");
      c.add("seven in heaven");
      c.add("eight -- need a date?");
      c.add("love potion number 9");
      c.add("one zero");
      c.add("11. eleven");
      c.add("one dozen");
       Dimension d = new Dimension(300,200);
       ViewDatasets vd = new ViewDatasets(c, null, d);
       vd.setSelected(10);
   }

} // ViewDatasets

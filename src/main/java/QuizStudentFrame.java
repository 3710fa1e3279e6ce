/*
 * Quiz window shown to a participant, built from a backtick-separated line: the question, then
 * comma-separated choices, then optionally comma-separated correct answers. With two fields the
 * choices become radio checkboxes, and Submit sends "Response: <userId> ,<choice>" through the
 * TalkThread. With three fields the choices are shown as plain labels, the correct ones in bold,
 * and the button reads Dismiss. Like the responder window, run shows the frame on its own thread,
 * polls the close flag every 300 ms, then hides and disposes it.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.StringTokenizer;

/**
 * Quiz popup window
 */
class QuizStudentFrame extends Frame implements Runnable {
   private String quizLine;
   private TalkThread talkThread;
   private Button submit;
   private CheckboxGroup answer;
   private String userId;
   private ViewClient parent;
   /**
    * True while the user is expected to answer. It becomes false when the line has three fields or
    * when no choices are given, and that switches the button to Dismiss.
    */
   private boolean quizMode = true;
   /**
    * Written from the AWT event thread by closeMe and read by the polling loop in run, which runs
    * on a different thread.
    */
   volatile boolean close = false;

  public QuizStudentFrame(ViewClient parent2, TalkThread tt, String quizInfo, 
                              Color bg, Color fg) {
    quizLine = quizInfo;
    parent = parent2;
    talkThread = tt;
    setTitle("VISITview Quiz Window");
    setBackground(bg);
    setForeground(fg);
    String fontName = "Helvetica";
    Font boldFont = new Font(fontName, Font.BOLD, 14);
    Font normalFont = new Font(fontName, Font.PLAIN, 14);
    setFont(boldFont);
   
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();

    Insets insetInsets = new Insets(11, 5, 0, 5);
    Insets stdInsets = new Insets(0, 5, 0, 5);
    Insets stdInsets2 = new Insets(5, 5, 5, 5);
    Insets buttonInsets = new Insets(15, 5, 15, 5);

    gbc.insets = insetInsets;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;

    //----------------------------------------------------------
    // question lines
    StringTokenizer st = new StringTokenizer(quizLine,"`");
    // Any other field count leaves the frame with no question and no button. run will still show
    // that empty frame.
    if ((st.countTokens() != 2) && (st.countTokens() != 3) ) {
      System.out.println("Invalid question format:"+quizLine);
      return;
    }
    if (st.countTokens() == 3)
      quizMode = false;

    String tline;
    int nt,k;

    tline =  (st.nextToken()).trim();

    // an optional "[size]" prefix sets the question font size
    if (tline.startsWith("[")) {
      // Example: "[18]Which?" gives k=3, ssf="18", an 18-point bold font and the text "Which?". A
      // prefix that is not a number keeps the 14-point font and leaves the prefix in the text.
      k = tline.indexOf("]");
      if (k>1 && k<5) { 
         String ssf = tline.substring(1,k);
         int size=14;
         try {
           size = Integer.parseInt(ssf);
           setFont(new Font(fontName, Font.BOLD, size));
           tline = tline.substring(k+1);
         } catch (Exception e) {};
      }
    }

    StringTokenizer st2 = new StringTokenizer(tline, " ");
    StringBuffer sB = new StringBuffer();
    nt = st2.countTokens();
    Label msgLabel;
    String tk;

    boolean newline = false;
    // Wraps the question at about 30 characters, or at a literal backslash-n token. The first row
    // keeps insetInsets; later rows use stdInsets.
    for (int i=0; i<nt; i++) {
        tk = st2.nextToken();   // get words
        if (tk.equals("\\n")) newline = true;  // look for newline
        else sB.append(tk + " ");
        if (sB.length() > 30 ||newline) {
           msgLabel = new Label(sB.toString());
           gbl.setConstraints(msgLabel, gbc);
           add(msgLabel);
           gbc.insets = stdInsets;
           newline = false;
           sB = new StringBuffer();
        }
    }
    if (sB.length() > 0) {
       msgLabel = new Label(sB.toString());
       gbc.insets = stdInsets2;
       gbl.setConstraints(msgLabel, gbc);
       add(msgLabel);
    }
  
    //----------------------------------------------------------
    // radio button section - quiz response choices
        
    answer = new CheckboxGroup();
    gbc.weightx= 10.0;
    gbc.weighty= 10.0;
    gbc.insets = insetInsets;
    String tline0;
    Checkbox tb;
    // Second field: the comma-separated answer choices.
    tline0 = (st.nextToken()).trim();
    String[] sa = null;
    int na=0;
    if (!quizMode) {
       // Third field, only present in review mode: the correct answers, trimmed so they can be
       // matched against the trimmed choices.
       st2 = new StringTokenizer(st.nextToken(), ",");
       na = st2.countTokens();
       sa = new String[na];
       for (int i=0; i<na; i++) 
          sa[i] =  (st2.nextToken()).trim();
    }

    st = new StringTokenizer(tline0, ",");
    nt = st.countTokens();
    if (nt != 0) {
       for (int i=0; i<nt; i++) {
         tline = (st.nextToken()).trim();

         if (!quizMode) {
           Component tl;
           boolean jf = false;
           // A choice is shown in bold only if it exactly equals one of the listed correct
           // answers.
           for (int j=0; j<na; j++) {
             if (tline.equals(sa[j])) jf = true;
           }
           tl = new Label(tline,Label.CENTER);
           if (jf) tl.setFont(boldFont);
           else tl.setFont(normalFont);
           gbl.setConstraints(tl, gbc);
           add(tl);
         } else {
           // The label carries a leading space, and action sends getLabel unchanged. Choice "A"
           // from user "u1" is therefore sent as "Response: u1 , A".
           tb = new Checkbox(" "+tline, answer, false);
           gbl.setConstraints(tb, gbc);
           add(tb);
         }
         gbc.insets = stdInsets;
       }
    } else {
       // With no choices there is nothing to submit, so the window falls back to a Dismiss-only
       // display.
       quizMode = false;
    }

    //-----------------------------------------------------------

    String bname = "Submit";  
    if (!quizMode) bname = "Dismiss";
    submit = new Button(bname);
    submit.setFont(normalFont);
    gbc.weightx= 80.0;
    gbc.weighty= 80.0;
    gbc.insets = buttonInsets;
    gbl.setConstraints(submit, gbc);
    add(submit);
    setLocation(10,10);
  }

  // Close the window when the user closes the Frame
  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      closeMe();
      return true;
    }
    return super.handleEvent(evt);
  }

  // Handle actions (i.e., "Submit" and "Dismiss" buttons)
  public synchronized boolean action(Event evt, Object what) {
    Checkbox temp;
    // Actions are told apart by the button's label, which the constructor set to either Submit or
    // Dismiss.
    if (what.equals("Submit")) {
      temp = answer.getCurrent();
      // Clicking Submit with no choice selected does nothing and the window stays open.
      if (temp == null)
        return true;
      String m = temp.getLabel();
      userId = parent.getUserID();
      // m is checkbox label, which is the answer.
      talkThread.send("Response: "+userId+" ,"+m);
      closeMe();
      return true;
    } else if (what.equals("Dismiss")) {
       closeMe();
       return true;
    } else return false;
  }

  void closeMe() {
    close = true;
  }

  public void run() {
    close = false;
    pack();
    show();
 
    // Keeps the thread alive until a submit, a dismiss or a window close sets the flag.
    do {
      try {
         Thread.sleep(300);
      } catch (Exception e) {} ;
    } while (!close);

  
    // Let the process settle before hiding and destroying it
    try {
         Thread.sleep(200);
    } catch (Exception e) { } 
    hide();
    dispose();
  }
}

/*
 * Responder window for the person who sent a quiz question. The constructor wraps the question
 * text from quizvect[2] into label rows, adds Discussion and Dismiss buttons and a "Responses:"
 * heading. addResult then appends one numbered row per answer, in black if it matches a correct
 * answer and red if not. The frame is meant to run on its own thread: run packs and shows it,
 * polls the close flag every 300 ms, then hides and disposes it. Dismiss sends "Discuss:Dismiss"
 * through the TalkThread and closes the window. Discussion sends the question together with
 * quizvect[3] and quizvect[4].
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

//This class sets up the QuizWindow. The QuizWindow contains the question, the
// Discussion button and the Dismiss button. As each response comes in a row of
// student name and choice is added to the QuizWindow.

class QuizMasterFrame extends Frame implements Runnable {
  TalkThread talkT = null;
  private Button dismiss;
  private Button discuss;
  private GridBagLayout gbl;
  private GridBagConstraints gbc;
  boolean close = false;
  /**
   * Only entries 2, 3 and 4 are read, so the array needs at least three entries to construct the
   * frame and five when Discussion is pressed.
   */
  private String[] quizvect;
  int numResponder = 0;

  public QuizMasterFrame(TalkThread tt, Color bg, Color fg, String[] quizvect) {
    super("VISITview Quiz Responder Window");
    String fontName = "Helvetica";
    setFont(new Font(fontName, Font.PLAIN, 12));
    
    this.quizvect = quizvect;
    String questionString = this.quizvect[2].trim();

    // Strips a short "[n]" prefix whose closing bracket is at index 2 to 4; for example,
    // "[18]What?" has k=3 and becomes "What?". The size itself is not used here.
    if (questionString.startsWith("[")) {
      int k = questionString.indexOf("]");
      if (k>1 && k<5)
        questionString = questionString.substring(k+1);
    }
    
    talkT = tt;
    numResponder = 0;
    gbl = new GridBagLayout();
    setLayout(gbl);
    setResizable(true);
    gbc = new GridBagConstraints();
    Insets extInsets = new Insets(11, 11, 11, 11);
    Insets smallInsets = new Insets(0, 11, 0, 11);
    Insets stdInsets = new Insets(5, 5, 5, 5);

    gbc.insets = extInsets;
    gbc.insets = stdInsets;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 80.0;
    gbc.weighty = 80.0;
    // Because of the RELATIVE positions and a REMAINDER width, each added component takes a row of
    // its own, stacked in the order it is added.
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;

    setBackground(bg);
    setForeground(fg);
    dismiss = new Button("Dismiss");
    discuss = new Button("Discussion");
    
    Label msgLabel;
    StringBuffer sB;
    {
      questionString =  "Sent question: " + questionString;
      StringTokenizer st = new StringTokenizer(questionString, " ");
      sB = new StringBuffer();
      int nt = st.countTokens();
      String tk;
      boolean newline = false;
      // Words are appended with a trailing space. A label row is emitted once the buffer passes 30
      // characters, or when a token is the two-character text backslash-n, which forces a break
      // and is itself dropped.
      for (int i=0; i<nt; i++) {
        tk = st.nextToken();   // get words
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
      // Flushes any words left over after the last full row.
      if (sB.length() > 0) {
        msgLabel = new Label(sB.toString());
        gbc.insets = stdInsets;
        gbl.setConstraints(msgLabel, gbc);
        add(msgLabel);
      }
    }
     
    gbc.insets = extInsets;
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 5));
    buttonPanel.add(discuss); 
    buttonPanel.add(dismiss);
    gbl.setConstraints(buttonPanel, gbc);
    add(buttonPanel); 

    Label resL = new Label("Responses:");
    gbl.setConstraints(resL, gbc);
    add(resL);
    // These lower weights and smaller insets stay in gbc after construction, so every response row
    // added by addResult uses them.
    gbc.weightx= 20.0;
    gbc.weighty= 20.0;
    gbc.insets = smallInsets;
    setLocation(10,10);
  }

  public synchronized void addResult(String quizr, String quizk,
                                                     String correctAnswers) {
     String response="";
     Label tmpLabel = new Label();
     // correctAnswers may be blank so need to check. If so no color change.
     StringTokenizer st = new StringTokenizer(correctAnswers, ",");
     int nt;
     Color cc=Color.red;
     nt = st.countTokens();
     for (int i=0; i<nt; i++) {
       response = (st.nextToken()).trim();
       if (quizk.trim().equals(response)) {
         cc = Color.black;  // response matches correctAnswers[], so black.
       }
     }
     tmpLabel.setForeground(cc);
     numResponder++;
     // numResponder counts rows added so far, so the rows are numbered 1, 2, 3 in order of
     // arrival.
     tmpLabel.setText(numResponder+": "+quizr+" = "+quizk);
     gbl.setConstraints(tmpLabel, gbc);
     add(tmpLabel);
  }

  // handle dismiss and discuss buttons
  public synchronized boolean action(Event evt, Object what) {
    if (evt.target == dismiss) {
      talkT.send("Discuss:Dismiss");
      closeMe();
      return true;
    }
    if (evt.target == discuss) {
      // The three fields are joined with backticks, the same separator QuizStudentFrame splits its
      // quiz line on.
      String tmpS = "Discuss: "+quizvect[2]+"` "+quizvect[3]+"` "+
                                  quizvect[4];
      talkT.send(tmpS);
      return true;
    }
    return false;
  }

  // Close the window when the user closes the Frame
  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      closeMe();
      return true;
    }
    return super.handleEvent(evt);
  }

  /**
   * Only raises the flag; run's polling loop does the actual hide and dispose.
   */
  synchronized void closeMe() {
    close = true;
  }

  public void run() {
    close = false;
    pack();
    show();
 
    // Keeps the window's thread alive until closeMe is called from Dismiss or from closing the
    // window.
    do {
      try {
         Thread.sleep(300);
      } catch (Exception e) {} ;
    } while (!close);
  
 
    // Let the process settle before hiding and destroying it
    try {
         // A short pause after close is requested, before the window is hidden and disposed.
         Thread.sleep(200);
    } catch (Exception e) { }; 
    hide();
    dispose();
  }
}

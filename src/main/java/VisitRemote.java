/*
 * Reads a lesson HTML page from a URL given on the command line or typed into a dialog, and runs a
 * ViewClient applet in a frame that acts as the applet's stub and context. main parses the page
 * into a parameter table through AppletParams, adds the URL's host and any explicit port, and then
 * builds the frame. The frame answers the applet's parameter and base-URL queries from that table
 * and from the lesson's base URL.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

// Retrieve lesson HTML file from a URL.
// Then start up the client applet

	
public class VisitRemote extends Frame implements AppletStub, AppletContext
{
  private File baseDir = null;
  /**
   * Applet parameters from the lesson page; null when the three-argument constructor is used, so
   * getParameter then returns null for every name.
   */
  private Hashtable params;
  private Applet app;
	/**
	 * URL prefix of the lesson file up to its directory; it stays null until setBase is called.
	 */
	private String base;
	
  /**
   * setStub runs before init so the applet can already read parameters during init; start runs
   * last, once the frame is shown.
   */
  public VisitRemote(Applet a, int width, int height, Hashtable p)
  {
    params = p; app = a;		// Set applet parameters
    setTitle(app.getClass().getName());
    resize( width, height );
    add( "Center", a);
    a.setStub(this);			// Set up the applet
    a.init();
    setLocation(30,30);
    show();
    a.start();
  }

  public VisitRemote(Applet a, int width, int height)
  { this(a, width, height, null); }

  /**
   * Closing the window stops and destroys the applet, then ends the JVM; all other events go to
   * Frame.
   */
  public boolean handleEvent(Event e)  // Do events
  {
    if (e.id == Event.WINDOW_DESTROY) 
    {
      app.stop();
      app.destroy();
      System.exit(0);
    }
  	
    return super.handleEvent(e);
  }
	
  private void getBase()
  {
   if (baseDir==null)
    {
      File dummy = new File(".");
      File dir = new File( dummy.getAbsolutePath());
      baseDir = new File( dir.getParent());
    }
  }
	
  public void appletResize(int width, int height) {
    resize(width,height);
    validate();
  }

  public AppletContext getAppletContext() { return this; }

  public URL getCodeBase()
  {
    getBase();
    // The code base is the lesson's directory URL set by setBase; null is returned if it cannot be
    // parsed.
    try { return new URL(base); }
    catch ( MalformedURLException e ) { return null; }
  }

  public URL getDocumentBase()
  {
    getBase();
    // The document base is a fixed file name appended to base.
    try { return new URL(base + "foo.html"); } 
    catch (MalformedURLException e ) {return null; }
  }

  public String getParameter(String name) 
  {
    if ( params == null ) 
    return null;
    return (String) params.get(name);
  }
  
  public void setBase(String b)
  {
  	base = b;
  	return;
  }
  public boolean isActive() 
   {return true; }
   
  public Image getImage(URL url) { return
    Toolkit.getDefaultToolkit().getImage(url); }

  public void showStatus(String status)
  { System.err.println(status); }

  public Applet getApplet(String name)  
  { return null; }
  public Enumeration getApplets() { return null; }
  public AudioClip getAudioClip(URL url) { return null; }
  public void showDocument(URL url) { }
  public void showDocument(URL url, String target) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }

  public static void main(String[] args)
  {		// Only parameter is URL of lesson html to run
		Hashtable <String,String> pars = new Hashtable <String,String>(60);
		URL u = null;
		boolean flag = true;
		boolean triedArgs = false;
		String details = "Enter complete URL of lesson";
		String status = null;
		String base = null, group = "Group", host = null;
		int w = 500, h = 500;
		pars.put("VisitRemote","VisitRemote");
  	AppletParams app = null;

// Get URL for "new" style lesson from command line, or JOptionPane if not there.
    while ((status == null) || (flag))
    {
    	flag = false;
    	// Each pass clears flag, so the loop repeats only while status is null; args[0] is used on
    	// the first pass only, later passes prompt, and cancelling the dialog exits.
    	if ((args.length > 0) && !triedArgs)
    	{
    		status = args[0];
    		triedArgs = true;
    	}
    	else
    	{
        status = JOptionPane.showInputDialog(null, details, "VISITview - Enter Remote URL", JOptionPane.PLAIN_MESSAGE);
        if (status == null)
         System.exit(0);
      }
      try
      {
      	u = new URL(status);
  			app = new AppletParams(u.openStream());
  			base = status.substring(0,status.indexOf(new File(u.getFile()).getName()));
  			host = u.getHost();
  	  	// A page that fails tokenizing ends main without opening a window.
  	  	if (!app.tokenIt(pars,true))
  			{ System.out.println("Problem with HTML file format"); return; }
  			w = Integer.parseInt(pars.get("width"));
  			h = Integer.parseInt(pars.get("height"));
  			pars.put("host",host);							// We will hand this either way
  			int portnum = u.getPort();
  		
  			// getPort returns -1 when the URL names no port, so "port" is then left unset.
  			if (portnum != -1)			                            // Port number
  				pars.put("port",String.valueOf(portnum));   
  			group = pars.get("group");
    		if (group == null) 
    			group = "random";
   	 	}
      catch(Exception e)
      {
       	
       	// Any failure, such as a bad URL, an unreachable page or a missing or non-numeric width or
       	// height, shows the retry text and prompts again.
       	System.out.println(e);
      	details = "Invalid URL!  Try again...";
      	status = null;
      	continue;
      }
    }			
  
    try { Thread.sleep(2000); } catch(Exception e) { }
    
		VisitRemote win = new VisitRemote(new ViewClient(), w+8, h+27, pars);
		// base is set only after the constructor has already run the applet's init and start.
		win.setBase(base);
		win.setTitle("VISITview Client Window      Session group \"" + group + "\"");
	}	
}

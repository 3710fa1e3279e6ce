import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

// An application class to create a run time window for an applet.
// Read an html file to get applet parameters.

public class VisitFrame extends Frame implements AppletStub, AppletContext
{
  private File baseDir = null;
  private Hashtable params;
  private Applet app;
	
  /**
   * Sets the stub before init so the applet can read its parameters during init; start runs only
   * after the frame has been sized.
   */
  public VisitFrame(Applet a, int width, int height, Hashtable p)
  {
    params = p; app = a;		// Set applet parameters
    setTitle(app.getClass().getName());
    resize( width, height );	// Set room for frame
    add( "Center", a);
    a.setStub(this);					// Set up the applet
    a.init();
    setLocation(50,50);
    show();
    Insets bord = getInsets();
    // Insets are only known once the frame is shown, so the frame is resized again here. For
    // example, a 500x400 applet with 4-pixel sides and a 23-pixel top gets a 508x427 frame.
    resize(width+bord.right+bord.left, height+bord.bottom+bord.top);	// Adjust to fit applet
    validate();
    show();
    a.start();
  }

  public VisitFrame(Applet a, int width, int height)
  { this(a, width, height, null); }

  // Method to know how to do events
  public boolean handleEvent(Event e)  
  {
    // Ends the applet lifecycle and then exits the VM, which also ends any server or playback
    // thread started by main.
    if (e.id == Event.WINDOW_DESTROY) 
    {
      app.stop();
      app.destroy();
      System.exit(0);
    }
  	
    return super.handleEvent(e);
  }
	
  // Establish working directory
  private void getBase()
  {
    if (baseDir==null)
    {
      File dummy = new File(".");
      File dir = new File( dummy.getAbsolutePath());
      // Parent of the absolute path of "."; for example, "/home/u/." gives "/home/u", the working
      // directory itself.
      baseDir = new File( dir.getParent());
    }
  }
	
  // Conforms to interface touchy stuff...
  public void appletResize(int width, int height) 
  {
    resize(width,height);
    validate();
  }
	
	// Unneccessary interface stuff
  public AppletContext getAppletContext() { return this; }

  public URL getCodeBase()
  {
    getBase();
    try 
    { return new URL("file:" + baseDir + "/"); }
    catch ( MalformedURLException e ) 
    { return null; }
  }

  public URL getDocumentBase()
  {
    getBase();
    try 
    { return new URL("file:" + baseDir + "/foo.html"); } 
    catch ( MalformedURLException e ) 
    {return null; }
  }

  public String getParameter(String name) 
  {
    // Null when built with the three-argument constructor.
    if ( params == null ) return null;
    return (String) params.get(name);
  }
  public boolean isActive() 
   { return true; }
  public Image getImage(URL url) 
  { 
    return Toolkit.getDefaultToolkit().getImage(url); 
  } 
  public void showStatus(String status)
  { 
    System.err.println(status); 
  }
  
	// More unneccessary interface stuff
  public Applet getApplet(String name)  
  { return null; }
  public Enumeration getApplets()  
  { return null; }
  public AudioClip getAudioClip(URL url)  
  {  return null; }
  public void showDocument(URL url)  
  { }
  public void showDocument(URL url, String target)  
  { }
  public void setStream(String key, InputStream stream)  
  { }
  public InputStream getStream(String key)  
  { return null; }
  public Iterator<String> getStreamKeys()  
  { return null; }

  // Configure applet from HTML file. Set up for localhost, playback or autoplay
  public static void main(String[] args)
  {
		Hashtable <String,String> pars = new Hashtable <String,String>(60);	// Parameter list
		boolean playback = false; 							// Implement note file playback
		boolean autoplay = false;
		boolean rangeplay = false;
		ViewLocalServer vis = null;       // Spawn a local server to chat with
		ViewPlayback file = null;         // Read a note file
		int len = args.length;
		// Prints usage for fewer than two arguments, such as none or a lone "?".
		if (len < 2)
		{
			System.out.println("Usage: java VisitFrame <HTML filename> <server address> <port>");
			System.out.println("Alternate: java VisitFrame <HTML filename> <mode: autoplay | playback | rangeplay>");
			return;
		}
	
    // Marker entry; getParameter("VisitFrame") is non-null only under this launcher.
    pars.put("VisitFrame","VisitFrame");
  	AppletParams app = null;
  	FileInputStream fl = null;
  	try 
  		{ 
  			fl = new FileInputStream(args[0]);  		// File with applet info
  			app = new AppletParams(fl);
  		}
  	catch(Exception e)
  	{ System.out.println(e); return; }
  	if (!app.tokenIt(pars,true))
  		{ System.out.println("Problem with HTML file format"); return; }
  	// The HTML must supply integer width and height; a missing or non-numeric value throws
  	// NumberFormatException.
  	int w = Integer.parseInt(pars.get("width"));
  	int h = Integer.parseInt(pars.get("height"));
  	
  	// Needs a second argument; it is either a host or one of the three mode words.
  	String host = args[1].trim();            // Assume user gave the host
  	// Next are operating modes.
  	if (host.equalsIgnoreCase("autoplay") || host.equalsIgnoreCase("rangeplay") || host.equalsIgnoreCase("playback"))
  	{
  		if (host.equalsIgnoreCase("autoplay"))
  			autoplay = true;
  		// Rangeplay also turns on autoplay.
  		if (host.equalsIgnoreCase("rangeplay"))
  		{ autoplay = true; rangeplay = true; }
  		// Every mode replaces the host with localhost, so it runs against a local server unless a
  		// port is given.
  		host = "localhost";
  		playback = true;
  	}
  	String port = null;
  	pars.put("host",host);
  	// A port is taken only when exactly three arguments are given.
  	if (len == 3)                         // Port number
  	{
		  port = args[2].trim();
  		pars.put("port",port);
  	}
   
    // A local server is spawned only for localhost with no port given, and always on 44444.
    if ((port == null) && host.equalsIgnoreCase("localhost"))		// We are on our own.
    {
      pars.put("port","44444");		// Spawn local server
      vis = new ViewLocalServer();
      Thread server = new Thread(vis);
      server.start();
    }

    // Waits five seconds before the client starts, giving a spawned server time to come up.
    try { Thread.sleep(5000); } catch(Exception e) { }
    
    String group = pars.get("group");
    if (group == null) group = "Unspecified";
		VisitFrame win = new VisitFrame(new ViewClient(),w,h,pars);
		win.setTitle("VISITview Client Window      Session group \"" + group + "\"");

    if (playback)                    // Playback a note file
    {
      // Playback starts only after the client window exists.
      file = new ViewPlayback(autoplay, rangeplay);
      Thread note = new Thread(file);
      note.start();
    }
  }	
}

/*
 * Opens a window for placing and sizing portal thumbnails over the first frame image of one page.
 * The constructor fills parallel arrays indexed by portal number from the portal pages in
 * pages[1], overrides them with the page's saved portals, and loads the background image from a
 * folder or a ZIP before building the canvas, list and buttons. mouseMoved picks the portal under
 * the pointer and a drag mode, mousePressed records the grab offset, and mouseDragged applies a
 * move or resize after bounds, size and overlap checks. Save & Quit hands a Vector of VVBPortal
 * objects for the active entries to parent.portalsUpdated, while Cancel passes -1 and null.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipFile;

public class VVBLayoutPortals extends Frame 
	implements MouseListener, MouseMotionListener, ItemListener, ActionListener {

	// Set up space for images
	Image img, offscreen;
	/**
	 * Parallel arrays, one slot per portal number; ht and wd hold the portal image's own size,
	 * which Alt-click restores.
	 */
	int[] index, x, y, w, h, ht, wd;
	Image[] im;
	String[] name, label;
	/**
	 * activePortal is -1 when the pointer is over no portal.
	 */
	int numPortals = 0, activePortal = -1;
	boolean[] active;
	/**
	 * Offset of the pointer from the active portal's top-left corner at the last press.
	 */
	int xoff, yoff;
	/**
	 * Drag mode: 0 moves, and 1 to 4 resize from the SE, NE, NW and SW corners.
	 */
	int mode = 0;
	Canvas c;
	Cursor cur;
	Cursor defcur;
	Cursor movcur;
	Cursor secur;
	Cursor necur;
	Cursor nwcur;
	Cursor swcur;
	Graphics groff;
	/**
	 * Image size used as the drag bounds; xmax is raised to at least 600.
	 */
	int xmax, ymax;
	Button discardButt, quitButt;
	List listOfPortals;
	Vector portalVector;
	VVBPage curPage;
	VVBFrame frame0;
	int numFrames;
	VVBMain parent;
	int currentPage;
	Label prompt, coords;

	public VVBLayoutPortals (VVBMain parent, int pageNo, Vector[] pages) {
		super("VISITview Lesson Builder - Edit portals for Page "+ (pageNo+1));
		this.parent = parent;
		currentPage = pageNo;

		setBackground(new Color(250,200,100));
		setForeground(Color.black);

		defcur = new Cursor(Cursor.DEFAULT_CURSOR);
		movcur = new Cursor(Cursor.MOVE_CURSOR);
		secur = new Cursor(Cursor.SE_RESIZE_CURSOR);
		necur = new Cursor(Cursor.NE_RESIZE_CURSOR);
		nwcur = new Cursor(Cursor.NW_RESIZE_CURSOR);
		swcur = new Cursor(Cursor.SW_RESIZE_CURSOR);
		cur = defcur;

		// pages[0] holds the lesson pages and pages[1] holds the portal pages; portal i shows
		// frame 0 of portal page i.
		curPage = (VVBPage) pages[0].elementAt(pageNo);
		frame0 = (VVBFrame) curPage.getFrameVector().elementAt(0);
		numFrames = curPage.getFrameVector().size();
		portalVector = curPage.getPortalVector();
		// Multi-select list showing 5 rows; its selection is kept in step with active[].
		listOfPortals = new List(5, true);
		listOfPortals.addItemListener(this);
		listOfPortals.addActionListener(this);
		numPortals = pages[1].size();

		active = new boolean[numPortals];
		x = new int[numPortals];
		y = new int[numPortals];
		w = new int[numPortals];
		h = new int[numPortals];
		ht = new int[numPortals];
		wd = new int[numPortals];
		name = new String[numPortals];
		label = new String[numPortals];
		im = new Image[numPortals];

		// add labels for portal list
		for (int i=0; i<pages[1].size(); i++) {
			active[i] = false;
			name[i] = ((VVBPage) pages[1].elementAt(i)).getPageLabel();
			VVBFrame portalFrame = (VVBFrame) ((VVBPage) pages[1].elementAt(i)).getFrameVector().elementAt(0);
			im[i] = portalFrame.getImage();
			ht[i] = portalFrame.getHeight();
			wd[i] = portalFrame.getWidth();
			label[i] = " " + (i+1) + ". " + name[i];
			listOfPortals.addItem(label[i]);
			// Default stagger, so portal 2 starts at (38,38) with size 50x50.
			x[i] = 30 + 4*i;
			y[i] = 30 + 4*i;
			w[i] = 50;
			h[i] = 50;
		}
		int vectorSize = 0;
		if (portalVector != null)
			vectorSize = portalVector.size();
		// Saved portals replace the defaults and are preselected in the list; getPortalNumber is
		// used directly as the array index.
		for(int i=0; i < vectorSize; i++) {
			VVBPortal vPort = (VVBPortal) portalVector.elementAt(i);
			int portalNo = vPort.getPortalNumber();
			x[portalNo] = vPort.getX();
			y[portalNo] = vPort.getY();
			w[portalNo] = vPort.getWidth();
			h[portalNo] = vPort.getHeight();
			name[portalNo] = vPort.getName();
			label[portalNo] = " " + (portalNo+1) + ". " + name[portalNo];
			active[portalNo] = true;
			listOfPortals.select(portalNo);
		}

		xoff = 0;
		yoff = 0;
		xmax = 0;
		ymax = 0;
		addMouseListener(this);
		addMouseMotionListener(this);
		setLocation(30,30);
		// Showing the frame makes it displayable, and createImage needs that to return an
		// off-screen image.
		show();
		// set up Zipfile
		ZipFile zf = null;
		InputStream is = null;
		String path = frame0.getDirectory();
		String fileName = frame0.getFileName();
		try {
			// A "ZIP:" prefix means the rest of the path is the ZIP file and the image is its
			// entry named fileName.
			if (path.startsWith("ZIP:")) {
				String f = path.substring(4);
				zf = new ZipFile(f);
				is = zf.getInputStream(zf.getEntry(fileName));
			} else {
				is = new FileInputStream(new File(new File(path), fileName));
			}

			img = VVBFile.readZIPImage(is, fileName);
		} catch (Exception e) {
			// Without its image the page has nothing to place portals on.
			System.out.println(e);
			// On failure the status line reports it, the window closes and construction stops
			// before any canvas is built.
			parent.status.setText("Cannot open " + fileName + ": " + e);
			dispose();
			return;
		} finally {
			try {
				if (is != null) is.close();
				if (zf != null) zf.close();
			} catch (Exception e) { }
		}

		// Set up tracker
		MediaTracker tracker = new MediaTracker(this);

		tracker.addImage(img, 0);

		try {
			// Blocks until the image has loaded, so getWidth and getHeight below return real sizes
			// rather than -1.
			tracker.waitForID(0); 
		} catch (Exception e) {
			System.out.println("exc:"+ e);
		}

		xmax = img.getWidth(this);
		ymax = img.getHeight(this);
		if (xmax < 600) xmax = 600;

		// The extra 10 and 120 pixels leave room for the border and the control panel under the
		// canvas.
		setSize(xmax+10, ymax+120); 
		offscreen = createImage(xmax, ymax);
		groff = offscreen.getGraphics();

		//add canvas to window
		c = new Canvas() {
			// update skips the usual background clear, and paint copies one finished off-screen
			// image, so the canvas does not flicker.
			public void update(Graphics g) {
				paint(g);
			}

			public void paint(Graphics g) {
				// redraw source image and current portal positions
				groff.drawImage(img, 0, 0, this);
				for (int i=0; i<numPortals; i++) {
					if(active[i]) {
						groff.drawImage(im[i], x[i], y[i], w[i], h[i], this);
						groff.setColor(Color.black);
						groff.drawString(name[i], x[i]+20, y[i]+h[i]/2);
						// The portal under the pointer gets a magenta outline and white text, and
						// the others get gray text.
						if(i == activePortal) { 
							groff.setColor(Color.magenta);
							groff.drawRect(x[i], y[i], w[i], h[i]);
							groff.setColor(Color.white);
						} else {
							groff.setColor(Color.gray);
						}
						groff.drawString(name[i], x[i]+21, 1+y[i]+h[i]/2);
					}
				}
				g.drawImage(offscreen, 0, 0, this);
			} 
		};				

		// buttons
		discardButt = new Button(" Cancel ");
		discardButt.addActionListener(this);
		quitButt = new Button("Save & Quit");
		quitButt.addActionListener(this);

		//add components to window 
		Container subpanel0 = new Panel();
		subpanel0.setLayout(new FlowLayout());

		Container subpanel1 = new Panel();
		subpanel1.setLayout(new BorderLayout(2,2));

		prompt = new Label(" Please click name in list to toggle portals on/off",Label.CENTER);
		subpanel1.add("North", prompt);

		coords = new Label("x=     y=    w=    h=     ",Label.CENTER);
		subpanel1.add("Center", coords);

		Container subpanel6 = new Panel();
		subpanel6.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
		subpanel6.add(discardButt);
		subpanel6.add(quitButt);
		subpanel1.add("South", subpanel6);
		subpanel0.add(subpanel1);

		Container subpanel3 = new Panel();
		subpanel3.setLayout(new FlowLayout());
		subpanel3.add(listOfPortals);
		subpanel0.add(subpanel3);
		
		setLayout(new BorderLayout());
		add("Center", c);
		add("South", subpanel0);
		
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		
		Graphics g = c.getGraphics();
		c.paint(g); 
		g.dispose();
		
		setLocation(30,30);
		show();
	}

	public void itemStateChanged(ItemEvent e) {
		// a portal has been toggled on the list
		if (e.getSource().equals(listOfPortals)) {
			// Rebuilds active[] from the list selection; any unselected entry also clears
			// activePortal.
			for (int i=0; i<numPortals; i++) {
				if (listOfPortals.isIndexSelected(i)) {
					active[i] = true;
				} else { 
					activePortal = -1;
					active[i] = false;
				}
			}
			prompt.setText("ALT+click inside image to use original size");
			c.repaint();
		}
	}

	// buttons on main panel
	public void actionPerformed(ActionEvent e) {
		Object m = e.getSource();
		// abandon changes and return to main window
		if (m.equals(discardButt)) {
			// Cancel reports page -1 with no portals.
			parent.portalsUpdated(-1, null);
			dispose();
		} else if (m.equals(quitButt)) {
			// save current settings and quit
			Vector p = new Vector();
			// Builds a portal for each active index in index order, carrying its current size and
			// position.
			for (int i=0; i<numPortals; i++) {
				if (active[i]) {
					VVBPortal por = new VVBPortal(currentPage, i, name[i]);
					por.setSize(w[i], h[i]);
					por.setLocation(x[i], y[i]);
					p.addElement(por);
				}
			}
			parent.portalsUpdated(currentPage, p);
			dispose();
		} else if (m.equals(listOfPortals)) {
			for (int i=0; i<numPortals; i++) {
				if (listOfPortals.isIndexSelected(i)) {
					active[i] = true;
				} else { 
					activePortal = -1;
					active[i] = false;
				}
			}
			c.repaint();
		} else {
			System.out.println("???"+e);
		}
	}


	// pick the portal under the mouse and set cursor and drag mode
	public void mouseMoved(MouseEvent e) {
		
		int crange = 11;
		int xm = e.getX();
		int ym = e.getY();

		// Scans from the highest index down, so the portal painted last, which is on top, wins the
		// hit test.
		for (int i=numPortals-1; i>=0; i--) {
			if(active[i] && xm>=x[i] && xm <= x[i]+w[i]+1 && ym >= y[i] && ym <= y[i]+h[i]+1) {
				// set mode according to which corner the mouse is near
				// if away from the corners, set mode to default
				if((Math.abs(xm-(x[i]+w[i])) < crange) && (Math.abs(ym-(y[i]+h[i])) < crange))  {
					setCursor(secur); 
					mode = 1;
				} else if((Math.abs(xm-(x[i]+w[i])) < crange) && (Math.abs(ym-y[i]) < crange))  {
					setCursor(necur); 
					mode = 2;
				} else if ((Math.abs(xm-x[i]) < crange) && (Math.abs(ym-y[i]) < crange)) {
					setCursor(nwcur); 
					mode = 3;
				} else if ((Math.abs(xm-x[i]) < crange) && (Math.abs(ym-(y[i]+h[i])) < crange)) { 
					setCursor(swcur); 
					mode = 4;
				} else {
					setCursor(movcur);
					mode = 0;
				}
				
				// Labels and repaint change only when the pointer enters a different portal, not
				// on every move inside one.
				if(activePortal != i) {
					activePortal = i;
					c.repaint();
					coords.setText("x= " + x[activePortal] + "  y= " + y[activePortal] + "  w= " + w[activePortal] +
					"  h= " + h[activePortal]);
					prompt.setText("Drag to move or reshape");
				}
				return;
			}
		}
		// Leaving all portals clears the selection once, because activePortal is then -1.
		if(activePortal >= 0) {
			activePortal = -1;
			setCursor(defcur);
			coords.setText("x=     y=    w=    h=     ");
			prompt.setText("Click to name in list toggle portals on/off");
			c.repaint();
		}
	}

	
	public void mouseDragged(MouseEvent e) {
		//mode = 0 for default, 1,2,3,4 for se, ne, nw, sw
		int newx=0, newy=0, neww=0, newh=0;
		boolean overlap = false;

		if (activePortal < 0) return;
		if (mode == 0) {
			// Subtracting the grab offset keeps the point under the pointer fixed while moving.
			newx = e.getX() - xoff;
			newy = e.getY() - yoff;
			neww = w[activePortal];
			newh = h[activePortal];
			setCursor(movcur); 
		} else if(mode == 1) {
			// SE resize keeps the top-left corner and sets the size from the pointer.
			neww = e.getX() - x[activePortal];
			newh = e.getY() - y[activePortal];
			newx = x[activePortal];	
			newy = y[activePortal];
			setCursor(secur); 
		} else if(mode == 2) {
			neww = e.getX() - x[activePortal];
			// NE resize moves the top edge and shrinks the height by the same amount to keep the
			// bottom fixed: with y=30, h=50 and yoff=2, the pointer at y=42 gives newy=40 and
			// newh=40.
			newy = e.getY() - yoff;
			newh = h[activePortal] - (newy - y[activePortal]);
			newx = x[activePortal];
			setCursor(necur); 
		} else if(mode == 3) {
			// NW resize moves the top-left corner and keeps the bottom-right corner fixed.
			newx = e.getX() - xoff;
			newy = e.getY() - yoff;
			newh = h[activePortal] - (newy - y[activePortal]);
			neww = w[activePortal] - (newx - x[activePortal]);
			setCursor(nwcur); 
		} else if (mode == 4) {
			// SW resize moves the left edge with the pointer and keeps the top and right edges
			// fixed.
			newh = e.getY() - y[activePortal];
			newx = e.getX() - xoff;
			neww = w[activePortal] - (newx - x[activePortal]);
			newy = y[activePortal];	
			setCursor(swcur); 
		} 
		// keep the portal inside the image and larger than 20 pixels
		if(newx < 0 || (newx+neww) > xmax) return;
		if(newy < 0 || (newy+newh) > ymax) return;
		if(neww <= 20 || newh <= 20) return;

		// refuse positions that overlap another active portal
		for (int i=0; i<numPortals; i++) {
			// The empty statement skips inactive portals and the portal being dragged; the tests
			// then check whether a corner of the new rectangle lies in portal i, or portal i's
			// top-left or bottom-right lies in the new one, with touching edges counting.
			if ( !(active[i] && i != activePortal) ) ;
			else if(newx >= x[i] && newx <= x[i] +w[i] && newy >= y[i] && newy <= y[i]+h[i]) 
				overlap = true;
			else if((newx+neww) >= x[i] && (newx+neww) <= x[i] +w[i] && (newy+newh) >= y[i] && (newy+newh) <= y[i]+h[i]) 
				overlap = true;
			else if((newx+neww) >= x[i] && (newx+neww) <= x[i] +w[i] && (newy) >= y[i] && (newy) <= y[i]+h[i]) 
				overlap = true;
			else if((newx) >= x[i] && (newx) <= x[i] +w[i] && (newy+newh) >= y[i] && (newy+newh) <= y[i]+h[i]) 
				overlap = true;
			else if(x[i] >= (newx) && x[i] <= (newx) +neww && y[i] >= (newy) && y[i] <= (newy)+newh) 
				overlap = true;
			else if((x[i]+w[i]) >= (newx) && (x[i]+w[i]) <= (newx) +neww && (y[i]+h[i]) >= (newy) && (y[i]+h[i]) <= (newy)+newh) 
				overlap = true;
			if(overlap) break;
		}
		if(overlap) return;

		h[activePortal] = newh;
		w[activePortal] = neww;
		y[activePortal] = newy;
		x[activePortal] = newx;

		coords.setText("x= " + x[activePortal] + "  y= " + y[activePortal] + "  w= " + w[activePortal] +
		"  h= " + h[activePortal]);
		c.repaint();
	}

	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {
		// Only an Alt- or Meta-click on a portal resets it to its image's own size.
		if(!(e.isAltDown() || e.isMetaDown())) return;
		if(activePortal == -1) return;
		// The native size must be more than 50 pixels smaller than the image: at 600x400, a
		// 200x150 portal is accepted.
		if(ht[activePortal] < ymax-50 && wd[activePortal] < xmax-50) {
			h[activePortal] = ht[activePortal];
			w[activePortal] = wd[activePortal];
			// If the new size runs past an edge, that coordinate is reset to 25.
			if(x[activePortal] + w[activePortal] > xmax) x[activePortal] = 25;
			if(y[activePortal] + h[activePortal] > ymax) y[activePortal] = 25;
			coords.setText("x= " + x[activePortal] + "  y= " + y[activePortal] + "  w= " + w[activePortal] +
			"  h= " + h[activePortal]);
		} else {
			prompt.setText("Portal image is too big!!");
		}
		c.repaint();
	}
	
	public void mousePressed(MouseEvent e) {
		if(activePortal >= 0) {
			// Records the grab offset used by modes 0, 2, 3 and 4 in mouseDragged.
			xoff = e.getX() - x[activePortal];
			yoff = e.getY() - y[activePortal];
		}
	}
}

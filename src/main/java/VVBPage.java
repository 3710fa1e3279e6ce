/*
 * Holds one page's frame, portal and overlay vectors with its label and display settings, most of
 * them parsed from text. Looping and fading each pair a value with an "explicitly set" flag, and
 * when the flag is off the state getters derive a default from the number of frames. The String
 * setters treat "x" and "--" as unset, "f" as false and any other non-null text as true, while
 * getIsLooping and getCanFade report the result as "t" or "f".
 */
import java.util.Vector;

public class VVBPage {

	// setup some simple instance variables
	private Vector frameVector,  portalVector,  overlayVector;
	private String pageLabel = null;
    
	private String textLocation = null;
	private String cursorPos = null;

	private boolean loopingSet;
	private boolean isLooping = false;
  
	private boolean canFadeSet;
	private boolean canFade;
    
	private String loopSpeed;
    
	// provide defaults
	public VVBPage() {
		loopingSet = false;
		canFade = false;
		canFadeSet = false;
		// Loop speed is stored as text, defaulting to "200".
		loopSpeed = "200";
	}

	// provide set methods
	public void setFrameVector( Vector v ) { 
		frameVector = v; 
	}

	public void setPortalVector( Vector v ) { 
		portalVector = v; 
	}

	public void setOverlayVector( Vector v ) { 
		overlayVector = v; 
	}
	
	public void setPageLabel( String l ) { 
		pageLabel = l; 
	}

	public void setIsLooping( boolean l ) { 
		isLooping = l; 
		loopingSet = true;
	}

	/**
	 * For example, "F" sets looping false but marked as set, while "x" leaves it unset so
	 * getIsLoopingState falls back to the frame count.
	 */
	public void setIsLooping( String l ) {
		if ( l != null ) {
			isLooping = true;
			loopingSet = true;
			
			if ( l.trim().equalsIgnoreCase("x") || l.trim().equalsIgnoreCase("--") ) {
				isLooping = false;
				loopingSet = false;
			}
			
			if ( l.trim().equalsIgnoreCase("f") ) {
				isLooping = false;
			}
		} else {
			loopingSet = false;
		}
	}

	/**
	 * Non-numeric input and numbers outside 1 to 400 become "200", so "500" is stored as "200";
	 * blank text is stored as given, and null is stored as " ".
	 */
	public void setLoopSpeed( String s ) { 
		if ( s == null ) {
			s = " ";
		}
		if ( s.trim().length() > 0 ) {
			int t = 200;
			try {
				t = Integer.parseInt( s.trim() );
			} catch (Exception ex) {
				t = 200;
			}
			if ( t < 1 || t > 400 ) {
				t = 200;
			}
			loopSpeed = String.valueOf(t);
		} else {
			loopSpeed = s;
		}
	}
	
	public String getLoopSpeed() {
		return loopSpeed;
	}

	public void setCanFade( boolean f ) { 
		canFade = f; 
		canFadeSet = true; 
	}

	public void setCanFade( String f ) {
		if ( f != null ) {
			canFade = true;
			canFadeSet = true;
			
			if ( f.trim().equalsIgnoreCase("x") || f.trim().equalsIgnoreCase("--") ) {
				canFade = false;
				canFadeSet = false;
			}
			
			if ( f.trim().equalsIgnoreCase("f") ) {
				canFade = false;
			}
		} else {
			canFadeSet = false;
		}
	}
    
	/**
	 * "off" is kept as is, and any other value must contain "&" and not be "x" or "--", so "10&20"
	 * is kept and "10" becomes null.
	 */
	public void setCursorPos( String f ) { 
		cursorPos = f; 
		if ( cursorPos != null ) {
			if ( !cursorPos.trim().equalsIgnoreCase("off") ) {
				if ( cursorPos.trim().equalsIgnoreCase("x") || 
					cursorPos.indexOf("&") < 0 || 
					cursorPos.trim().equalsIgnoreCase("--") ) {
					cursorPos = null;
				}
			}
		}
	}
    
	public void setTextLocation( String f ) {
		textLocation = f;
		if ( textLocation != null ) {
			if ( textLocation.trim().equalsIgnoreCase("x") || 
				textLocation.trim().equalsIgnoreCase("--") ) {
				textLocation = null;
			}
		}
	}

	public String getPageLabel() { return pageLabel; } 
	public String getCursorPos() { return cursorPos; }
	public String getIsLooping() { 
		if ( getIsLoopingState() ) {
			return "t";
		} else {
			return "f";
		}
	}
    
	public boolean getCanFadeState() {
		if ( canFadeSet ) {
			return canFade;
		} else {
			if ( frameVector != null ) {
				// With no explicit setting, fading defaults on only for pages with exactly 2 or 3
				// frames.
				if ( frameVector.size() == 2 || frameVector.size() == 3 ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
    
	public boolean getIsLoopingState() { 
		if ( loopingSet ) {
			return isLooping;
		} else {
			if ( frameVector != null ) {
				// With no explicit setting, looping defaults on for pages with more than 2 frames.
				if ( frameVector.size() > 2 ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public String getCanFade() {
		if ( getCanFadeState() ) {
			return "t";
		} else {
			return "f";
		}
	}
    
	public String getTextLocation() { 
		if ( textLocation != null ) {
			if ( textLocation.trim().equalsIgnoreCase("x") ) {
				textLocation = null;
			}
		}
		return textLocation; 
	}

	public Vector getFrameVector() { return frameVector; }
	public Vector getPortalVector() { return portalVector; } 
	public Vector getOverlayVector() { return overlayVector; }
}

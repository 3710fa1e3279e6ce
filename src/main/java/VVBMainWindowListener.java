import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// exits the application when the main window is closed
class VVBMainWindowListener extends WindowAdapter {
	private final VVBMain main;
	
	VVBMainWindowListener( VVBMain aMain ) {
		main = aMain;
	}
	
	@Override
	public void windowClosing(WindowEvent theE) {
		// Closing the main window ends the whole process, including any open editor windows.
		System.exit(0);
	}
}

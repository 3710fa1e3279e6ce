import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;

/**
 * The frame that holds the torn-off controls. Closing it puts them back
 * into the applet.
 */
public class ControlFrame extends Frame {

    Applet applet;
    FloatPanel floatPanel;

    public ControlFrame(Applet applet, FloatPanel floatPanel) {
	super("Controls");
	this.applet = applet;
	this.floatPanel = floatPanel;
	setBackground(applet.getBackground());
	setForeground(applet.getForeground());
	setLocation(60, 60);
	applet.validate();	// the FloatPanel has just left it
    }

    public void show() {
	// Sized to the controls before it appears.
	pack();
	super.show();
    }

    /**
     * Button and Choice events go to the applet's own handler, as FloatPanel does.
     */
    public boolean action(Event evt, Object what) {
	return applet.action(evt, what);
    }

    public boolean handleEvent(Event evt) {
	if (evt.id == Event.WINDOW_DESTROY) {
	    // A component has one parent, so adding control_panel here takes it out of this frame
	    // first.
	    floatPanel.sub_panel.add("Center", floatPanel.control_panel);
	    applet.add("South", floatPanel);
	    // Done before validate so the applet lays out the returned controls.
	    floatPanel.paste();
	    applet.validate();
	    dispose();
	    return true;
	}
	return super.handleEvent(evt);
    }
}

/*
 * Wraps a control panel under a green tear button inside a panel that sits in the applet. Clicking
 * the button removes this panel from its container, builds a ControlFrame around the applet and
 * this panel, moves the control panel into that frame and shows it. Any other action is passed on
 * to the applet's own action handler.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 *  This class contains the Tear Controls button and the control panel.
 */
public class FloatPanel extends Panel {

    Frame control_frame;
    Applet applet;
    public Button tear_button;
    public Panel control_panel, sub_panel;
    LayoutManager layout;
    /**
     * Set true by tear and false by paste; frameToFront checks it so that control_frame, which is
     * null until the first tear, is only used while the controls are torn off.
     */
    private boolean torn_off = false;
    public boolean tearAlways;

    public FloatPanel(Applet applet, Panel control_panel) {
	this.applet = applet;
	this.control_panel = control_panel;
	tear_button = new Button("Click here to tear controls to separate frame");
	tear_button.setBackground(Color.green);
	setBackground(applet.getBackground());
	sub_panel = new Panel();
	sub_panel.setLayout(new BorderLayout());
	sub_panel.add("North", tear_button);
	sub_panel.add("Center", control_panel);
	add(sub_panel);
    }

    public boolean action(Event evt, Object what) {
	if (evt.target == tear_button) {
	    // The panel must already be inside a container here, since getParent() is dereferenced
	    // directly.
	    getParent().remove(this);
	    control_frame = new ControlFrame(applet, this);
	    // An AWT component has only one parent, so adding control_panel to the frame takes it out
	    // of sub_panel.
	    control_frame.add(control_panel);
	    control_frame.show();
	    tear();
	    return true;
	}
	else return applet.action(evt, what);
    }

    void tear() {
	torn_off = true;
    }

    void paste() {
	torn_off = false;
    }
    public void frameToFront() {
	if (torn_off)
	    control_frame.toFront();
    }
}

/*
 * Shows the client's shared main panel in its own fixed-size window titled with the version
 * string, and relabels the fullscreen button with the dock text. Action events and every window
 * event except close go to the MClientStandard parent. Closing the window logs off through the
 * shared comm object and disposes the frame.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

class FullScreen extends Frame {

	// The surrounding GridBag-Handlers
	GridBagConstraints constraints;
	GridBagLayout gridbag;

	MClientStandard parent;

	public FullScreen(MClientStandard parent) {
		super(MClientStandard.data.version+" - (C) Copyright 1998,1999 by Alex Sample");
		this.parent = parent;
		setResizable(false);
		constraints = new GridBagConstraints();
		constraints.weightx=1.0;
		constraints.fill   = GridBagConstraints.HORIZONTAL;
		setLayout(new BorderLayout());
		MClientStandard.bt_fullscreen.setLabel(MClientStandard.data.lng_bt_dock);
		// Adding mPanel here moves it out of its previous AWT container into this frame.
		add("Center",MClientStandard.mPanel);
		MClientStandard.display.repaint();
		parent.repaint();
		pack();
		show();
	}
		
	public void paint(Graphics g) {
		MClientStandard.display.paint(g);
	}
		
	private void addComponent(Panel p,Component c, int gridwidth) {
		constraints.gridwidth = gridwidth;
		gridbag.setConstraints(c,constraints);
		p.add(c);
	}
		
	public boolean action(Event event,Object arg) {
		parent.action(event,arg);
		return false;
	}
		
	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
	    		// Logoff is sent before the frame is disposed.
	    		MClientStandard.comm.logoff();
	    		this.dispose();
			repaint();
	    		return true;
		}
	return parent.handleEvent(e);
	}
}

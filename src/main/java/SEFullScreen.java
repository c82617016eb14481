/*
 * Opens a separate, non-resizable window and moves the client's main panel into it, relabelling
 * the fullscreen button with the dock label. Action events and every window event except close are
 * handed to the client; closing logs off and disposes the window.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/*************************** 
 * FullScreen Class 
 ***************************/ 
class SEFullScreen  extends Frame 
{ 
  GridBagConstraints constraints; 
  GridBagLayout gridbag; 
  MClientSpecial parent;
  
  // SEFullScreen constructor
  public SEFullScreen(MClientSpecial parent) 
  { 
    super(parent.data.version + " - " + "(C) Copyright 1998, 1999 by Alex Sample");
    
    this.parent = parent;
    super.setResizable(false);
    constraints = new GridBagConstraints(); 
    constraints.weightx = 1.0; 
    constraints.fill = GridBagConstraints.HORIZONTAL;
    setLayout(new BorderLayout());
    parent.bt_fullscreen.setLabel(parent.data.lng_bt_dock);
    // An AWT component has one parent, so adding the panel here takes it out of the client's
    // layout.
    add("Center",parent.mPanel);
    parent.display.repaint();
    parent.repaint(); 
    this.pack();
    this.show();
  }
  
  // paints the chat display
  public void paint(Graphics g) 
  {
    parent.display.paint(g);
  }
  
  private void addComponent(Panel p, Component c, int gridwidth) 
  { 
    constraints.gridwidth = gridwidth; 
    gridbag.setConstraints(c, constraints); 
    p.add(c); 
  }
  
  // handles ActionEvents
  public boolean action(Event evt,Object what) {
    parent.action(evt,what);
    return false;
  }
  
  // handles WindowEvents ...
  public boolean handleEvent(Event evt) 
  { 
    boolean ret = false;

    switch(evt.id)
    { 
      case Event.WINDOW_DESTROY:
	// Called from the event thread, logoff only closes the socket and marks the client offline;
	// the communicator thread then stops itself.
	parent.comm.logoff();
	this.dispose();
	repaint();
	ret = true;
	break;
       default:
	ret = parent.handleEvent(evt);
    }     
    return ret;
  }
}

/*
 * Builds the login window: a grid-bag panel with a username field, an optional password field, an
 * optional red error line and a login button. The button comes from the parent's addButton, and
 * action events go back to the parent, which handles the actual login. The text fields are static
 * so other code can read what was entered. The constructor marks MClientStandard.isLoginActive and
 * packs the frame but does not make it visible.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class Login extends Frame {

	// Attention: 	BorderLayout-Center: Panel with surrounding GridBagLayout
	//				Inner-Grid-Content: Username,Password,Loginbutton in a gridbaglayout !

	static TextField  tf_username,tf_passwd;
	static GridBagConstraints constraints;
	static GridBagLayout gridbag;
	static MClientStandard parent;
		
	// Builds the login dialog
		
	public Login(MClientStandard parent,String errstr) {
		super("Login to MELANGE CHAT");

		// Stored in a static field, so the newest Login replaces the parent reference for every
		// instance.
		Login.parent = parent;
		MClientStandard.isLoginActive = true;

		setResizable(false);
		constraints = new GridBagConstraints();
		constraints.weightx=1.0;
		constraints.fill   = GridBagConstraints.HORIZONTAL;
		setLayout(new BorderLayout());

		Panel panel1;

		panel1 = new Panel();
		constraints = new GridBagConstraints();
		constraints.weightx=1.0;
		constraints.fill   = GridBagConstraints.HORIZONTAL;
		
		panel1.setLayout(gridbag = new GridBagLayout());
		panel1.setBackground(MClientStandard.data.bgColor);	
		panel1.setForeground(MClientStandard.data.fgColor);
		
		Label lb_username = new Label(MClientStandard.data.lng_lb_user, Label.RIGHT);
		constraints.gridwidth = 1;
		gridbag.setConstraints(lb_username, constraints);
	    panel1.add(lb_username);
		
		tf_username = new TextField(MClientStandard.data.user,20);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(tf_username, constraints);
	    panel1.add(tf_username);

		// The password row appears only for a nonzero group or when database authentication is on.
		if (MClientStandard.data.group!=0 || MClientStandard.data.dbauth) {			
		    Label lb_passwd = new Label(MClientStandard.data.lng_lb_passwd, Label.RIGHT);
	    	constraints.gridwidth = 1;
	    	gridbag.setConstraints(lb_passwd, constraints);
	    	panel1.add(lb_passwd);
			
			tf_passwd = new TextField(MClientStandard.data.passwd,20);
	    	constraints.gridwidth = GridBagConstraints.REMAINDER;
	    	gridbag.setConstraints(tf_passwd, constraints);
	    	panel1.add(tf_passwd);
			}

	    Label lb_spacer = new Label(" ");
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(lb_spacer, constraints);
	    panel1.add(lb_spacer);

		// errstr must not be null; strings of two characters or fewer show no error line.
		if (errstr.length()>2) {
			Label lb_err = new Label(errstr);
	    	constraints.gridwidth = GridBagConstraints.REMAINDER;
	    	gridbag.setConstraints(lb_err, constraints);
	    	panel1.add(lb_err);
	    			lb_err.setForeground(Color.red);
			}

		// Clicks on this button reach the parent through action below.
		Button bt_login = parent.addButton(MClientStandard.data.lng_bt_login);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(bt_login, constraints);
	    panel1.add(bt_login);
			
		this.add("Center",panel1);
		pack();
		this.toFront();
		this.repaint();
	}
		
	private void addComponent(Panel p,Component c, int gridwidth) {
		constraints.gridwidth = gridwidth;
		gridbag.setConstraints(c,constraints);
		p.add(c);
		}

	//*********************************** Handling of events **********************************************
	
	public boolean  action(Event event,Object arg) {
		return parent.action(event,arg);
		}
}

/*
 * Builds the login window: a username field, a password field only for a non-zero group or
 * database authentication, an optional red message and a login button made by the client. The
 * fields are static, so every instance shares them and a new window replaces the previous window's
 * fields. Action events go to the client and its result is returned.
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

/*************************** 
 * Login Window Class 
 ***************************/ 
class SELogin extends Frame 
{  
  static TextField  tf_username; 
  static TextField  tf_passwd; 
  static GridBagConstraints constraints; 
  static GridBagLayout gridbag; 
  static MClientSpecial parent;
  
  // Login Window constructor
  public SELogin(MClientSpecial parent,String theMsg) 
  { 
    super("Login to MELANGE CHAT");
    SELogin.parent = parent;
    // Set here as well as by callers, so the communicator's polling loop keeps waiting until the
    // flag is cleared.
    parent.isLoginActive = true;

    Label lb_username;
    Label lb_passwd;

    super.setResizable(false);
    constraints = new GridBagConstraints(); 
    constraints.weightx = 1.0; 
    constraints.fill = GridBagConstraints.HORIZONTAL;
    setLayout(new BorderLayout()); 
    Panel p = new Panel(); 

    constraints = new GridBagConstraints(); 
    constraints.weightx = 1.0; 
    constraints.fill = GridBagConstraints.HORIZONTAL;
    p.setLayout(gridbag = new GridBagLayout()); 
    p.setBackground(parent.data.bgColor);
    p.setForeground(parent.data.fgColor);
    tf_username     = new TextField(parent.data.user,    20); 

    lb_username = new Label(parent.data.lng_lb_user, Label.RIGHT);
    addComponent(p,lb_username,1);
    addComponent(p,tf_username,GridBagConstraints.REMAINDER); 

    // Without this branch, tf_passwd still holds an earlier window's field, or null if none had
    // one.
    if (parent.data.group != 0 || parent.data.dbauth) {
      tf_passwd     = new TextField(parent.data.passwd,  20); 
      lb_passwd = new Label(parent.data.lng_lb_passwd, Label.RIGHT);
      addComponent(p,lb_passwd,1); 
      addComponent(p,tf_passwd,GridBagConstraints.REMAINDER); 
    }

    Label nothing = new Label(" ");
    addComponent(p,nothing,GridBagConstraints.REMAINDER);

    // Messages of two characters or fewer, such as an empty string, add no label.
    if(theMsg.length()>2) {
      Label msg = new Label(theMsg);
      addComponent(p,msg,GridBagConstraints.REMAINDER);
      msg.setForeground(Color.red);
    }

    Button loginBtn = parent.addButton(parent.data.lng_bt_login);
    addComponent(p,loginBtn,GridBagConstraints.REMAINDER);
    
    add("Center",p);
    
    // The window is sized but not shown here, so callers must call show.
    this.pack();
    
    this.toFront();
    this.repaint(); 
  } 
  
  private void addComponent(Panel p, Component c, int gridwidth) 
  { 
    constraints.gridwidth = gridwidth; 
    gridbag.setConstraints(c, constraints); 
    p.add(c); 
  }
  
  public boolean action(Event evt,Object what) {
    return parent.action(evt,what);
  }
}

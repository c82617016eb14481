/*
 * An applet that reads its page parameters into a fresh SEGlobData and builds one chat panel: a
 * display with a scrollbar, a user list over a channel choice, and rows for the channel, the name
 * and the message. start may first move that panel into an SEFullScreen frame, then opens an
 * SELogin window. action handles the events that follow. The login label stores the user and
 * password and starts a single SECommunicate thread. Enter in the message field sends the line to
 * the server, the fullscreen button moves the panel between frame and applet, and the channel
 * choice or join button sends a /JOIN. The static fields are reached through the class rather than
 * an instance, and comm stays null until the first login.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;

/*************************** 
 * Special Edition Applet Class 
 ***************************/ 
public class MClientSpecial extends Applet
{
  /**
   * Replaced on every init, so each page start reads its parameters into fresh defaults.
   */
  static SEGlobData    data;
  /**
   * Null until the first login press; action only creates the thread while this is null, so later
   * logins reuse it.
   */
  static SECommunicate comm;
  static MyChoice      ch_ChannChoice;   // channel list
  static Checkbox      cb_isPrivate;
  static TextField     tf_ChannelName;

  MyList           li_UserList;
  TextField        tf_UserName;
  TextField        tf_UserMsg;
  SEDisplay        display;
  Scrollbar        sb_ScrollBar;
  SELogin          login;
  /**
   * Volatile so the value written here on the event thread is seen by the SECommunicate thread
   * without locking.
   */
  volatile boolean isLoginActive;        // SECommunicate waits while a login window is open
  Button           bt_fullscreen;
  Button           bt_join;
  Panel            mPanel;               // the chat panel, docked here or in an SEFullScreen

  // Reads the page parameters and builds the chat panel
  public void init()
  {
    data = new SEGlobData();
    String s = getParameter("fullscreen");
    // Any value other than "true", in any case, turns fullscreen off; a missing parameter keeps
    // the SEGlobData default.
    if (s != null) data.fullscreen = s.equalsIgnoreCase("true");
    if (getParameter("user") != null) data.user = getParameter("user");
    if (getParameter("passwd") != null) data.passwd = getParameter("passwd");
    if (getParameter("host") != null) data.host = getParameter("host");
    data.port = intParameter("port", data.port);
    data.channel = intParameter("channel", data.channel);
    data.group = intParameter("group", data.group);
    // The clip name is resolved against the applet's code base, not the page's document base.
    if (getParameter("sound") != null) data.sound = getAudioClip(getCodeBase(), getParameter("sound"));

    mPanel = new Panel();
    mPanel.setLayout(new BorderLayout());
    mPanel.setBackground(data.bgColor);
    mPanel.setForeground(data.fgColor);
    display = new SEDisplay(this);
    sb_ScrollBar = new Scrollbar(Scrollbar.VERTICAL);
    Panel p = new Panel();
    p.setLayout(new BorderLayout());
    p.add("Center", display);
    p.add("East", sb_ScrollBar);
    mPanel.add("Center", p);

    li_UserList = new MyList(this, 8);
    ch_ChannChoice = new MyChoice(this);
    p = new Panel();
    // Two equal rows give the user list and the channel choice the same height in the east column.
    p.setLayout(new GridLayout(2, 1));
    p.add(li_UserList);
    p.add(ch_ChannChoice);
    mPanel.add("East", p);

    p = new Panel();
    // Three equal rows: channel with its private box and join button, then name with the
    // fullscreen button, then the message field.
    p.setLayout(new GridLayout(3, 1));
    Panel row = new Panel();
    row.add(new Label(data.lng_lb_channel));
    tf_ChannelName = new TextField(16);
    row.add(tf_ChannelName);
    cb_isPrivate = new Checkbox("private");
    row.add(cb_isPrivate);
    bt_join = addButton(data.lng_bt_join);
    row.add(bt_join);
    p.add(row);
    row = new Panel();
    row.add(new Label(data.lng_lb_name));
    tf_UserName = new TextField(16);
    row.add(tf_UserName);
    bt_fullscreen = addButton(data.lng_bt_fullscreen);
    row.add(bt_fullscreen);
    p.add(row);
    row = new Panel();
    row.add(new Label(data.lng_lb_message));
    tf_UserMsg = new TextField(40);
    row.add(tf_UserMsg);
    p.add(row);
    mPanel.add("South", p);

    setLayout(new BorderLayout());
    add("Center", mPanel);
  }

  /**
   * Returns the default when the parameter is absent; a value such as "abc" makes Integer.parseInt
   * throw NumberFormatException out of init.
   */
  private int intParameter(String name, int value)
  {
    String s = getParameter(name);
    return (s == null) ? value : Integer.parseInt(s);
  }

  public void start()
  {
    // The panel leaves the applet before the login window opens, so that window sits over the
    // frame.
    if (data.fullscreen) new SEFullScreen(this);
    // start runs each time the page shows the applet, so each call opens a new login window.
    login = new SELogin(this, "");
    login.show();
  }

  /**
   * Only colours the button; the caller decides where to place it.
   */
  public Button addButton(String label)
  {
    Button bt = new Button(label);
    bt.setBackground(data.bgColor);
    bt.setForeground(data.fgColor);
    return bt;
  }

  // handles ActionEvents of the panel, the login window and the lists
  public boolean action(Event evt, Object what)
  {
    // Enter in the message field; the CRLF ends the line for the server, and the field is cleared
    // for the next message. This relies on comm, which the first login sets.
    if (evt.target == tf_UserMsg) {
      comm.sendToServer(tf_UserMsg.getText() + "\r\n");
      tf_UserMsg.setText("");
      return true;
    }
    // Matched on the argument, the login label, rather than on the target, so the press is
    // recognised from the SELogin window; equals on the constant also copes with a null argument.
    if (data.lng_bt_login.equals(what)) {
      data.user = SELogin.tf_username.getText();
      // SELogin's own condition for its password field
      if (data.group != 0 || data.dbauth) data.passwd = SELogin.tf_passwd.getText();
      // Cleared before the window goes away, so a waiting SECommunicate can read the new user and
      // password.
      isLoginActive = false;
      login.dispose();
      // Later login windows come from SECommunicate, which sends the USER line itself.
      if (comm == null) {
        comm = new SECommunicate(this);
        comm.start();
      }
      return true;
    }
    if (evt.target == bt_fullscreen) {
      // A docked panel has the applet as its parent; otherwise its parent is the SEFullScreen
      // frame.
      if (mPanel.getParent() == this) {
        new SEFullScreen(this);
      } else {
        Frame frame = (Frame) mPanel.getParent();
        // A component has only one parent, so adding it here also takes it out of the frame;
        // validate then lays the applet out again.
        add("Center", mPanel);
        frame.dispose();
        bt_fullscreen.setLabel(data.lng_bt_fullscreen);
        validate();
      }
      return true;
    }
    // The choice's own action and the join button both send the selected channel; with no
    // selection the event falls through. For example, "009 System [sys]" goes out as "/JOIN 9".
    if ((evt.target == ch_ChannChoice || evt.target == bt_join) && ch_ChannChoice.getSelectedItem() != null) {
      comm.sendToServer("/JOIN " + ch_ChannChoice.changeChannel() + "\r\n");
      return true;
    }
    // False hands the event on to the default AWT handling.
    return false;
  }

  public boolean handleEvent(Event evt)
  {
    // Scrollbar moves arrive here rather than in action; the bar's value becomes the first row the
    // display draws.
    if (evt.target == sb_ScrollBar) {
      display.start = sb_ScrollBar.getValue();
      display.repaint();
      return true;
    }
    // MyChoice.action has handed the channel list's events to action already.
    if (evt.target == ch_ChannChoice) return true;
    // Everything else goes to the default handler, which calls action for action events.
    return super.handleEvent(evt);
  }
}

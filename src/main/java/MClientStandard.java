/*
 * The standard chat applet. Like the special edition, it reads page parameters into a new
 * GlobData, builds a panel with a Display, a scrollbar, a name field, a message field and a
 * fullscreen button, and shows a Login dialog from start. Here every field is static, the
 * scrollbar belongs to the Display, and there is no channel list or join. The first login press
 * starts the one Communicate thread, Enter sends the message line, and the fullscreen button moves
 * the panel between the applet and a FullScreen frame.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;

/**
 * The standard chat applet: builds the chat panel, opens the login dialog and starts Communicate.
 */
public class MClientStandard extends Applet {

	/**
	 * A new GlobData on each init, so parameters never carry over from an earlier page start.
	 */
	static GlobData			data;
	static TextField		tf_UserName, tf_UserMsg;
	static Display			display;
	static Communicate		comm;
	static Login			login;
	/**
	 * Static and volatile: the event thread writes it and the Communicate thread reads it.
	 */
	static volatile boolean	isLoginActive;		// Communicate waits while a dialog is open
	static Button			bt_fullscreen;
	static Panel			mPanel;				// The chat panel, docked here or in a FullScreen

	// ---------------------------------------------------------------------------

	public void init() {
		data = new GlobData();
		String s = getParameter("fullscreen");
		// Any value other than "true", in any case, turns fullscreen off; a missing parameter
		// keeps the GlobData default.
		if (s != null) data.fullscreen = s.equalsIgnoreCase("true");
		if (getParameter("user") != null) data.user = getParameter("user");
		if (getParameter("passwd") != null) data.passwd = getParameter("passwd");
		if (getParameter("host") != null) data.host = getParameter("host");
		data.port = intParameter("port", data.port);
		data.channel = intParameter("channel", data.channel);
		data.group = intParameter("group", data.group);

		mPanel = new Panel();
		mPanel.setLayout(new BorderLayout());
		mPanel.setBackground(data.bgColor);
		mPanel.setForeground(data.fgColor);
		display = new Display();
		// The scrollbar is held by the Display, and handleEvent reads its value back through the
		// display.
		display.myScrollBar = new Scrollbar(Scrollbar.VERTICAL);
		mPanel.add("Center", display);
		mPanel.add("East", display.myScrollBar);

		Panel controls = new Panel();
		controls.add(new Label(data.lng_lb_name));
		tf_UserName = new TextField(12);
		controls.add(tf_UserName);
		controls.add(new Label(data.lng_lb_message));
		tf_UserMsg = new TextField(30);
		controls.add(tf_UserMsg);
		bt_fullscreen = addButton(data.lng_bt_fullscreen);
		controls.add(bt_fullscreen);
		mPanel.add("South", controls);

		setLayout(new BorderLayout());
		add("Center", mPanel);
		// Display.init draws through getGraphics, so the canvas must be displayable and laid out.
		validate();
		display.init();
	}

	/**
	 * Returns the default when the parameter is missing; a non-numeric value throws
	 * NumberFormatException out of init.
	 */
	private int intParameter(String name, int value) {
		String s = getParameter(name);
		return (s == null) ? value : Integer.parseInt(s);
	}

	public void start() {
		// When fullscreen is set, the panel moves out before the dialog opens.
		if (data.fullscreen) new FullScreen(this);
		login = new Login(this, "");
		login.show();
	}

	// ---------------------------------------------------------------------------

	public Button addButton(String label) {
		Button bt = new Button(label);
		bt.setBackground(data.bgColor);
		bt.setForeground(data.fgColor);
		return bt;
	}

	/**
	 * The message field sends its text plus CRLF and is then cleared; this needs comm, which the
	 * first login creates.
	 */
	public boolean action(Event event, Object arg) {
		if (event.target == tf_UserMsg) {
			comm.sendToServer(tf_UserMsg.getText() + "\r\n");
			tf_UserMsg.setText("");
			return true;
		}
		// Matched by the login label argument, not by the target, since the press comes from the
		// Login dialog.
		if (data.lng_bt_login.equals(arg)) {
			data.user = Login.tf_username.getText();
			// Login's own condition for its password row
			if (data.group != 0 || data.dbauth) data.passwd = Login.tf_passwd.getText();
			// Cleared before dispose, so a Communicate waiting on the dialog can go on with the
			// new values.
			isLoginActive = false;
			login.dispose();
			// Later dialogs come from Communicate, which sends the USER line itself.
			if (comm == null) {
				comm = new Communicate(this);
				comm.start();
			}
			return true;
		}
		if (event.target == bt_fullscreen) {
			// When docked, the applet is the panel's parent; otherwise the parent is the
			// FullScreen frame.
			if (mPanel.getParent() == this) {
				new FullScreen(this);
			} else {
				Frame frame = (Frame) mPanel.getParent();
				// Adding the panel here takes it out of the frame, since a component has one
				// parent; after that the frame can be disposed and the applet laid out again.
				add("Center", mPanel);
				frame.dispose();
				bt_fullscreen.setLabel(data.lng_bt_fullscreen);
				validate();
			}
			return true;
		}
		return false;
	}

	public boolean handleEvent(Event event) {
		// The scroll position becomes the display's offset, and a repaint shows the rows from
		// there.
		if (event.target == display.myScrollBar) {
			display.scrolloffset = display.myScrollBar.getValue();
			display.repaint();
			return true;
		}
		return super.handleEvent(event);
	}
}

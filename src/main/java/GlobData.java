/*
 * Holds the client's shared settings: login and connection defaults, server control flags, display
 * colors and interface text. The constructor fills in English labels and default values, which
 * other classes read through the static data field on the client classes. Login reads user,
 * passwd, group and dbauth to build its fields. The lists and panels read the bg and fg colors,
 * and FullScreen uses version in its window title.
 */
import java.awt.Color;
import java.util.Hashtable;

class GlobData {

	/* 
	 * Contains the global data structure 
	 *
	 */

	// Control variables
	boolean			unique;			// Unique Clients ?
	boolean			changenicks;	// Possibility of changing nicknames ?

	boolean			guestlogin;		// Guest-Login ? (no passwd)
	boolean			dbauth;			// Database authentification ?

	// Prefered applet parameters
	boolean			fullscreen;		// Fullscreen-Mode ?
	/**
	 * user starts as null and passwd as "unknown"; Login shows both as the initial contents of its
	 * text fields.
	 */
	String			user, passwd;	
	String			host;
	int				port;
	int				channel;
	/**
	 * A group other than 0 makes Login show a password field; MyChoice lists only channels of
	 * group 0, -1 or this group.
	 */
	int				group;
	
	String			version = "Melange Client 2.02"; 
	
	// Display data
	Color			color_SysMsg;
	Color			color_PrivMsg;
	Color			color_ErrMsg;
	Color			color_Msg;
	Color			color_Dsp;

	Hashtable		grpcolors = new Hashtable();
	
	/**
	 * Login's panel and MyList use this pair, while MyChoice uses the bbg/bfg pair.
	 */
	Color			bgColor = Color.lightGray; // Background color for controlpanel/nameslist
	Color			fgColor = Color.black;		 // Foreground color for controlpanel/nameslist
	Color			bbgColor = Color.lightGray; // Background color for the channel list
	Color			bfgColor = Color.black;		// Foreground color for the channel list
	Color			wbgColor = Color.black;

   /* Language-data */
	String lng_lb_name,lng_lb_size,lng_lb_message,lng_lb_user,lng_lb_passwd,
		   lng_bt_login,lng_bt_logoff,lng_bt_fullscreen,lng_bt_dock,lng_bt_finger,
 		   lng_bt_whois,lng_bt_channels,lng_bt_help,lng_msg_reconn,lng_msg_authfailed,
		   lng_msg_wrongname,lng_msg_wrongpasswd,lng_msg_mysqlerr,lng_msg_missinginp,
		   lng_err_connect,lng_err_failure, lng_err_invhost;


	// ---------------------------------------------------------------------------
	
	public GlobData() {

		lng_lb_name 		= "Name: ";
		lng_lb_size 		= "Size: ";
		lng_lb_message 	= "Message: ";
		lng_lb_user 		= "Username: ";
		lng_lb_passwd		= "Password: ";
		lng_bt_login		= "Login";
		lng_bt_logoff		= "Logoff";
		lng_bt_fullscreen	= "Fullscreen";
		lng_bt_dock			= "Dock Screen";
		lng_bt_finger		= "Finger";
		lng_bt_whois		= "Whois";
		lng_bt_channels 	= "Available channels";
		lng_bt_help			= "Help";
		lng_msg_reconn		= "Press Reload to connect to the chat again !";
		lng_msg_authfailed= "Couldn't connect to MELANGE chat server due to authentification failure !";
		lng_msg_wrongname	= "Illegal name or name in use !";
		lng_msg_wrongpasswd= "Wrong password !";
		lng_msg_mysqlerr  = "MYSQL Authentification failed !";
		lng_msg_missinginp = "Missing input !";
		// Starting with '-' makes Display draw these messages in its error color.
		lng_err_connect	= "- Couldn't connect to MELANGE chat server at: ";
		lng_err_failure   = "- Failure: ";
		lng_err_invhost   = "Invalid hostname or host not found";
		
		// Default values
		unique		= false;
		changenicks	= true;
		guestlogin	= true;
		dbauth		= false;
		fullscreen	= true;
		user 		= null;
		passwd		= "unknown";
		host 		= "localhost";
		// Default server port when no other value is set.
		port 		= 6666;
		group 		= 0;
		channel 		= 0;

		// Display init
	
		color_SysMsg = new Color( 0, 190, 0);
		color_PrivMsg= new Color( 100, 200,255);
		color_Msg    = Color.white;
		color_Dsp    = Color.black;
		color_ErrMsg = Color.red;
	}
}

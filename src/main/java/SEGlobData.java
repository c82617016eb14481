import java.applet.AudioClip;
import java.awt.Color;
import java.util.Hashtable;

/*************************** 
 * Data Class 
 ***************************/ 
class SEGlobData 
{ 
  boolean unique        = true;         // true, if user is required to choose a different nickname
  boolean changenicks   = true;         // true, if users are allowed to change their nicks
  boolean guestlogin    = true;         // allow logins as guest ?
  boolean dbauth        = false;        // don't check against user db
  boolean fullscreen    = true;         // Force full screen mode flag
  boolean isOwner       = false;        // true, if authorized as group or channel owner
  /**
   * Set by the 'B' command. While false, each displayed line sends another /SYSREQ.
   */
  boolean isReady	    = false;	    // true, if we received the userlist

  String  user          = null;          // User name
  String  passwd        = "unknown";     // Password
  String  host          = "203.0.113.10";      // Location of Melange Server
  int	  port          = 9000;          // Port of Melange Server
  /**
   * Reset to 0 by the -ERR11 and -ERR4 replies.
   */
  int     channel       = 0;             // Guests default to 0 ...
  /**
   * Reset to 0 by the -ERR13 and -ERR4 replies.
   */
  int	  group		= 0;		 // Users who don't choose a group get all messages ...
  /**
   * Set by the 'M' command together with user, group and channel.
   */
  int	  uid;				 // User ID as reported from MELANGE server

  String version  = "Melange Client 2.02 SE";  // client version
  Color  color_SysMsg;           // Color for system messages
  Color  color_PrivMsg;          // Color for private messages
  Color  color_ErrMsg;           // Color for error messages
  Color  color_Msg;              // Color for normal messages
  Color  color_Dsp;              // Color for Display background
  /**
   * Maps an Integer group id to a Color. Filled by setGroupColors and read when painting rows that
   * start with '+'.
   */
  Hashtable grpcolors = new Hashtable();	// Hashtable for group colors
  AudioClip    sound;            // Chat message sound
  public long  idle;

  Color  	   bgColor   = Color.lightGray;   // Color of the Background ...
  Color  	   fgColor   = Color.black;       // Color of the Foreground ...
  Color  	   bbgColor  = Color.lightGray;   // BackgroundColor of Buttons
  Color  	   bfgColor  = Color.black;       // ForegroundColor of Buttons
  Color	   	   wbgColor  = Color.black;  	  // Backgroundcolor of Windows
  
  String		lng_lb_name   	= "Name: ";
  String		lng_lb_size	= "Size: ";
  String		lng_lb_message	= "Message: ";
  String		lng_lb_user	= "Username: ";
  String		lng_lb_channel	= "Your Channel:";
  String		lng_lb_passwd	= "Password: ";
  String		lng_bt_login	= "Login";
  String		lng_bt_logoff	= "Logoff";
  String		lng_bt_fullscreen= "Fullscreen";
  String		lng_bt_dock	= "Dock Screen";
  String		lng_bt_finger	= "Finger";
  String		lng_bt_join	= "Join this channel";
  String		lng_bt_create	= "Create new channel";
  String		lng_bt_help	= "Help";
  String		lng_msg_reconn	= "Press Reload to connect to the chat again !";
  String		lng_msg_authfailed = "Couldn't connect to MELANGE chat server due to authentification failure !";
  String		lng_msg_wrongname = "Illegal name or name in use !";
  String		lng_msg_wrongpasswd = "Wrong password !";
  String		lng_msg_mysqlerr = "MYSQL Authentification failed !";
  String		lng_msg_missinginp = "Missing input !";
  /**
   * The leading "- " makes the display draw these in the error colour and strip those two
   * characters.
   */
  String		lng_err_connect	= "- Couldn't connect to MELANGE chat server at: ";
  String		lng_err_failure	= "- Failure: ";
  String		lng_err_invhost = "Invalid hostname or host not found";
  
  // SEGlobData constructor
  // Initializes color variables with default settings
  public SEGlobData() {
    color_SysMsg  = new Color(  0,190,  0);          // green
    color_PrivMsg = new Color(100,200,255);          // bright blue
    color_Msg     = Color.white;                     // white ...
    color_Dsp     = Color.black;                     // black ...
    color_ErrMsg  = Color.red;
  }
}

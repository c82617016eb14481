import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/*************************** 
 * Communication Class 
 ***************************/ 
class SECommunicate extends Thread 
{ 
  /**
   * Connection state is set only by logon and cleared by logoff or a failed read. online is true
   * only while the socket and both streams are open.
   */
  Socket		mySocket; 
  BufferedInputStream	myBuffInput; 
  OutputStream		myOutputStream;
  MClientSpecial	parent;
  boolean online; 
  /**
   * Set by the "+OK" reply. Until then, lines are only checked for server replies and are not
   * shown.
   */
  boolean chat; 
  /**
   * Holds the text left after the last getNextValue call, starting at its terminator. Every call
   * overwrites it, so read it before the next call. Server commands and SEDisplay's '+' rows are
   * parsed on different threads, each holding this object's lock.
   */
  public String txt;
  
  // SECommunicate constructor
  public SECommunicate(MClientSpecial parent) 
  { 
    this.parent = parent;
    online      = false; 
    chat        = false; 
  } 

  // Method that extracts datavalues from protocolmessages and returns these values
  public String getNextValue(String line,int ch)
  {
    int komma; 
    int semi;
    int pos;
    String theValue;
    
    komma = line.indexOf(',');
    semi=line.indexOf(';');
    
    if (komma == -1 && semi != -1) {
      komma = semi;
    } else if ((komma == -1 || semi != -1) && semi < komma) {
      komma = semi;
    }
    
    if (komma == -1) {
      komma = line.indexOf(';');
    }
    
    if (komma != -1) {
      pos = line.indexOf(ch,komma+1);
      if (pos != -1) {
	theValue = line.substring(komma+1,pos);
	txt = line.substring(pos);		
	return theValue;
      }
    }
    
    return null;
  }

  /**
   * msg is "+++" followed by a command letter and its arguments. Letters other than B, C, G, M and
   * Q are ignored.
   */
  private synchronized void runSysCommand(String msg) {
    char cmd;
    String args;
    
    cmd = msg.charAt(3);
    args = msg.substring(4);
    switch (cmd) {
     case 'B':
      // The user list has arrived, so parseData stops sending /SYSREQ.
      parent.data.isReady = true;
      parent.li_UserList.myUpdate(args);
      break;
     case 'C':
      parent.ch_ChannChoice.myUpdate(args);
      break;
     case 'G':
      setGroupColors(args);
      break;
     case 'M':
      // The arguments are ",uid,user,group,channel," and each value is taken from the remainder of
      // the previous call.
      parent.data.uid           = Integer.parseInt(getNextValue(args,','));
      parent.data.user          = getNextValue(txt,',');
      parent.data.group         = Integer.parseInt(getNextValue(txt,','));
      parent.data.channel       = Integer.parseInt(getNextValue(txt,','));
      
      parent.tf_UserName.setText(parent.data.user);
      parent.li_UserList.myUpdate("reload");
      parent.ch_ChannChoice.myUpdate("reload");
      break;
     case 'Q':                                  // MELANGEd forced us to quit (pardon)
      parent.tf_UserMsg.setText(parent.data.lng_msg_reconn);
      logoff();
      break;
    };
  }
  
  /**
   * Each record is ",gid,<skipped>,r,g,b;". The ';' ending one record is the first separator of
   * the next. Color throws if a component is outside 0..255.
   */
  private void setGroupColors(String args) {
    int gid;
    int red,green,blue;

    // The table is rebuilt from scratch on every 'G' command.
    parent.data.grpcolors.clear();
    while (args != null && args != ";" && args.length() > 9) {
      gid = Integer.parseInt(parent.comm.getNextValue(args,','));
      args = parent.comm.txt;
      parent.comm.getNextValue(args,',');
      args = parent.comm.txt;
      red = Integer.parseInt(parent.comm.getNextValue(args,','));
      args = parent.comm.txt;
      green = Integer.parseInt(parent.comm.getNextValue(args,','));
      args = parent.comm.txt;
      blue = Integer.parseInt(parent.comm.getNextValue(args,';'));
      args = parent.comm.txt;

      Color col = new Color(red,green,blue);
      parent.data.grpcolors.put(new Integer(gid),col);
    }    
  }
    
  // This method handles messages coming from MELANGE server ...
  public void parseData(String line)
  {
    
    if (chat) {
      // Lines longer than 5 characters that start with "+++" are commands, not chat text.
      if (line.length() > 5 && line.charAt(0) == '+' && line.charAt(1) == '+' && line.charAt(2) == '+') {
        runSysCommand(line);
      } else {
        parent.display.addText(line);
	if (!parent.data.isReady) {
	  // Every displayed line asks again until a 'B' command sets isReady.
	  sendToServer("/SYSREQ\r\n");
	}
      }
    }
    
    if (line.startsWith("MELANGE> MELANGE> +OK")) {
      chat = true;
      // Tested after the chat block, so the "+OK" line itself is not displayed.
      sendToServer("/SYSCAP 01111\r\n");
      
      try { 
	Thread.sleep(500); 
      } catch (Exception e) {}
      
      sendToServer("/SYSREQ\r\n");
    }
       
    if (line.startsWith("MELANGE> MELANGE> -ERR")) {
      if (parent.login != null) {
	parent.login.dispose();
      }
      // Each login dialog blocks this reader thread, polling every 500 ms until isLoginActive is
      // cleared.
      if (line.startsWith("MELANGE> MELANGE> -ERR10")) {
	parent.isLoginActive = true;
	parent.login = new SELogin(parent,parent.data.lng_msg_wrongname);
	parent.login.show();
	while (parent.isLoginActive) {
	  try { 
	    Thread.sleep(500); 
	  } catch (Exception e) {}
	}
      } else if (line.startsWith("MELANGE> MELANGE> -ERR11")) { // in anderen Kanall schicken
	parent.data.channel = 0;
      } else if (line.startsWith("MELANGE> MELANGE> -ERR12")) {
	parent.isLoginActive = true;
	parent.login = new SELogin(parent,parent.data.lng_msg_wrongpasswd);
	parent.login.show();
	while (parent.isLoginActive) {
	  try { 
	    Thread.sleep(500); 
	  } catch (Exception e) {}
	}
      } else if (line.startsWith("MELANGE> MELANGE> -ERR13")) { // in jedermannsgruppe setzen
	parent.data.group = 0;
      } else if (line.startsWith("MELANGE> MELANGE> -ERR25")) { // MYSQL Failure
        parent.isLoginActive = true;
        parent.login = new SELogin(parent,parent.data.lng_msg_mysqlerr);
        parent.login.show();
        while (parent.isLoginActive) {
          try { 
            Thread.sleep(500); 
          } catch (Exception e) {}
        }
      } else if (line.startsWith("MELANGE> MELANGE> -ERR2")) { 
	parent.isLoginActive = true;
	parent.login = new SELogin(parent,parent.data.lng_msg_missinginp);
	parent.login.show();
	while (parent.isLoginActive) {
	  try { 
	    Thread.sleep(500); 
	  } catch (Exception e) {}
	}
      } else if (line.startsWith("MELANGE> MELANGE> -ERR4")) {
	parent.data.group = 0;
	parent.data.channel = 0;
      }
      // Every error reply is answered with a fresh USER line, using whatever channel or group was
      // reset above.
      sendToServer("USER " + parent.data.user + " " + parent.data.passwd + " " + 
		   parent.data.channel + " " + parent.data.group + "\r\n");
    } 
  } 

  // Incoming messages coming from MELANGE get parsed here ...
  public void run() 
  { 
    int dataread;     // Bytes received at once 
    int i; 
    byte[] data = new byte[2048]; // storage for incoming bytes
    // Partial line buffer that survives between reads. It shadows the txt field.
    String txt = ""; 
    
    dataread = 0; 
    
    if (!online) // if not online connect
      logon();
    
    // stop() ends this thread when the connection could not be opened.
    if (!online) // if still not online stop
      stop(); 
    
    if (!chat) {
      sendToServer("USER " + parent.data.user + " " + parent.data.passwd + " " + 
		   parent.data.channel + " " + parent.data.group + "\r\n");
    }

    while (true) 
    { 
      if (online)  // while online
      { 
	try 
	{ 
	  dataread = myBuffInput.read(data,0,2048); // read incoming bytes
	}
	catch (Exception e) 
	{ 
	  online = false; 
	  dataread = 0;
	}
	
	if (dataread < 0) // connection closed by the server
	  online = false;
	
	for (i = 0; i < dataread; i++)  // loop through the packet 
	{ 
	  // CR or LF ends a line. One directly following CR or LF is skipped, so CRLF gives a single
	  // line. A pair split across two reads gives an extra empty line.
	  if ((data[i] == 10) || (data[i] == 13))  // Is there a linefeed or an enter ?
	  {
	    // If yes, parse the datastring ...
	    parseData(txt);
	    // Raise Pointer till the end of Multiple CRLFs
	    if (i+1 < dataread)
	      if ((data[i+1] == 13) || (data[i+1] == 10)) 
		i++;
	    // Reset Linebuffer
	    txt=""; 
	  }
	  else
	  {
	    // Maps each byte to the character 0..255 with the same value, e.g. byte -23 becomes char
	    // 233.
	    if (data[i] < 0)
	      txt = txt + "" + (char)(data[i] + 256);
	    else
	      txt = txt + "" + (char)data[i]; 
	  } 
	} 
      }
      else   // We are not online any more ... 
      { 
	logoff();
      } 
    } 
  } 
  
  // LOGON Method which manages all activity till user either LOGONs or LOGOFFs
  private void logon() 
  {
    InetAddress theAddress; 
    
    try 
    { 
      chat = false;
      // A null or empty host falls back to the built-in default.
      if (parent.data.host==null || parent.data.host.equals("")) {
        parent.data.host = "203.0.113.10";
      }
      theAddress = InetAddress.getByName(parent.data.host); 
      
      try  
      {
	mySocket         = new Socket(theAddress,parent.data.port); 
	myBuffInput      = new BufferedInputStream(mySocket.getInputStream(),2048); 
	myOutputStream   = mySocket.getOutputStream(); 
	online     = true;
      } 
      catch (Exception e) 
      { 
        parent.display.addText(parent.data.lng_err_connect + theAddress.getHostAddress() + ", port: " + parent.data.port + " !");
        parent.display.addText(parent.data.lng_err_failure + e);
        parent.display.repaint();
      } 
    } 
    catch (Exception e2) 
    {
      parent.display.addText(parent.data.lng_err_connect + parent.data.host + ", port: " + parent.data.port + " !");
      parent.display.addText(parent.data.lng_err_failure + parent.data.lng_err_invhost);
      parent.display.repaint();
    }      
  } 
  
  // Logoff from the server
  public void logoff()
  {
    // Still outside chat means the login never succeeded.
    if (!chat) {
      parent.tf_UserMsg.setText(parent.data.lng_msg_authfailed);
    }
    parent.repaint();
    online = false;
    try
    {
      mySocket.close();
    }
    catch (Exception e){}
    // Another thread only closes the socket: the failed read makes this thread log off itself.
    if (currentThread() == this)
      stop(); // Kill threads & stuff
  }

  // Sends messages to MELANGE server
  public int sendToServer(String txt)
  {
    try 
    { 
      myOutputStream.write(toByteArray(txt),0,txt.length()); 
      myOutputStream.flush();
    } 
    catch (Exception e) 
    { 
      return -1; 
    } 
    return 0; 
  } 

  // Converts Strings to Byte Arrays ... 
  private byte[] toByteArray(String txt) 
  { 
    byte[]  b=new byte[txt.length()];
    int i; 
    
    // Keeps only the low 8 bits of each character.
    for (i=0; i<txt.length(); i++) 
    {
      b[i]=(byte)txt.charAt(i);
    }
    return b; 
  } 
}

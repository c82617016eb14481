/*
 * Runs the client's network session on its own thread. It opens a socket, sends a USER login line,
 * then reads bytes and splits them into lines for parseData. Until the server answers +OK,
 * parseData handles login replies: on an error it may block on a Login dialog and then retry the
 * login. After +OK, lines starting with "+++" run system commands and all other lines go to the
 * display. Settings and widgets are shared through static fields of MClientStandard, and
 * getNextValue leaves its unread remainder in txt for the next call.
 */
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

class Communicate extends Thread{
  Socket mySocket;
  BufferedInputStream myBuffInput;
  OutputStream myOutputStream;
  boolean online,chat;
  MClientStandard parent;

  public Communicate(MClientStandard par) {
    parent=par;
    online=false;
    chat=false;
  }

  /**
   * Holds what is left after getNextValue's last match, starting at the delimiter that ended the
   * value, so chained calls step field by field.
   */
  public String txt;

  /**
   * Returns the text between the first ',' or ';' and the next ch, or null if either is missing.
   * For example, ",1,x;" with ',' returns "1" and leaves ",x;" in txt.
   */
  public String getNextValue(String val, int ch) {
    String value;
    int pos;
    int iskomma=val.indexOf(',');
    int issemik=val.indexOf(';');

    // Picks whichever of ',' and ';' comes first and falls back to the one that is present.
    if ((iskomma==-1)&&(issemik!=-1)) iskomma=issemik;
    else if (((iskomma==-1)||(issemik!=-1))&&(issemik<iskomma)) iskomma=issemik;

    if (iskomma==-1) iskomma=val.indexOf(';');

    if (iskomma != -1) {
      pos=(val.indexOf(ch,iskomma+1));
      if (pos != -1) {
        value=val.substring(iskomma+1,pos);
        txt=val.substring(pos);
        return value;
      }
    }
    return null;
  }

  private void runSysCommand(String val) {
    //The character after the "+++" prefix selects the command.

    switch(val.charAt(3)) {

      //Change the current settings when changed by the server
     case 'M':
       // The first field is skipped; user, group and channel follow. Each of them must be followed
       // by a comma.
       getNextValue(val.substring(4),',');
       MClientStandard.data.user=getNextValue(txt,',');
       MClientStandard.data.group=Integer.parseInt(getNextValue(txt,','));
       MClientStandard.data.channel=Integer.parseInt(getNextValue(txt,','));
       MClientStandard.tf_UserName.setText(MClientStandard.data.user);
       break;

      //Shutdown
     case 'Q':
       MClientStandard.tf_UserMsg.setText(MClientStandard.data.lng_msg_reconn);
       logoff();
       break;

     //Change possible groupcolors.
     case 'G':
       setGroupColors(val.substring(4));
       break;
     default:
       break;
    }
  }

  private void setGroupColors(String val) {
    // Rebuild the group color table
    int grp,red,green,blue;
    // Each record is group, an ignored field, red, green and blue, closed by ';'. For
    // ",1,x,255,0,0;" the loop stores group 1 as red and leaves ";", whose length stops the loop.
    MClientStandard.data.grpcolors.clear();
    while(val!=null && val!=";" && val.length()>9) {
      // Parsing goes through MClientStandard.comm, so the remainder is read from that object's
      // txt.
      grp=Integer.parseInt(MClientStandard.comm.getNextValue(val,','));
      val=MClientStandard.comm.txt;
      MClientStandard.comm.getNextValue(val,',');
      val=MClientStandard.comm.txt;
      red=Integer.parseInt(MClientStandard.comm.getNextValue(val,','));
      val=MClientStandard.comm.txt;
      green=Integer.parseInt(MClientStandard.comm.getNextValue(val,','));
      val=MClientStandard.comm.txt;
      blue=Integer.parseInt(MClientStandard.comm.getNextValue(val,';'));
      val=MClientStandard.comm.txt;
      Color col=new Color(red,green,blue);
      MClientStandard.data.grpcolors.put(new Integer(grp),col);
    }
  }

  public void parseData(String val) {
    //Parse data from server
    if (chat){
      // handle system commands.
      if (val.length()>5 && val.charAt(0)=='+' && val.charAt(1)=='+' && val.charAt(2)=='+') {
        runSysCommand(val);
      } else
        MClientStandard.display.addText(val);
    }

    // Login replies come with the "MELANGE> MELANGE> " prefix. On +OK, chat mode starts and the
    // server is sent its capability and request lines.
    if (val.startsWith("MELANGE> MELANGE> +OK")) {
      chat=true;
      sendToServer("/SYSCAP 00011\r\n");
      sendToServer("/SYSREQ\r\n");
    }
    if (val.startsWith("MELANGE> MELANGE> -ERR")){
      if (MClientStandard.login!=null)
	MClientStandard.login.dispose();
      if (val.startsWith("MELANGE> MELANGE> -ERR10")) {
        MClientStandard.isLoginActive=true;
        MClientStandard.login=new Login(parent,MClientStandard.data.lng_msg_wrongname);
        MClientStandard.login.show();
	// Blocks this reader thread, polling every 500 ms, until isLoginActive is cleared elsewhere.
	// No server data is read meanwhile.
	while(MClientStandard.isLoginActive) {
	  try {
	    sleep(500);
	  } catch (Exception e){}
	}
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR11")) {
        MClientStandard.data.channel=0;
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR12")) {
        MClientStandard.isLoginActive=true;
	MClientStandard.login=new Login(parent,MClientStandard.data.lng_msg_wrongpasswd);
        MClientStandard.login.show();
	while(MClientStandard.isLoginActive) {
	  try {
	    sleep(500);
	  } catch (Exception e){}
	}
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR13")) {
        MClientStandard.data.group=0;
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR25")) {
        MClientStandard.isLoginActive=true;
	MClientStandard.login=new Login(parent,MClientStandard.data.lng_msg_mysqlerr);
        MClientStandard.login.show();
	while(MClientStandard.isLoginActive) {
	  try {
	    sleep(500);
	  } catch (Exception e){}
	}
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR2")) {
        MClientStandard.isLoginActive=true;
	MClientStandard.login=new Login(parent,MClientStandard.data.lng_msg_missinginp);
        MClientStandard.login.show();
	while(MClientStandard.isLoginActive) {
	  try {
	    sleep(500);
	  } catch (Exception e){}
	}
      }
      else if (val.startsWith("MELANGE> MELANGE> -ERR4")) {
	MClientStandard.data.group=0;
	MClientStandard.data.channel=0;
      }
      // Every error reply ends by retrying the login with the current data. Any group or channel
      // reset to 0 above is sent in this retry.
      sendToServer("USER "+MClientStandard.data.user+" "+MClientStandard.data.passwd+
        " "+MClientStandard.data.channel+" "+MClientStandard.data.group+"\r\n");
    }
  }

  public void run() {
    byte buf[]=new byte[2048];
    // This local txt hides the field and carries a partial line across reads.
    String txt="";
    int x=0;
    if (!online) logon();
    // If the connection failed, the thread stops here before anything is sent.
    if (!online) {stop();}
    if (!chat){
      sendToServer("USER "+MClientStandard.data.user+" "+MClientStandard.data.passwd+" "+MClientStandard.data.channel+
        " "+MClientStandard.data.group+"\r\n");
    }

    for (;;) {
      if (!online) {
        logoff();
      } else {
        try {
          x=myBuffInput.read(buf,0,2048); //Read from server
        }
        catch (Exception e) {
          online=false;
          x=0;
        }
        // After a read error or end of stream, the next pass of the loop calls logoff, which stops
        // this thread.
        if (x<0) online=false; //The server closed the connection
        for (int y=0;y<x;y++) {
	  if ((buf[y]==0x0A) || (buf[y]==0x0D)) {
            parseData(txt);
	    // A CR LF or LF CR pair ends only one line, but only when both bytes are in the same
	    // buffer.
	    if ((y+1<x) && ((buf[y+1]==0x0D) || (buf[y+1]==0x0A))) y++;
            txt="";
	  } else {
              // Negative bytes are shifted into 128 to 255, so each byte maps to one char.
              if (buf[y]<0) txt=txt+((char)(buf[y]+256));
              else txt=txt+((char)buf[y]);
	  }
	}
      }
    }
  }

  private void logon() {
    try {
      chat=false;
      // An empty or missing host defaults to localhost.
      if (MClientStandard.data.host==null || MClientStandard.data.host.equals("")) MClientStandard.data.host="localhost";
      InetAddress host=InetAddress.getByName(MClientStandard.data.host);

      try {
        mySocket=new Socket(host,MClientStandard.data.port);
        myBuffInput=new BufferedInputStream(mySocket.getInputStream(),2048);
        myOutputStream=mySocket.getOutputStream();
        online=true;
      } catch (Exception e) {
        // This inner catch handles a failed connect to a resolved address. The outer one is
        // reached when the host name can't be resolved.
        MClientStandard.display.addText(MClientStandard.data.lng_err_connect+host.getHostAddress()+ //Error-message: Cannot connect to SERVER
                                    ", port: "+MClientStandard.data.port+" !");
        MClientStandard.display.addText(MClientStandard.data.lng_err_failure+e); //error-message: failure:
        MClientStandard.display.repaint();
      }
    }
    catch (Exception e) {
        MClientStandard.display.addText(MClientStandard.data.lng_err_connect+MClientStandard.data.host+ //Error-message: Cannot connect to SERVER
                                    ", port: "+MClientStandard.data.port+" !");
        MClientStandard.display.addText(MClientStandard.data.lng_err_failure+MClientStandard.data.lng_err_invhost); //Failure: invalid server-address.
        MClientStandard.display.repaint();
    }
  }
  public void logoff() {
    // If chat was never reached, the login is reported as failed.
    if (!chat) MClientStandard.tf_UserMsg.setText(MClientStandard.data.lng_msg_authfailed);
    parent.repaint();
    online=false;
    try {mySocket.close();
    } catch (Exception e) {}
    // From another thread the closed socket ends the read, and this thread logs off itself.
    if (currentThread()==this) stop();
  }

  public int sendToServer(String sendString) {
    // Writes sendString.length() bytes, which matches the array because toByteArray keeps one byte
    // per char. Returns 0 on success and -1 on any exception.
    try {myOutputStream.write(toByteArray(sendString),0,sendString.length());
      myOutputStream.flush();   //flush the sendString
      return(0);   //successfully sent
    } catch (Exception e) { return (-1);
    }
  }

  private byte[] toByteArray(String sendString) {        //convert to byte[]
    byte[] b=new byte[sendString.length()];
    // Keeps only the low 8 bits of each char, which mirrors the byte to char step in run.
    for (int x=0;x<sendString.length();x++) b[x]=(byte)sendString.charAt(x);
    return (b);
  }

}

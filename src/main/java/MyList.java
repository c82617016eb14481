/*
 * User list for the current channel. It parses a header "channel,name,owner,field,secured;"
 * followed by user records "uid,name,gid;". Each update sets the private checkbox, channel name
 * field and channel choice, and stores the channel number and isOwner in the shared data. An
 * identical string is ignored, while "reload" parses the last one again. A sound plays when the
 * user count rises and the stored idle time is over a minute old.
 */
import java.awt.Event;
import java.awt.List;
import java.util.Date;

class MyList extends List {

    MClientSpecial       parent;
    String          oldinfo;
       /**
        * User count from the previous parse, used to detect new arrivals.
        */
       int                 oldusrnum;
       Date                d = new Date();

    MyList(MClientSpecial master,int maxitems) {
        super(maxitems,true);
        parent                 = master;

        setForeground(MClientSpecial.data.fgColor);
        setBackground(MClientSpecial.data.bgColor);

        oldinfo             = "";
        oldusrnum           = 0;
    }

    public boolean myUpdate(String newinfo) {

        if (!MClientSpecial.data.isReady) return false;

        if (newinfo.equals("reload")) {
            newinfo = oldinfo;
            }
        else if ( newinfo.equals(oldinfo) ) return false;

        oldinfo = newinfo;

        int channel, owner, secured, gid, user;
        int usercount = 0;
        String name;
        String info = newinfo;

        channel         = Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
        info            = MClientSpecial.comm.txt;
        name            = MClientSpecial.comm.getNextValue(info,',');
        info            = MClientSpecial.comm.txt;
        owner           = Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
        info            = MClientSpecial.comm.txt;
        // This field is parsed but not used
        Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
        info            = MClientSpecial.comm.txt;
        secured         = Integer.parseInt(MClientSpecial.comm.getNextValue(info,';'));

        // Gets the nameslist in the message
        info            = MClientSpecial.comm.txt;

        if (secured!=0) {
            MClientSpecial.cb_isPrivate.setState(true);
            }
        else {
            MClientSpecial.cb_isPrivate.setState(false);
            }

        MClientSpecial.tf_ChannelName.setText(name);
        MClientSpecial.ch_ChannChoice.selectChannel(name);
        clear();
        // isOwner is reset and becomes true only if at least one user record is parsed and the own
        // uid equals the owner.
        MClientSpecial.data.isOwner = false;
        MClientSpecial.data.channel = channel;

        // Parsing stops when the rest is five characters or fewer.
        while ( (info!=null) && (info!=";") && (info.length()>5)) {
            user            = Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
            info            = MClientSpecial.comm.txt;
            name            = MClientSpecial.comm.getNextValue(info,',');
            info            = MClientSpecial.comm.txt;
            gid             = Integer.parseInt(MClientSpecial.comm.getNextValue(info,';'));
            info            = MClientSpecial.comm.txt;

            String s = "";
            // User 5 named guest, who owns the channel and is this client, becomes "05, guest
            // [owner] [you]".
            if (user < 10) {
                s += "0";
            }
            s+= user + ", " + name;

            if (owner==user) {
                s+=" [owner]";
                }
            if (user==MClientSpecial.data.uid) {
                s+=" [you]";
                }
            else if ( (MClientSpecial.data.group==gid) && (gid != 0) ) {
                s+=" [g]";
                }
            // The second argument is an AWT List position, not a tag; a uid at or beyond the
            // current item count appends the entry at the end.
            addItem(s,user);
            usercount++;
            if ( MClientSpecial.data.uid == owner ) {
                MClientSpecial.data.isOwner = true;
                }
            }

        if ((usercount>oldusrnum) && (MClientSpecial.data.sound!=null)) {
            d = new Date();
            // The sound plays only when the idle timestamp is more than 60,000 ms earlier than
            // now.
            if ((MClientSpecial.data.idle + 1000l * 60l) < d.getTime()) {
                MClientSpecial.data.sound.play();
                }
            }

        oldusrnum = usercount;
    return true;
    }


    public boolean action(Event event,Object arg) {
        parent.action(event,arg);
        return false;
        }

    }

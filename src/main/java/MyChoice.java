/*
 * Channel list parsed from the server's channel string, made of records
 * "channel,name,group,type;". Each field is read with comm.getNextValue, and parsing continues
 * from comm.txt. Channel numbers are zero-padded to three digits so changeChannel can parse the
 * first three characters of the selected entry. An identical string is ignored, while "reload"
 * parses the last one again.
 */
import java.awt.Event;
import java.awt.List;

class MyChoice extends List {

	MClientSpecial	parent;
	String			oldinfo;

	MyChoice(MClientSpecial master) {
		super();
		setMultipleSelections(false);
		parent			= master;
		setForeground(MClientSpecial.data.bfgColor);
		setBackground(MClientSpecial.data.bbgColor);
		selectChannel("MAIN");
		oldinfo 		= "";
		}

	public void	selectChannel(String name) {
		int			i;
	
		for (i=0;i<countItems();i++) {
			// Any item containing the name matches; when several do, the last match stays
			// selected.
			if ( (getItem(i)).indexOf(name)!=-1) {
				select(i);
				}
			}
		}

	public int changeChannel() {	
		// For "007 MAIN [sys]" this returns 7.
		return Integer.parseInt( (getSelectedItem()).substring(0,3) );
		}
	
	public boolean myUpdate(String newinfo) {	
		
		if (!MClientSpecial.data.isReady) return false;
		
		if (newinfo.equals("reload")) {
			newinfo = oldinfo;
			}
		else if ( newinfo.equals(oldinfo) ) return false;
			
		int group, channel, ctype;
		String name;
		oldinfo = newinfo;
		String info = newinfo;
		
		clear();

		// Parsing stops when the rest is eight characters or fewer.
		while ( (info!=null) && (info!=";") && (info.length()>7)) {
			channel 	= Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
			info		= MClientSpecial.comm.txt;
			name		= MClientSpecial.comm.getNextValue(info,',');
			info		= MClientSpecial.comm.txt;
			group		= Integer.parseInt(MClientSpecial.comm.getNextValue(info,','));
			info		= MClientSpecial.comm.txt;
			ctype		= Integer.parseInt(MClientSpecial.comm.getNextValue(info,';'));
			info		= MClientSpecial.comm.txt;

			String s = "";

			// Channel 7 with type 2 becomes "007 MAIN [sys]".
			if (channel < 100) {
				s += "0";
				}		
			if (channel < 10) {
				s += "0";
				}			

			s+= channel + " " + name;
			
			switch (ctype) {
				case 1:     s+= " [priv]";
							break;
				case 2:		s+= " [sys]";
							break;
				}
			
			// Only channels of group 0, -1 or the user's own group are listed.
			if ( (group==-1) || (group==0)) {
				addItem(s);
				}
			else if (group==MClientSpecial.data.group) {
				addItem(s);
				}
			}

		String s = "";
		if (MClientSpecial.data.channel < 100) {
			s += "0";
			}		
		if (MClientSpecial.data.channel < 10) {
			s += "0";
			}			
		
		// Reselects the current channel using the same three-digit prefix.
		selectChannel(s+MClientSpecial.data.channel+"");
	return true;
	}

	public boolean	action(Event event,Object arg) {
		parent.action(event,arg);
		return false;
		}

	}

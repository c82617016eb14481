/*
 * Shows the chat log on a canvas. Rows are kept in a ring of 100 strings: addText wraps incoming
 * text into rows and stores them through addRow, and paint draws the newest rows that fit,
 * coloured by their first character. offset is the next slot to write and start is the first row
 * shown, and both feed the scrollbar. The row count and font metrics are only known after
 * setMyFont runs on the first paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/*************************** 
 * Display Class 
 ***************************/ 
class SEDisplay extends Canvas 
{ 
  MClientSpecial parent;
  int buffsize; 
  String txt[]; 
  Font myFont; 
  FontMetrics fm; 
  int myFontHeight=13; 
  Dimension d; 
  int numrows; 
  int start; 
  int spacing; 
  int offset;
  boolean isFull=false;
  boolean reInit=true;

  // SEDisplay constructor
  public SEDisplay(MClientSpecial parent) 
  { 
    this.parent = parent;
    buffsize = 100; 
    txt=new String[buffsize]; 

    for (int i = 0; i < buffsize; i++) 
      txt[i] = ""; 
    start = 0; 
    offset = 0; 
  } 

  // Get nice 'n' clean TTY-Font
  private void setMyFont(Graphics g) 
  {
    myFont = new Font("DialogInput", Font.BOLD, myFontHeight); 
    parent.display.setFont(myFont); 
    g.setFont(myFont);
    fm = g.getFontMetrics();
    
    d = size(); 
    spacing = fm.getHeight(); 
    numrows = d.height / spacing; 
    reInit = false;

    // Same start rule as addRow, run again here because numrows was unknown until the metrics
    // existed.
    if (offset >= numrows) {
      start = offset - numrows;
    } else if (isFull) {
      start = offset - numrows + buffsize;
    }
    if (!isFull) {
      parent.sb_ScrollBar.setValues(start,numrows,0,offset);
    } else {
      parent.sb_ScrollBar.setValues(start,numrows,0,buffsize); 
    }
  }
  
  public void paint(Graphics g) 
  { 
    String tLine;
    Color  tColor;
    int    gid;

    // Set up font and metrics on first paint
    if (reInit) {
      setMyFont(g);
    }

    g.setColor(parent.data.color_Dsp);
    g.fillRect(0,0,d.width,d.height);  
    int i=start; 
    for (int j = 0; j < numrows; j++) 
    { 
      if (i == buffsize) 
	i = 0; 
      tLine = txt[i]; 
      // Rows of three characters or fewer are drawn blank. Longer rows pick a colour by their
      // first character, and '-' and '>' rows lose their prefix.
      if (tLine.length()>3) {
	switch (tLine.charAt(0)) {
         case '-':
          g.setColor(parent.data.color_ErrMsg);
          tLine = tLine.substring(2);
          break;
         case '>':
          g.setColor(parent.data.color_SysMsg);
          tLine = tLine.substring(3);
          break;
         case '+':
          // Locked on the communicator because getNextValue leaves its rest in the shared txt
          // field. For "+x,5,hi" the value is "5", txt becomes ",hi", and the row shows "hi" in
          // group 5's colour, or in the previous colour if group 5 has none.
          synchronized (parent.comm) {
            gid = Integer.parseInt(parent.comm.getNextValue(tLine,','));
            tColor = (Color)parent.data.grpcolors.get(new Integer(gid));
            if (tColor != null) g.setColor(tColor);
            tLine = parent.comm.txt.substring(1);
          }
          break;
         case '<':
          g.setColor(parent.data.color_PrivMsg);
          break;
         default:
          g.setColor(parent.data.color_Msg);
         }
        if (tLine.startsWith("----")) {
          g.drawLine(0,spacing * (j + 1)-(fm.getHeight()/2),d.width,spacing * (j + 1)-(fm.getHeight()/2));
        } else {
          g.drawString(tLine,4,spacing * (j + 1)); 
        }
      } else {
	g.drawString("",4,spacing * (j + 1)); 
      }
      i++; 
    } 
  } 
  
  // Add text to the display but watch the borders please
  public void addText(String tText) {
    String laststr = "";
    int space = 0;
    
    // Width of the whole line. Before the first paint there are no metrics, and the row is kept
    // unwrapped.
    int width = (fm == null) ? 0 : fm.stringWidth(tText);
    
    // Only non-system rows within five 'Q' widths of the edge are wrapped. A row breaks at a space
    // once it plus ten 'Q' widths would overflow, or anywhere past the five-'Q' margin;
    // continuation rows begin with a space.
    if (fm != null && tText.length() >= 1 && d.width >= 1 && tText.charAt(0) != '>' && 
	width >= d.width-fm.stringWidth("QQQQQ")) {
      for (int i=0;i<tText.length();i++) {
	laststr = laststr+""+tText.charAt(i);
	space = fm.stringWidth(laststr);
	if (tText.charAt(i) == ' ' && (space+ 10*fm.stringWidth("Q"))> d.width) {
	  addRow(laststr);
	  laststr = " ";
	} else {
	  if (space > d.width - fm.stringWidth("QQQQQ")) {
	    addRow(laststr);
	    laststr = " ";
	  }
	}
      }
      addRow(laststr);
    } else {
      addRow(tText);
    }
    
    repaint(); 
  }
  
  private void addRow(String data) {
    // Once full, writing restarts at slot 0 over the oldest row, and the scrollbar range becomes
    // the whole buffer.
    if (offset == buffsize) {
      isFull = true; 
      offset = 0; 
    }
    
    txt[offset] = data; 
    offset++; 
    
    // With 20 rows and offset 30, start is 10; after wrapping with offset 5, start is 5 - 20 + 100
    // = 85, so paint shows 85-99 then 0-4.
    if (offset >= numrows) {
      start = offset - numrows;
    } else if (isFull) {
      start = offset - numrows + buffsize;
    }
    
    if (!isFull) {
      parent.sb_ScrollBar.setValues(start,numrows,0,offset);
    }	else {
      parent.sb_ScrollBar.setValues(start,numrows,0,buffsize); 
    }
  }
}

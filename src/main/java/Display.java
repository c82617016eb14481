/*
 * Shows chat text on an AWT Canvas, keeping up to 100 rows in a Vector and painting the newest
 * rows that fit the canvas height. addText wraps long lines to the canvas width and passes each
 * piece to addRow. addRow stores the row, drops the oldest row when the buffer is full, and moves
 * scrolloffset so the latest row is the last one visible. paint asks setRowsToReceive for the
 * visible window, then reads rows in order with getNextRow, coloring each by its first character.
 * setMyFont (called by init) must run before addText, because addText needs the size d and the
 * metrics fm that it sets.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.util.Vector;

class Display extends Canvas {

	Dimension 	d;						// Size of the Display-Canvas	
	Graphics 	gg;						// Graphics-Object Metrics
				
	Vector		textbuffer;				// The text-row buffer
	/**
	 * Maximum number of rows kept; the Vector is sized ten larger so the shift in addRow can read
	 * index buffsize.
	 */
	int 		buffsize;
	/**
	 * Count of stored rows, which is also the slot the next row is written to.
	 */
	int			bpointer;
	int			maxDisplayRows;

	/**
	 * Visible window computed by setRowsToReceive; getNextRow advances currow through it.
	 */
	int			startrow;
	int			endrow;
	int			currow;
	int			spacing;

	
	Font		myFont;					// Main display font
	FontMetrics fm;						// Status-Informations for textout
	
	Color		color_SysMsg;
	Color		color_PrivMsg;
	Color		color_ErrMsg;
	Color		color_Msg;
	Color		color_Dsp;
	
	Scrollbar	myScrollBar;
	/**
	 * Index of the first buffered row that paint draws.
	 */
	int			scrolloffset;

	//-----------------------------------------------------------------
	
	Display() {
		bpointer=0;
		maxDisplayRows=0;
		buffsize=100;
		textbuffer = new Vector();
		textbuffer.setSize(buffsize+10);

		color_SysMsg = new Color( 0, 190, 0);
		color_PrivMsg= new Color( 30, 30,255);
		color_ErrMsg = Color.red;
		color_Msg    = Color.white;
		color_Dsp    = Color.black;
		scrolloffset = 0;
		}

	//-----------------------------------------------------------------

	public void init() {
		setMyFont("Dialog",13,Font.BOLD);
		}

	public void addText(String txt) {
		int i=0;
		String wrapaux = "";
		
		// If the canvas had no width when the font was set, the size is read again and the font
		// rebuilt so maxDisplayRows reflects the real height.
		if (d.width<1) {
			d = size();
			if (d.width>0) {
				setMyFont("Dialog",13,Font.BOLD);
				repaint();
				}
			}
		
		int w = fm.stringWidth(txt);
		// Rows are stored unwrapped when they are empty, when the width is still unknown, when
		// they are system rows starting with '>', or when they already fit.
		if ((txt.length()<1) || (d.width<1) || (txt.charAt(0)=='>') || (w<d.width)) {
			addRow(txt);
			}
		else {
			// Characters are added until the piece is wider than the canvas minus 12 pixels; that
			// piece, including the character that overflowed, becomes a row, and any remainder
			// becomes the last row.
			for(i=0;i<txt.length();i++) {
				wrapaux += txt.charAt(i);
				if (fm.stringWidth(wrapaux) > d.width-12) {
					addRow(wrapaux);
					wrapaux = "";
					}
				}
			addRow(wrapaux);
			}
		repaint();
		}
		
    public void setMyFont(String fontname, int fontsize, int fontstyle) {
    
		d = size();
		gg = getGraphics();
		
		if (fontname==null || fontname=="") {
			fontname="Default";
			}
		
		myFont = new Font(fontname,fontstyle,fontsize);		
		gg.setFont(myFont);
        fm = gg.getFontMetrics();
        spacing = fm.getHeight();
        maxDisplayRows = d.height / fm.getHeight();
        
        // With 30 rows stored and 20 visible, the offset is 11, so rows 11 to 30 are shown; it
        // never goes below 0.
        scrolloffset = bpointer - maxDisplayRows + 1;
        if (scrolloffset<0) scrolloffset=0;
		myScrollBar.setValues(scrolloffset,maxDisplayRows,0,scrolloffset+maxDisplayRows);
		}

	private void addRow(String txt) {

		int i;
		String s="";
		
		// Buffer full: drop the oldest row
		if (bpointer==buffsize) {
			for(i=0;i<buffsize;i++) {
				s = (String) textbuffer.elementAt(i+1);
				textbuffer.setElementAt(s,i);
				}
			bpointer=buffsize-1;
			}
        
        scrolloffset = bpointer - maxDisplayRows +1;
        if (scrolloffset<0) scrolloffset=0;
		myScrollBar.setValues(scrolloffset,maxDisplayRows,0,scrolloffset+maxDisplayRows);
		textbuffer.setElementAt(txt,bpointer);
		bpointer++;
		}

	private int setRowsToReceive(int start, int maxrows) {

		// For start 5, maxrows 10 and 12 stored rows, endrow is capped at 11, startrow becomes 2,
		// and 10 rows are returned.
		endrow = start + maxrows -1;
		if (endrow > bpointer-1) {
			endrow = bpointer-1;
			}
		startrow = endrow - maxrows +1;
		if (startrow<0) startrow=0;

		currow = startrow;

		return(endrow - startrow +1);
		}
		
	private String getNextRow() {
		// Valid only after setRowsToReceive; each call returns the current row and moves to the
		// next one.
		return ( (String) textbuffer.elementAt(currow++));
		}

	public void paint(Graphics g) {
	
		d = size();
		int j;
		
		// Fill display background with bg-color
		g.setColor(color_Dsp);
		g.fillRect(0,0,d.width,d.height);
		g.setColor(Color.red);
		g.setFont(myFont);
		if (bpointer>0) {
			int cur = setRowsToReceive(scrolloffset,maxDisplayRows);
	
			for (j=0;j<cur;j++) {
				String s = getNextRow();
				if (s.length()>0) {
					switch (s.charAt(0)) {
						// Unknown prefixes fall through to the normal message color.
						default:	
						case 'M':	g.setColor(color_Msg);
									break;
						case '<':	g.setColor(color_PrivMsg);
									break;
						case '-':	g.setColor(color_ErrMsg);
									break;
						case '>':	g.setColor(color_SysMsg);
									// System rows lose their first three characters before
									// drawing.
									s = s.substring(3);
									break;
						}
					}
				else {g.setColor(color_Msg);}
				// Baselines are spaced one line height apart, starting one line below the top.
				g.drawString(s,1,spacing+j * spacing);
				}
			}
		}
	}

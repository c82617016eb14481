import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class countdown extends Applet implements Runnable {
  private URL dest;
  private String saying, font;
  private Thread timer;
  private MediaTracker tracker;
  private int lastsec, totalSec, t_hrs, t_mins, t_secs,
              t_month, t_day, t_year, t_daylight, tz_offset, s, rDays, rHours,
              rMinutes, rSecs;
  private boolean tminus;

  // Images of digits, colon, and frame
   private Image digit_image[] = new Image[10],
                 buffer_image,
                 colon_image,
                 frame_image,
		 tminus_image,
		 tplus_image,
		 blank_image;
   private Graphics gc;

   private int digit_height = 21
             , digit_width  = 16
             , colon_width  = 9
             , applet_width = 203
             , applet_height = 42
             , image_start_x[] = new int[14];


  public void init() {
    tracker = new MediaTracker(this);

    try {
      saying = getParameter("text");
      String destString = getParameter("dest");
      font = getParameter("font");

      try {
        dest = new URL(getDocumentBase(), destString);
      } catch (MalformedURLException e) {
        System.out.println("Malformed URL: Check Applet tag. ");
      }

      // A missing or non-numeric YEAR, MONTH or DAY ends init here, before images or the buffer
      // are set up. HOUR, MINUTE, SECOND, TIMEZONE and DAYLIGHT default to 0.
      t_year = Integer.parseInt(getParameter("YEAR")); 
      t_month = Integer.parseInt(getParameter("MONTH")); 
      t_day = Integer.parseInt(getParameter("DAY")); 
      String s = getParameter("HOUR");
      if (s != null)
        t_hrs = Integer.parseInt(s);
      else t_hrs = 0;
      s = getParameter("MINUTE");
      if (s != null)
        t_mins = Integer.parseInt(s);
      else t_mins = 0;
      s = getParameter("SECOND");
      if (s != null)
        t_secs = Integer.parseInt(s);
      else t_secs = 0;
      s = getParameter("TIMEZONE");
      if (s != null)
        tz_offset = Integer.parseInt(s);
      else tz_offset = 0;
      s = getParameter("DAYLIGHT");
      if (s != null)
        t_daylight = Integer.parseInt(s);
      else t_daylight = 0;

    } catch (Exception e) {
      return;
    }

    // Slot positions along one row: sign, four day digits, colon, two hour digits, colon, two
    // minute digits, colon, two second digits. Colon slots sit one digit wide, so only the slot
    // after each colon (6, 9, 12) is shifted by the narrower colon_width. Example: 5 at 80, 6 at
    // 89, 13 at 187, ending at 203 = applet_width.
    image_start_x[0] = 0;
    image_start_x[1] = digit_width;
    image_start_x[2] = digit_width * 2;
    for (int i=2; i<14; i++) {
       if (i == 6 || i == 9 || i == 12) {
          image_start_x[i] = image_start_x[i-1] + colon_width;
       }
       else {
          image_start_x[i] = image_start_x[i-1] + digit_width;
       }
    }

    for (int i=0; i<10; i++) {
      digit_image[i] =
      getImage(getCodeBase(), ""+i+font+".gif");
      tracker.addImage(digit_image[i], 0);
    }

    colon_image =
    getImage(getCodeBase(), "c_"+font+".gif");
    tracker.addImage(colon_image, 1);
    tminus_image =
    getImage(getCodeBase(), "tm_"+font+".gif");
    tracker.addImage(tminus_image, 2);
    tplus_image =
    getImage(getCodeBase(), "tp_"+font+".gif");
    tracker.addImage(tplus_image, 3);
    blank_image =
    getImage(getCodeBase(), "b_"+font+".gif");
    tracker.addImage(blank_image, 4);

    System.out.println("Developed by: Alex Example");
    System.out.println("dev@countdown.example");

    try {
      buffer_image = createImage(applet_width,applet_height);
      gc = buffer_image.getGraphics();
    } catch (Exception e) {
      System.out.println("Error in displaying graphics\n");
      gc=null;
    }

  }


  public void paintDigClk( Graphics gc ) {
    // Find out the current time...
    int imc=0; 
    Date d = new Date();
    int s = d.getSeconds();

    // Passing zero flips the sign image to T-plus.
    if (totalSec < 0)
	tminus = false;
    if (tminus)
	gc.drawImage(tminus_image,image_start_x[imc++],0,this);
    else
	gc.drawImage(tplus_image,image_start_x[imc++],0,this);

    // Get the rest of the time...and redraw image if necessary
    if (s != lastsec) {
	// Counts down the seconds elapsed since the last second seen, so a skipped second is not lost.
	totalSec -= (s - lastsec + 60) % 60;
	// The absolute value lets the display count up again once the target has passed. Example:
	// 90061 gives 1 day, 1 h, 1 min, 1 s.
	int dd = Math.abs(totalSec);
        rDays = (int)Math.floor(dd / 86400.0);
        rHours = (int)Math.floor((dd % 86400) / 3600.0);
        rMinutes = (int)Math.floor((dd % 3600) / 60.0);
        rSecs = dd % 60;
	// The thousands digit of days is shown blank when zero; days always use four slots.
	if (rDays/1000 != 0)
		gc.drawImage(digit_image[rDays/1000],image_start_x[imc++],0,this);
	else
		gc.drawImage(blank_image,image_start_x[imc++],0,this);
	gc.drawImage(digit_image[((rDays%1000)/100)],image_start_x[imc++],0,this);
	gc.drawImage(digit_image[((rDays%100)/10)],image_start_x[imc++],0,this);
	gc.drawImage(digit_image[rDays%10],image_start_x[imc++],0,this);
	gc.drawImage(colon_image,image_start_x[imc++],0,this);

	gc.drawImage(digit_image[rHours/10],image_start_x[imc++], 0, this);
        gc.drawImage(digit_image[rHours%10],image_start_x[imc++], 0, this);
        gc.drawImage(colon_image,image_start_x[imc++], 0, this);
        gc.drawImage(digit_image[rMinutes/10],image_start_x[imc++], 0, this);
        gc.drawImage(digit_image[rMinutes%10],image_start_x[imc++], 0, this);
        gc.drawImage(colon_image,image_start_x[imc++], 0, this);
        gc.drawImage(digit_image[rSecs/10],image_start_x[imc++], 0, this);
        gc.drawImage(digit_image[rSecs%10],image_start_x[imc++], 0, this);

        lastsec = s;
    }
  }


  public void start() {
	/* days per month, indexed by year % 4 (row 0 is the leap year) */
  	int [][]monthDays = {
		{31,29,31,30,31,30,31,31,30,31,30,31},
		{31,28,31,30,31,30,31,31,30,31,30,31},
		{31,28,31,30,31,30,31,31,30,31,30,31},
		{31,28,31,30,31,30,31,31,30,31,30,31}};
	int count,year,month,day,total;
	// Days per year, indexed by year % 4 to match monthDays rows.
	int []yearDays = {366,365,365,365};
	int t_secst = 0;  /* secs from the start of the target year to the target time */
	int t_daysec = 86400; /* # secs in one day			    */
	int c_secst = 0;  /* secs from the start of the current year to now */
	int c_daylight = 0;

      // Find out the current time...
      Date d = new Date();
      int seconds = d.getSeconds();
      int minutes = d.getMinutes();
      int hours = d.getHours();
      // getMonth is zero-based and getYear counts from 1900, hence the adjustments below.
      month =d.getMonth();
      month++;
      day = d.getDate();
      year=d.getYear();
      int clientOffset = d.getTimezoneOffset();
      year+=1900;

	// Seconds from the start of the target year. Example: day 3 of month 2 in a non-leap year adds
	// (2 + 31) * 86400.
	t_secst = t_secs + t_mins*60 + t_hrs*60*60 + (t_day-1)*t_daysec;
	for(count=1;count<t_month;count++)t_secst+=monthDays[t_year%4][count-1]*t_daysec;
	// TIMEZONE is in minutes from the target's time to UTC, as Date.getTimezoneOffset counts them.
	total = t_secst+tz_offset*60;

	/* Need to initialize this at 1970 so you know the time may not be allowed between 1900 and 1970*/
	for(count=1970;count<t_year;count++)total+=yearDays[count%4]*t_daysec;

	// DAYLIGHT=1 moves the target one hour earlier.
	if (t_daylight == 1)
		total-=3600;

	/*Todays Date*/
	c_secst = seconds + minutes*60 + hours*60*60 + (day-1)*t_daysec;
	for(count=1;count<month;count++)c_secst+=monthDays[year%4][count-1]*t_daysec;
	/* Need to initialize this at 1970 so you know the time may not be allowed between 1900 and 1970 */
	for(count=1970;count<year;count++)c_secst+=yearDays[count%4]*t_daysec;
	if (c_daylight == 1)
		c_secst-=3600;	
	totalSec = total - c_secst;
	/* if the timezone isn't specified then do not subtract the client's timezone info. from the calculation */
	if (tz_offset != 0) 
		totalSec -= clientOffset*60;
	if (totalSec <= 0)	
		tminus = false;
	else
		tminus = true;
        rDays = totalSec/t_daysec;
        rHours = (totalSec%t_daysec)/3600;
        rMinutes = (totalSec%3600)/60;
        rSecs = totalSec%60;
        lastsec = seconds;

    if (timer==null) {
      timer = new Thread(this);
      timer.start();
    }
  }


  public void stop() {
    if (timer != null) {
      timer.stop();
      // Clearing timer ends the loop in run.
      timer=null;
    }
  }


  public void run() {
    try {
      // The clock starts only after the digit, colon and sign images have loaded; the blank image
      // (ID 4) is not awaited.
      tracker.waitForID(0);
      tracker.waitForID(1);
      tracker.waitForID(2);
      tracker.waitForID(3);
    } catch (InterruptedException e) { return; }

    while(timer!=null) {
      try {Thread.sleep(1000);} catch (InterruptedException e) {}

      repaint();
    }

    timer=null;


  }

  /**
   * Overriding update skips the default background clear, so the buffered frame is copied without
   * flicker.
   */
  public void update (Graphics g) {
    if (buffer_image!=null) {
      // Digits are drawn only when the second changes, so the buffer keeps the previous digits
      // between ticks.
      paintDigClk(gc);
      g.drawImage(buffer_image,0,0,this);
    }
    else {
      g.clearRect(0,0,applet_width,applet_height); paintDigClk(g);
    }
  }


  public boolean mouseEnter(Event evt, int x, int y) {
    showStatus(saying);
    return true;
  }


  public boolean mouseUp(Event evt, int x, int y) {
    if (dest != null) getAppletContext().showDocument(dest);
    return true;
  }
}

/*
 * Tests the countdown applet opened through TestHost with a target date built from the current
 * time. paint records, by name, each image that paintDigClk draws, and shown turns those fourteen
 * names back into a number of seconds. Toolkit.getImage hands back the same Image for the same
 * URL, so the map from image to name matches what the applet draws. The tests check the target in
 * the future and in the past, and a target in another time zone, within a few seconds, and check
 * the text and link printed on mouse events.
 */
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The countdown started from a page through the host stand-in.
 */
public class CountdownTest {

	/**
	 * The applet under test, reopened by each open call and stopped in close.
	 */
	countdown clock;
	List<String> drawn = new ArrayList<>();		// the images paintDigClk draws, by name

	/** zone: TIMEZONE, the minutes from the target's time to UTC; 0 gives the target in local time. */
	private void open(long seconds, int zone) throws Exception {
		// With zone 0 the target is local wall time. Otherwise it is UTC minus zone minutes: zone
		// -120 gives the wall time in UTC+2.
		LocalDateTime target = (zone == 0 ? LocalDateTime.now() : LocalDateTime.now(ZoneOffset.UTC).minusMinutes(zone))
				.plusSeconds(seconds);
		// Parameters go as name and value pairs. The fields of the target date are passed
		// separately, with TIMEZONE as the offset in minutes.
		clock = (countdown) TestHost.open("countdown", "text", "To the target", "dest", "next.html", "font", "plain",
				"YEAR", target.getYear(), "MONTH", target.getMonthValue(), "DAY", target.getDayOfMonth(),
				"HOUR", target.getHour(), "MINUTE", target.getMinute(), "SECOND", target.getSecond(), "TIMEZONE", zone);
	}

	/** Paints the clock once a new second has begun, as its timer would. */
	private void paint() throws Exception {
		Map<Image, String> names = new HashMap<>();
		for (String name : "0 1 2 3 4 5 6 7 8 9 c_ tm_ tp_ b_".split(" "))
			names.put(Toolkit.getDefaultToolkit().getImage(new URL(clock.getCodeBase(), name + "plain.gif")), name);
		clock.stop();
		int second = LocalTime.now().getSecond();
		while (LocalTime.now().getSecond() == second || LocalTime.now().getSecond() == 0) Thread.sleep(20);
		Graphics g = new BufferedImage(203, 42, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Only drawImage is overridden, so other drawing goes to the buffered image. An image
		// missing from names is recorded as null.
		clock.paintDigClk(new DebugGraphics(g) {
			public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
				drawn.add(names.get(image));
				return true;
			}
		});
	}

	/** The time the drawn digits show, in seconds. */
	private long shown() {
		// Index 0 is the sign image, 1 to 4 are day digits, 5, 8 and 11 are separators, and the
		// pairs 6-7, 9-10 and 12-13 are hours, minutes and seconds.
		assertEquals(14, drawn.size());
		assertEquals("c_ c_ c_", drawn.get(5) + " " + drawn.get(8) + " " + drawn.get(11));
		long days = 0, clock = 0;
		// A "b_" in a day place counts as 0. For 93810 seconds the days read b_ b_ b_ 1, which
		// gives 1.
		for (int i = 1; i < 5; i++) days = days * 10 + (drawn.get(i).equals("b_") ? 0 : Integer.parseInt(drawn.get(i)));
		// Three pairs are folded in base 60: 02, 03 and 30 give 2*3600 + 3*60 + 30 = 7410, and
		// 1*86400 + 7410 = 93810.
		for (int i = 6; i < 14; i += 3)
			clock = clock * 60 + Integer.parseInt(drawn.get(i)) * 10 + Integer.parseInt(drawn.get(i + 1));
		return days * 86400 + clock;
	}

	@After
	public void close() {
		clock.stop();
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	public void countsDownToTheTargetAndUpFromIt() throws Exception {
		open(93810, 0);
		paint();
		assertEquals("tm_", drawn.get(0));
		assertEquals("b_", drawn.get(1));
		// Three seconds allow for the time between open and the paint.
		assertTrue("shows " + drawn, Math.abs(shown() - 93810) <= 3);

		drawn.clear();
		// A target in the past is shown with the "tp_" image, with the same distance counted up.
		open(-93810, 0);
		paint();
		assertEquals("tp_", drawn.get(0));
		assertTrue("shows " + drawn, Math.abs(shown() - 93810) <= 3);

		// A target in UTC+2 seen from a client in UTC-5.
		drawn.clear();
		TimeZone local = TimeZone.getDefault();
		// The default zone is GMT-5 only while open creates the applet, and finally puts the real
		// zone back so later tests see it.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
		try {
			open(93810, -120);
		} finally {
			TimeZone.setDefault(local);
		}
		paint();
		assertTrue("shows " + drawn, Math.abs(shown() - 93810) <= 3);
	}

	@Test
	public void showsItsTextAndItsPage() throws Exception {
		open(60, 0);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush captures what the applet prints; the finally restores System.out even if a
		// post fails.
		System.setOut(new PrintStream(printed, true));
		try {
			TestHost.post(clock, Event.MOUSE_ENTER, null);
			TestHost.post(clock, Event.MOUSE_UP, null);
		} finally {
			System.setOut(out);
		}
		// The enter event prints the text and the release prints the dest page resolved against
		// the document base.
		assertEquals("To the target\n" + new URL(clock.getDocumentBase(), "next.html") + "\n", printed.toString());
	}
}

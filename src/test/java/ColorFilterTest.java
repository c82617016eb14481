/*
 * Checks ColorFilter.filterRGB: cyan pixels take the foreground colour and black pixels the
 * background, each keeping its alpha, others pass through unchanged, and a black foreground
 * becomes 0x010101.
 */
import java.awt.Color;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ColorFilterTest {

	@Test
	public void turnsCyanToForegroundAndBlackToBackgroundKeepingAlpha() {
		ColorFilter filter = new ColorFilter(Color.red, Color.blue);
		assertEquals(0x80ff0000, filter.filterRGB(0, 0, 0x8000ffff));
		assertEquals(0xff0000ff, filter.filterRGB(0, 0, 0xff000000));
		assertEquals(0x40123456, filter.filterRGB(0, 0, 0x40123456));
		// A black foreground stays apart from the background.
		assertEquals(0xff010101, new ColorFilter(Color.black, Color.white).filterRGB(0, 0, 0xff00ffff));
	}
}

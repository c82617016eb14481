/*
 * Runs MClientStandard from a page through TestHost, with TestHost.Server acting as the chat
 * server. Its fields are all static, so tests read them through the class. open starts the server,
 * adds extra parameters after the defaults and waits for the Login dialog. chat logs in as alice
 * and completes the handshake. Each test then checks rows in the display's textbuffer, colours,
 * settings taken from server commands, fullscreen and docking, and login errors. close ends the
 * session and nulls comm, so the next login starts a new Communicate.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The standard chat applet's jobs, started from its page through the host stand-in, with the test
 * playing the chat server.
 */
public class MClientStandardTest {

	TestHost.Server server;

	// ---------------------------------------------------------------------------

	private void open(Object... params) throws Exception {
		server = new TestHost.Server();
		// Fullscreen off keeps the panel in the applet for the tests that follow.
		Object[] page = {"host", "localhost", "port", server.port(), "fullscreen", "false"};
		Object[] all = Arrays.copyOf(page, page.length + params.length);
		System.arraycopy(params, 0, all, page.length, params.length);
		TestHost.open("MClientStandard", all);
		TestHost.waitFor(() -> MClientStandard.login.isShowing());
	}

	private void logIn(String name) throws Exception {
		Login.tf_username.setText(name);
		TestHost.post(MClientStandard.login, Event.ACTION_EVENT, MClientStandard.data.lng_bt_login);
	}

	private void chat() throws Exception {
		open();
		logIn("alice");
		server.accept();
		assertEquals("USER alice unknown 0 0", server.read());
		server.send("MELANGE> +OK\r\n");
		// This edition announces a different SYSCAP value than the special one.
		assertEquals("/SYSCAP 00011", server.read());
		assertEquals("/SYSREQ", server.read());
	}

	@After
	public void close() throws Exception {
		server.end(MClientStandard.comm);
		// A page reload starts with a fresh applet class.
		MClientStandard.comm = null;
	}

	// ---------------------------------------------------------------------------

	@Test
	public void startsInItsOwnFrameWithTheLoginDialog() throws Exception {
		server = new TestHost.Server();
		// Only the port is given: the host and fullscreen come from GlobData's defaults.
		TestHost.open("MClientStandard", "port", server.port());
		TestHost.waitFor(() -> MClientStandard.login.isShowing());
		assertTrue(MClientStandard.mPanel.getParent() instanceof FullScreen);
		assertTrue(MClientStandard.display.isShowing() && MClientStandard.display.myScrollBar.isShowing());
		assertTrue(MClientStandard.tf_UserName.isShowing() && MClientStandard.tf_UserMsg.isShowing());
		assertEquals(MClientStandard.data.lng_bt_dock, MClientStandard.bt_fullscreen.getLabel());
	}

	@Test
	public void logsInAndEntersChat() throws Exception {
		chat();
		assertTrue(MClientStandard.comm.chat);

		// The server closing the connection ends the session too.
		server.client.close();
		MClientStandard.comm.join(5000);
		assertFalse(MClientStandard.comm.isAlive());
	}

	@Test
	public void loginErrorsReopenTheDialogOrResetChannelAndGroup() throws Exception {
		// A non-zero group makes the password row count, so "pw" is sent in place of the default.
		open("channel", 5, "group", 1);
		Login first = MClientStandard.login;
		Login.tf_passwd.setText("pw");
		logIn("alice");
		server.accept();
		assertEquals("USER alice pw 5 1", server.read());

		// Error 25 reopens the dialog with the database message, over the same connection.
		server.send("MELANGE> -ERR25 database down\r\nMELANGE> ");
		TestHost.waitFor(() -> MClientStandard.login != first && MClientStandard.login.isShowing());
		assertTrue(TestHost.hasLabel(MClientStandard.login, MClientStandard.data.lng_msg_mysqlerr));
		logIn("bob");
		assertEquals("USER bob pw 5 1", server.read());

		server.send("MELANGE> -ERR4 no such group or channel\r\nMELANGE> ");
		// Error 4 resets both channel and group to 0 and keeps the name and password.
		assertEquals("USER bob pw 0 0", server.read());
	}

	@Test
	public void showsConnectionErrors() throws Exception {
		open();
		server.socket.close();
		logIn("alice");
		// bpointer counts the rows held so far; two error rows are expected.
		TestHost.waitFor(() -> MClientStandard.display.bpointer == 2);
		String row = (String) MClientStandard.display.textbuffer.elementAt(0);
		assertTrue(row, row.startsWith(MClientStandard.data.lng_err_connect + "127.0.0.1, port: " + server.port()));
		assertTrue(((String) MClientStandard.display.textbuffer.elementAt(1)).startsWith(MClientStandard.data.lng_err_failure));

		// A null comm lets the next login start a new Communicate, this time against a host that
		// cannot be resolved.
		MClientStandard.comm = null;
		MClientStandard.data.host = "nohost.invalid";
		// A new Login made directly, with the parent the first one kept.
		MClientStandard.login = new Login(Login.parent, "");
		logIn("alice");
		TestHost.waitFor(() -> MClientStandard.display.bpointer == 4);
		// The fourth row joins the failure text with the unknown-host text.
		assertEquals(MClientStandard.data.lng_err_failure + MClientStandard.data.lng_err_invhost,
				MClientStandard.display.textbuffer.elementAt(3));
	}

	@Test
	public void showsRowsColouredWrappedAndScrolledBack() throws Exception {
		chat();
		Display display = MClientStandard.display;
		server.send(">> system\r\n- error\r\n<private\r\nmessage\r\n");
		TestHost.waitFor(() -> display.bpointer == 4);
		int h = display.spacing;
		// This display draws system rows in a fixed green rather than a colour from GlobData.
		assertTrue(TestHost.shows(display, 0, 0, h, new Color(0, 190, 0)));
		assertTrue(TestHost.shows(display, 0, h, 2 * h, Color.red));
		assertTrue(TestHost.shows(display, 0, 2 * h, 3 * h, display.color_PrivMsg));
		assertTrue(TestHost.shows(display, 0, 3 * h, 4 * h, Color.white));
		assertFalse(TestHost.shows(display, 0, 3 * h, 4 * h, Color.red));

		// Four hundred characters without spaces are still split across rows, and joined again
		// they match.
		String wide = "wide".repeat(100);
		server.send(wide + "\r\nend\r\n");
		TestHost.waitFor(() -> "end".equals(display.textbuffer.elementAt(display.bpointer - 1)));
		String joined = "";
		for (int i = 4; i < display.bpointer - 1; i++) joined += display.textbuffer.elementAt(i);
		assertEquals(wide, joined);

		// The buffer keeps 100 rows: after 120 more, slot 99 holds "row 119", slot 0 holds "row
		// 20", and bpointer stays at 100.
		for (int i = 0; i < 120; i++) server.send("row " + i + "\r\n");
		TestHost.waitFor(() -> "row 119".equals(display.textbuffer.elementAt(99)));
		assertEquals(100, display.bpointer);
		assertEquals("row 20", display.textbuffer.elementAt(0));

		// setValue alone sends no event, so the scroll event is posted for handleEvent to copy
		// into scrolloffset.
		display.myScrollBar.setValue(0);
		TestHost.post(display.myScrollBar, Event.SCROLL_ABSOLUTE, 0);
		assertEquals(0, display.scrolloffset);
	}

	@Test
	public void sendsWhatTheUserTypes() throws Exception {
		chat();
		MClientStandard.tf_UserMsg.setText("hello all");
		TestHost.post(MClientStandard.tf_UserMsg, Event.ACTION_EVENT, "hello all");
		assertEquals("hello all", server.read());
		assertEquals("", MClientStandard.tf_UserMsg.getText());
	}

	@Test
	public void followsServerCommands() throws Exception {
		chat();
		// +++M sets the name, group and channel; +++G gives group colours as id, name and then
		// red, green, blue.
		server.send("+++M,7,carol,1,3,\r\n+++G,1,staff,255,200,0;2,red,255,0,0;\r\n");
		TestHost.waitFor(() -> MClientStandard.data.grpcolors.size() == 2);
		assertEquals("carol", MClientStandard.tf_UserName.getText());
		assertEquals(1, MClientStandard.data.group);
		assertEquals(3, MClientStandard.data.channel);
		assertEquals(new Color(255, 200, 0), MClientStandard.data.grpcolors.get(1));
		assertEquals(Color.red, MClientStandard.data.grpcolors.get(2));

		// +++Q closes the link, and the message field shows the reconnect text.
		server.send("+++Q,server going down\r\n");
		assertNull(server.read());
		assertEquals(MClientStandard.data.lng_msg_reconn, MClientStandard.tf_UserMsg.getText());
	}

	@Test
	public void goesFullscreenDocksAndLogsOffOnClose() throws Exception {
		chat();
		TestHost.post(MClientStandard.bt_fullscreen, Event.ACTION_EVENT, MClientStandard.data.lng_bt_fullscreen);
		Frame frame = (Frame) MClientStandard.mPanel.getParent();
		assertTrue(frame instanceof FullScreen);
		// The dock label brings the panel back into the applet and disposes the frame.
		TestHost.post(MClientStandard.bt_fullscreen, Event.ACTION_EVENT, MClientStandard.data.lng_bt_dock);
		assertNotSame(frame, MClientStandard.mPanel.getParent());
		assertFalse(frame.isDisplayable());
		assertEquals(MClientStandard.data.lng_bt_fullscreen, MClientStandard.bt_fullscreen.getLabel());

		TestHost.post(MClientStandard.bt_fullscreen, Event.ACTION_EVENT, MClientStandard.data.lng_bt_fullscreen);
		frame = (Frame) MClientStandard.mPanel.getParent();
		// Closing the frame logs off: the server's read returns null.
		TestHost.post(frame, Event.WINDOW_DESTROY, null);
		assertNull(server.read());
		assertFalse(frame.isDisplayable());
	}
}

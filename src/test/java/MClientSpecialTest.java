/*
 * Runs MClientSpecial from a page through TestHost, with TestHost.Server acting as the chat
 * server. open starts the server, joins the default page parameters with extra ones, and waits for
 * the login window and the display's font metrics. logIn sets the shared username field and posts
 * the login label. chat then reads the USER line, answers +OK and expects the /SYSCAP and /SYSREQ
 * lines. Each test sends server lines and checks rows, colours, lists and settings. close ends the
 * session and nulls the static comm, since action only starts a new SECommunicate while comm is
 * null.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/*************************** 
 * The special edition's jobs, started from its page through the host stand-in, with the test
 * playing the chat server.
 ***************************/ 
public class MClientSpecialTest
{
  TestHost.Server server;
  MClientSpecial applet;
  /**
   * Counts calls to the stub sound that replaces the loaded clip.
   */
  int plays;

  private void open(Object... params) throws Exception {
    server = new TestHost.Server();
    // Fullscreen is off here, so the panel stays in the applet. The extra parameters are appended
    // after these.
    Object[] page = {"host", "localhost", "port", server.port(), "fullscreen", "false", "sound", "chat.au"};
    Object[] all = Arrays.copyOf(page, page.length + params.length);
    System.arraycopy(params, 0, all, page.length, params.length);
    applet = (MClientSpecial) TestHost.open("MClientSpecial", all);
    // display.fm is also awaited, since the wrapping checks measure rows with it.
    TestHost.waitFor(() -> applet.login.isShowing() && applet.display.fm != null);
  }

  private void logIn(String name) throws Exception {
    SELogin.tf_username.setText(name);
    // The login label as argument is what MClientSpecial.action matches.
    TestHost.post(applet.login, Event.ACTION_EVENT, MClientSpecial.data.lng_bt_login);
  }

  private void chat() throws Exception {
    open();
    logIn("alice");
    server.accept();
    // The fields are name, password, channel and group; the password here is the default, since no
    // field set it.
    assertEquals("USER alice unknown 0 0", server.read());
    server.send("MELANGE> +OK\r\n");
    assertEquals("/SYSCAP 01111", server.read());
    assertEquals("/SYSREQ", server.read());
  }

  /** Makes the user uid 3 of group 1 in channel 5, and sends the user list and the channel list. */
  private void listed() throws Exception {
    server.send("+++M,3,alice,1,5,\r\n+++B,5,Staff,2,1,1;2,bob,1;3,alice,1;4,eve,0;\r\n"
        + "+++C,0,MAIN,0,0;5,Staff,1,1;7,Other,2,0;9,System,-1,2;12,Big,0,0;\r\n");
    // The channel list is only filled once the user list has come, so this waits for that.
    TestHost.waitFor(() -> MClientSpecial.ch_ChannChoice.getItemCount() > 0);
  }

  private void type(String text) throws Exception {
    applet.tf_UserMsg.setText(text);
    // The post carries the text as its argument, just as a real Enter would.
    TestHost.post(applet.tf_UserMsg, Event.ACTION_EVENT, text);
  }

  private boolean shown(String row) {
    // True only for an exact row, not for part of one.
    return Arrays.asList(applet.display.txt).contains(row);
  }

  @After
  public void close() throws Exception {
    server.end(MClientSpecial.comm);
    // A page reload starts with a fresh applet class.
    MClientSpecial.comm = null;
  }

  @Test
  public void startsInItsOwnFrameWithTheLoginDialog() throws Exception {
    server = new TestHost.Server();
    // With no fullscreen parameter, the applet's default puts the panel into an SEFullScreen.
    applet = (MClientSpecial) TestHost.open("MClientSpecial", "host", "localhost", "port", server.port());
    TestHost.waitFor(() -> applet.login.isShowing());
    assertTrue(applet.mPanel.getParent() instanceof SEFullScreen);
    assertTrue(applet.display.isShowing() && applet.sb_ScrollBar.isShowing());
    assertTrue(applet.li_UserList.isShowing() && MClientSpecial.ch_ChannChoice.isShowing());
    assertTrue(MClientSpecial.tf_ChannelName.isShowing() && applet.tf_UserName.isShowing() && applet.tf_UserMsg.isShowing());
    assertEquals(MClientSpecial.data.lng_bt_dock, applet.bt_fullscreen.getLabel());
  }

  @Test
  public void logsInAndEntersChat() throws Exception {
    chat();
    assertTrue(MClientSpecial.comm.chat);

    // A reset connection ends the session without showing the last row again.
    server.send("hello\r\n");
    TestHost.waitFor(() -> shown("hello"));
    // A linger of zero makes close send a TCP reset instead of a normal close.
    server.client.setSoLinger(true, 0);
    server.client.close();
    MClientSpecial.comm.join(5000);
    assertFalse(MClientSpecial.comm.isAlive());
    // Only the one "hello" row remains; the reset added no row.
    assertEquals(1, applet.display.offset);
  }

  @Test
  public void loginErrorsReopenTheWindowOrResetTheChannel() throws Exception {
    // The channel parameter travels in the USER line.
    open("channel", 5);
    SELogin first = applet.login;
    logIn("al,ice");
    server.accept();
    assertEquals("USER al,ice unknown 5 0", server.read());

    // The trailing prompt makes the client send the next USER line.
    server.send("MELANGE> -ERR10 illegal name\r\nMELANGE> ");
    // A reopened window is a new SELogin object, so this waits until it differs from the first
    // one.
    TestHost.waitFor(() -> applet.login != first && applet.login.isShowing());
    assertTrue(TestHost.hasLabel(applet.login, MClientSpecial.data.lng_msg_wrongname));
    logIn("alice");
    // The retry goes over the same connection, with no new accept.
    assertEquals("USER alice unknown 5 0", server.read());

    server.send("MELANGE> -ERR11 no such channel\r\nMELANGE> ");
    // After a channel error the client sends the same user again with channel 0.
    assertEquals("USER alice unknown 0 0", server.read());
  }

  @Test
  public void showsConnectionErrors() throws Exception {
    open();
    // With the server socket closed, the connect fails and the errors become rows.
    server.socket.close();
    logIn("alice");
    // Both rows are wider than the display, so they are wrapped at spaces.
    TestHost.waitFor(() -> String.join("", applet.display.txt).contains("Failure"));
    // Spaces are dropped because the wrapped rows are split at spaces.
    String rows = String.join("", applet.display.txt).replace(" ", "");
    String connect = MClientSpecial.data.lng_err_connect + "127.0.0.1, port: " + server.port() + " !";
    assertTrue(rows.startsWith((connect + MClientSpecial.data.lng_err_failure).replace(" ", "")));

    // A display that has not been painted yet keeps the row unwrapped.
    SEDisplay unpainted = new SEDisplay(applet);
    unpainted.addText("- no connection");
    assertEquals("- no connection", unpainted.txt[0]);
  }

  @Test
  public void showsRowsColouredWrappedAndScrolledBack() throws Exception {
    chat();
    SEDisplay display = applet.display;
    // Four rows: system, error, private and a plain message, each with its own colour.
    server.send(">> system\r\n- error\r\n<private\r\nmessage\r\n");
    TestHost.waitFor(() -> display.offset == 4);
    // Each row is spacing pixels high, so row n covers y from n*h to (n+1)*h.
    int h = display.spacing;
    assertTrue(TestHost.shows(display, 0, 0, h, MClientSpecial.data.color_SysMsg));
    assertTrue(TestHost.shows(display, 0, h, 2 * h, Color.red));
    assertTrue(TestHost.shows(display, 0, 2 * h, 3 * h, MClientSpecial.data.color_PrivMsg));
    assertTrue(TestHost.shows(display, 0, 3 * h, 4 * h, Color.white));
    assertFalse(TestHost.shows(display, 0, 3 * h, 4 * h, Color.red));

    String wide = "some words to wrap ".repeat(30);
    server.send(wide + "\r\nend\r\n");
    TestHost.waitFor(() -> shown("end"));
    String joined = "";
    // Rows from 4 up to offset-2 hold the wrapped line, because the last row is "end"; each must
    // fit the display width.
    for (int i = 4; i < display.offset - 1; i++) {
      assertTrue(display.fm.stringWidth(display.txt[i]) <= display.getWidth());
      joined += display.txt[i];
    }
    assertTrue(display.offset > 6);
    assertEquals(wide.replace(" ", ""), joined.replace(" ", ""));

    // 120 more rows overflow the buffer: it reports isFull, keeps the newest row last and has
    // dropped "row 0".
    for (int i = 0; i < 120; i++) server.send("row " + i + "\r\n");
    TestHost.waitFor(() -> shown("row 119"));
    assertTrue(display.isFull);
    assertEquals("row 119", display.txt[display.offset - 1]);
    assertFalse(shown("row 0"));

    // setValue alone sends no event, so the scroll event is posted by hand for handleEvent to copy
    // into start.
    applet.sb_ScrollBar.setValue(0);
    TestHost.post(applet.sb_ScrollBar, Event.SCROLL_ABSOLUTE, 0);
    assertEquals(0, display.start);
  }

  @Test
  public void sendsWhatTheUserTypes() throws Exception {
    chat();
    type("hello all");
    assertEquals("hello all", server.read());
    assertEquals("", applet.tf_UserMsg.getText());
  }

  @Test
  public void followsServerCommands() throws Exception {
    chat();
    // +++M sets uid, name, group and channel; +++G gives the group colours as id, name and then
    // red, green, blue.
    server.send("+++M,7,carol,1,3,\r\n+++G,1,staff,255,200,0;2,red,255,0,0;\r\n");
    TestHost.waitFor(() -> MClientSpecial.data.grpcolors.size() == 2);
    assertEquals(7, MClientSpecial.data.uid);
    assertEquals("carol", applet.tf_UserName.getText());
    assertEquals(1, MClientSpecial.data.group);
    assertEquals(3, MClientSpecial.data.channel);
    assertEquals(new Color(255, 200, 0), MClientSpecial.data.grpcolors.get(1));
    assertEquals(Color.red, MClientSpecial.data.grpcolors.get(2));

    // +++Q closes the link, so read returns null, and the message field shows the reconnect text.
    server.send("+++Q,server going down\r\n");
    assertNull(server.read());
    assertEquals(MClientSpecial.data.lng_msg_reconn, applet.tf_UserMsg.getText());
  }

  @Test
  public void goesFullscreenDocksAndLogsOffOnClose() throws Exception {
    chat();
    TestHost.post(applet.bt_fullscreen, Event.ACTION_EVENT, MClientSpecial.data.lng_bt_fullscreen);
    Frame frame = (Frame) applet.mPanel.getParent();
    assertTrue(frame instanceof SEFullScreen);
    // The same button with the dock label brings the panel back and disposes the frame.
    TestHost.post(applet.bt_fullscreen, Event.ACTION_EVENT, MClientSpecial.data.lng_bt_dock);
    assertNotSame(frame, applet.mPanel.getParent());
    assertFalse(frame.isDisplayable());
    assertEquals(MClientSpecial.data.lng_bt_fullscreen, applet.bt_fullscreen.getLabel());

    TestHost.post(applet.bt_fullscreen, Event.ACTION_EVENT, MClientSpecial.data.lng_bt_fullscreen);
    frame = (Frame) applet.mPanel.getParent();
    // Closing the full-screen frame logs off, so the server sees the connection end.
    TestHost.post(frame, Event.WINDOW_DESTROY, null);
    assertNull(server.read());
    assertFalse(frame.isDisplayable());
  }

  @Test
  public void listsTheChannelsUsersAndPlaysTheSoundWhenTheListGrows() throws Exception {
    chat();
    assertNotNull(MClientSpecial.data.sound);
    // The stub replaces the loaded clip only after the clip is checked as loaded.
    MClientSpecial.data.sound = new AudioClip() {
      public void play() { plays++; }
      public void loop() {}
      public void stop() {}
    };
    server.send("+++M,3,alice,1,5,\r\nbefore the list\r\n");
    // A +++M that comes before any user list makes the client send /SYSREQ again.
    assertEquals("/SYSREQ", server.read());

    server.send("+++B,5,Staff,2,1,1;2,bob,1;3,alice,1;4,eve,0;\r\nafter the list\r\n");
    TestHost.waitFor(() -> shown("after the list"));
    // Typing after the list shows the connection still passes messages.
    type("typed");
    assertEquals("typed", server.read());
    assertArrayEquals(new String[] {"02, bob [owner] [g]", "03, alice [you]", "04, eve"}, applet.li_UserList.getItems());
    assertEquals("Staff", MClientSpecial.tf_ChannelName.getText());
    assertTrue(MClientSpecial.cb_isPrivate.getState());
    assertEquals(1, plays);

    // A second list with fewer users clears the private box and plays no sound, because the list
    // did not grow.
    server.send("+++B,5,Staff,3,1,0;3,alice,1;4,eve,0;\r\n");
    TestHost.waitFor(() -> applet.li_UserList.getItemCount() == 2);
    assertFalse(MClientSpecial.cb_isPrivate.getState());
    assertEquals(1, plays);
  }

  @Test
  public void listsPublicAndOwnGroupChannelsOnceTheUserListCame() throws Exception {
    chat();
    server.send("+++C,0,MAIN,0,0;\r\nno user list yet\r\n");
    TestHost.waitFor(() -> shown("no user list yet"));
    // A channel list that comes before the user list leaves the choice empty.
    assertEquals(0, MClientSpecial.ch_ChannChoice.getItemCount());
    listed();
    // Channel 7 is left out. The selection is the user's channel 5.
    assertArrayEquals(new String[] {"000 MAIN", "005 Staff [priv]", "009 System [sys]", "012 Big"},
        MClientSpecial.ch_ChannChoice.getItems());
    assertEquals("005 Staff [priv]", MClientSpecial.ch_ChannChoice.getSelectedItem());
  }

  @Test
  public void joinsTheSelectedChannel() throws Exception {
    chat();
    listed();
    MClientSpecial.ch_ChannChoice.select(2);
    // The post stands for the choice's own action after a selection.
    TestHost.post(MClientSpecial.ch_ChannChoice, Event.ACTION_EVENT, "009 System [sys]");
    assertEquals("/JOIN 9", server.read());
    type("typed");
    assertEquals("typed", server.read());

    MClientSpecial.ch_ChannChoice.select(0);
    TestHost.post(applet.bt_join, Event.ACTION_EVENT, MClientSpecial.data.lng_bt_join);
    assertEquals("/JOIN 0", server.read());
    // The server's user list for channel 0 updates the channel, its name field and the selection.
    server.send("+++B,0,MAIN,0,0,0;3,alice,1;\r\n");
    TestHost.waitFor(() -> MClientSpecial.data.channel == 0);
    assertEquals("MAIN", MClientSpecial.tf_ChannelName.getText());
    assertEquals("000 MAIN", MClientSpecial.ch_ChannChoice.getSelectedItem());
  }

  @Test
  public void drawsGroupRowsInTheirColourAndRules() throws Exception {
    chat();
    listed();
    // The "+,1," row is drawn in group 1's colour, and the ">>>" row as a rule in the system
    // colour.
    server.send("+++G,1,staff,255,200,0;\r\n+,1,bob: hello\r\n>>>----\r\n");
    TestHost.waitFor(() -> applet.display.offset == 2);
    SEDisplay display = applet.display;
    int h = display.spacing;
    assertTrue(TestHost.shows(display, 0, 0, h, new Color(255, 200, 0)));
    // Sampling five pixels from the right edge shows that the rule reaches across the display.
    assertTrue(TestHost.shows(display, display.getWidth() - 5, h, 2 * h, MClientSpecial.data.color_SysMsg));
  }
}

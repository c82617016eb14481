// Stand-in for the chat server that MClientStandard and MClientSpecial connect to, which these
// machines don't have. Run as `java stubs/ChatServer.java [port]` (default 6666). It speaks the
// line protocol as the applets' code reads it, from the tables below and the connected users.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
  // id, name, password (null: none), colour r,g,b (null: none)
  static final Object[][] GROUPS = {
    {0, "guests", null, null},
    {1, "staff", "secret", "255,200,0"},
  };
  // number, name, group (0 and -1: everyone's), type (0 plain, 1 private, 2 system)
  static final Object[][] CHANNELS = {
    {0, "MAIN", 0, 0},
    {1, "Lounge", 0, 0},
    {5, "Staff", 1, 1},
    {9, "System", -1, 2},
  };
  static final String PROMPT = "MELANGE> ";
  static final int NONE = Integer.MIN_VALUE;      // the channel of a user who is not in the chat

  static final List<User> users = new ArrayList<>();
  static final Map<Integer, Integer> owners = new HashMap<>();   // channel -> owner's uid
  static int lastUid;

  static class User {
    int uid, group, channel = NONE;
    String name, caps = "";
    OutputStream out;

    boolean can(int digit) {
      return caps.length() > digit && caps.charAt(digit) == '1';
    }

    void send(String row) {
      write(out, row + "\r\n");
    }
  }

  public static void main(String[] args) throws IOException {
    ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 6666);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      synchronized (users) {
        for (User u : users) u.send("+++Q,The chat server is shutting down.");
      }
    }));
    System.out.println("Chat server stand-in on port " + server.getLocalPort());
    while (true) {
      Socket socket = server.accept();
      new Thread(() -> serve(socket)).start();
    }
  }

  static void serve(Socket socket) {
    User user = null;
    try (socket) {
      OutputStream out = socket.getOutputStream();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
      write(out, PROMPT);
      for (String line; (line = in.readLine()) != null; ) {
        if (user == null) user = login(line, out);
        else command(user, line);
      }
    } catch (IOException e) {
      // the connection is gone
    }
    if (user != null) {
      synchronized (users) {
        users.remove(user);
        move(user, NONE, " has left the chat");
      }
    }
  }

  /** Answers a USER line: the new user after +OK, null after an error. */
  static User login(String line, OutputStream out) {
    String[] f = line.split(" ");
    String name = f.length < 5 ? "" : String.join(" ", Arrays.copyOfRange(f, 1, f.length - 3));
    int channel = 0, group = 0;
    try {
      channel = Integer.parseInt(f[f.length - 2]);
      group = Integer.parseInt(f[f.length - 1]);
    } catch (RuntimeException e) {
      name = "";
    }
    Object[] g = find(GROUPS, group), c = find(CHANNELS, channel);
    String error;
    synchronized (users) {
      if (!f[0].equals("USER") || name.isEmpty()) error = "-ERR2 Missing input";
      else if (name.matches(".*[ ,;].*") || byName(name) != null) error = "-ERR10 Illegal name or name in use";
      else if (g == null && c == null) error = "-ERR4 No such group and no such channel";
      else if (g == null) error = "-ERR13 No such group";
      else if (!openTo(c, group)) error = "-ERR11 No such channel";
      else if (g[2] != null && !g[2].equals(f[f.length - 3])) error = "-ERR12 Wrong password";
      else {
        User user = new User();
        user.uid = ++lastUid;
        user.name = name;
        user.group = group;
        user.out = out;
        write(out, PROMPT + "+OK\r\n");
        users.add(user);
        move(user, channel, "");
        return user;
      }
    }
    write(out, PROMPT + error + "\r\n" + PROMPT);
    return null;
  }

  static void command(User user, String line) {
    synchronized (users) {
      if (line.startsWith("/SYSCAP ")) {
        user.caps = line.substring(8).trim();
      } else if (line.equals("/SYSREQ")) {
        if (user.can(1)) {
          user.send(userList(user.channel));
          String list = "+++C,";
          for (Object[] c : CHANNELS) list += c[0] + "," + c[1] + "," + c[2] + "," + c[3] + ";";
          user.send(list);
        }
        if (user.can(3)) {
          String list = "+++G,";
          for (Object[] g : GROUPS) if (g[3] != null) list += g[0] + "," + g[1] + "," + g[3] + ";";
          user.send(list);
        }
        if (user.can(4)) user.send(mine(user));
      } else if (line.startsWith("/MSG ")) {
        String[] to = line.substring(5).split(" ", 2);
        User target = byName(to[0]);
        String row = "<" + user.name + " -> " + to[0] + "> " + (to.length > 1 ? to[1] : "");
        if (target == null) {
          user.send("- No such user: " + to[0]);
        } else {
          target.send(row);
          if (target != user) user.send(row);
        }
      } else if (line.startsWith("/JOIN ")) {
        Object[] c = null;
        try {
          c = find(CHANNELS, Integer.parseInt(line.substring(6).trim()));
        } catch (NumberFormatException e) {
          // no such channel
        }
        if (!openTo(c, user.group)) {
          user.send("- You can't join channel " + line.substring(6));
        } else {
          move(user, (Integer) c[0], " has gone to channel " + c[1]);
          user.send(mine(user));
        }
      } else if (line.startsWith("/")) {
        user.send("- Unknown command: " + line);
      } else {
        Object[] g = find(GROUPS, user.group);
        for (User u : users) {
          if (u.channel != user.channel) continue;
          u.send((u.can(2) && g[3] != null ? "+," + user.group + "," : "") + user.name + ": " + line);
        }
      }
    }
  }

  /** Moves the user from its channel to another (NONE: out of the chat), telling both. */
  static void move(User user, int to, String gone) {
    int from = user.channel;
    owners.remove(from, user.uid);
    user.channel = to;
    toChannel(from, user, ">> " + user.name + gone);
    if (to != NONE) {
      // The first user to enter an empty channel owns it while there.
      if (users.stream().noneMatch(u -> u != user && u.channel == to)) owners.put(to, user.uid);
      toChannel(to, user, ">> " + user.name + " has entered the channel");
    }
    for (User u : users) {
      if ((u.channel == from || u.channel == to) && u.can(1) && u.channel != NONE) u.send(userList(u.channel));
    }
  }

  /** Sends a row to everyone in the channel but the user it tells of. */
  static void toChannel(int channel, User except, String row) {
    for (User u : users) if (u.channel == channel && u != except) u.send(row);
  }

  static String userList(int channel) {
    Object[] c = find(CHANNELS, channel);
    String list = "+++B," + channel + "," + c[1] + "," + owners.getOrDefault(channel, 0) + "," + c[2] + ","
        + ((Integer) c[3] == 1 ? 1 : 0) + ";";
    for (User u : users) if (u.channel == channel) list += u.uid + "," + u.name + "," + u.group + ";";
    return list;
  }

  static String mine(User user) {
    return "+++M," + user.uid + "," + user.name + "," + user.group + "," + user.channel + ",";
  }

  static boolean openTo(Object[] channel, int group) {
    if (channel == null) return false;
    int owner = (Integer) channel[2];
    return owner == 0 || owner == -1 || owner == group;
  }

  static Object[] find(Object[][] table, int id) {
    for (Object[] row : table) if ((Integer) row[0] == id) return row;
    return null;
  }

  static User byName(String name) {
    for (User u : users) if (u.name.equals(name)) return u;
    return null;
  }

  static void write(OutputStream out, String text) {
    try {
      synchronized (out) {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
      }
    } catch (IOException e) {
      // the reader thread notices the closed connection
    }
  }
}

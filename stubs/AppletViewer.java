// Stand-in for the browser that hosts an applet: no registry serves an applet host that runs on
// this JDK. Run as `java stubs/AppletViewer.java PAGE.html`. It reads the page's first <applet>
// tag and its <param> tags, loads the class from the codebase and shows the applet in a Frame of
// the tag's size. There is no browser to show a status line or a document, so showStatus and
// showDocument print their argument on standard output.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
  static final Pattern APPLET = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>");
  static final Pattern PARAM = Pattern.compile("(?is)<param\\b([^>]*)>");
  static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  final URL page, codeBase;
  final Map<String, String> params = new HashMap<>();
  boolean active;

  AppletViewer(URL page, URL codeBase) {
    this.page = page;
    this.codeBase = codeBase;
  }

  public static void main(String[] args) throws Exception {
    open(new File(args[0]));
  }

  /** Loads the page's applet, shows it, and calls init() and start() as a browser does. */
  static Applet open(File file) throws Exception {
    Matcher tag = APPLET.matcher(Files.readString(file.toPath()));
    if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + file);
    Map<String, String> attributes = attributes(tag.group(1));
    URL page = file.toURI().toURL();
    String base = attributes.getOrDefault("codebase", ".");
    AppletViewer viewer = new AppletViewer(page, new URL(page, base.endsWith("/") ? base : base + "/"));
    Matcher param = PARAM.matcher(tag.group(2));
    while (param.find()) {
      Map<String, String> p = attributes(param.group(1));
      viewer.params.put(p.get("name").toLowerCase(), p.get("value"));
    }

    String code = attributes.get("code").replaceAll("\\.class$", "");
    ClassLoader loader = new URLClassLoader(new URL[] {viewer.codeBase});
    Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
    applet.setStub(viewer);
    Frame frame = new Frame(code);
    frame.add("Center", applet);
    applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
        Integer.parseInt(attributes.get("height"))));
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.init();
    applet.validate();
    viewer.active = true;
    applet.start();
    return applet;
  }

  static Map<String, String> attributes(String text) {
    Map<String, String> map = new HashMap<>();
    Matcher m = ATTRIBUTE.matcher(text);
    while (m.find()) {
      String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      map.put(m.group(1).toLowerCase(), value);
    }
    return map;
  }

  // AppletStub
  public boolean isActive() { return active; }
  public URL getDocumentBase() { return page; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  // AppletContext
  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) { System.out.println(url); }
  public void showDocument(URL url, String target) { System.out.println(url); }
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}

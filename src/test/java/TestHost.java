import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * What the tests share: an applet started from a page through the host stand-in, events delivered
 * as AWT delivers them, and the test's end of the chat server's line protocol.
 */
class TestHost {

	/** Writes a page for the applet with these parameter names and values and opens it. */
	static Applet open(String code, Object... params) throws Exception {
		String page = "<applet code=\"" + code + ".class\" codebase=\"classes\" width=\"640\" height=\"420\">\n";
		for (int i = 0; i < params.length; i += 2)
			page += "<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n";
		File file = File.createTempFile(code, ".html", new File("target"));
		file.deleteOnExit();
		Files.writeString(file.toPath(), page + "</applet>\n");
		return AppletViewer.open(file);
	}

	static void post(Component target, int id, Object arg) throws Exception {
		EventQueue.invokeAndWait(() -> target.postEvent(new Event(target, id, arg)));
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static boolean hasLabel(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof Label && ((Label) c).getText().equals(text)) return true;
			if (c instanceof Container && hasLabel((Container) c, text)) return true;
		}
		return false;
	}

	/** Paints the canvas and tells whether the colour shows right of left, between top and bottom. */
	static boolean shows(Canvas canvas, int left, int top, int bottom, Color colour) throws Exception {
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		for (int y = top; y < bottom; y++)
			for (int x = left; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == colour.getRGB()) return true;
		return false;
	}

	/** The chat server's side of one connection. */
	static class Server {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client;
		BufferedReader in;
		OutputStream out;

		Server() throws IOException {
			socket.setSoTimeout(10000);
		}

		int port() {
			return socket.getLocalPort();
		}

		/** Takes the applet's connection and sends the prompt. */
		void accept() throws IOException {
			client = socket.accept();
			client.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			out = client.getOutputStream();
			send("MELANGE> ");
		}

		String read() throws IOException {
			return in.readLine();
		}

		void send(String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}

		/** Ends the session so that the applet's reader thread stops itself, and closes. */
		void end(Thread comm) throws Exception {
			try {
				if (client != null) send("MELANGE> +OK\r\n+++Q,bye\r\n");
			} catch (IOException e) {
				// the applet has closed the connection already
			}
			if (comm != null) comm.join(5000);
			socket.close();
			if (client != null) client.close();
			for (Frame frame : Frame.getFrames()) frame.dispose();
		}
	}
}

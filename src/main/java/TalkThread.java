import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The link to the relay server: one message per text line. Each line read
 * goes to the parent's handleMessage. A Runnable rather than a Thread,
 * because its own stop() cannot override Thread's final one.
 */
public class TalkThread implements Runnable
{
  private ViewParent parent;
  private Socket sock;
  private BufferedReader in;
  private PrintWriter out;

  /**
   * Opens the socket at once, so a missing server throws here.
   */
  public TalkThread(ViewParent parent, String host, int port) throws IOException {
    this.parent = parent;
    sock = new Socket(host, port);
    in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "8859_1"));
    out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), "8859_1"));
  }

  public void start() {
    new Thread(this).start();
  }

  /**
   * The applet and its quiz windows share this link; synchronized keeps their lines whole.
   */
  public synchronized void send(String mes) {
    out.print(mes + "\n");
    out.flush();
  }

  public void stop() {
    try {
      // The blocked readLine in run then throws, so the reading thread ends.
      sock.close();
    } catch (IOException e) {}
  }

  public void run() {
    try {
      String line;
      while ((line = in.readLine()) != null)
        parent.handleMessage(line);
    } catch (IOException e) {}
    // Shown both at end of stream and after a read error.
    parent.showStatus("Link to server closed");
  }
}

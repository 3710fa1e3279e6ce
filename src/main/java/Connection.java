import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * One client of the relay server, read on its own thread. Every line goes to
 * the server, which answers or relays it.
 */
public class Connection extends Thread
{
  Socket sock;
  ViewServer server;
  BufferedReader in;
  PrintWriter out;
  String hello = "";
  String group = null;      // no group until GroupName

  public Connection(Socket sock, ViewServer server) throws IOException {
    this.sock = sock;
    this.server = server;
    in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "8859_1"));
    out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), "8859_1"));
  }

  public void run() {
    try {
      String line;
      while ((line = in.readLine()) != null)
        server.handle(this, line);
    } catch (IOException e) {}
    // Reached after end of stream or a read error, so the server drops the client either way.
    server.removeClient(this);
  }

  /**
   * Several threads can send to one client; this keeps their lines from mixing.
   */
  synchronized void send(String mes) {
    out.print(mes + "\n");
    out.flush();
  }

  void close() {
    try {
      // A blocked readLine in run then throws, which ends the thread and removes the client.
      sock.close();
    } catch (IOException e) {}
  }
}

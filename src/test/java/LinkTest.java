/*
 * Sends raw HTTP requests to ViewHttpd on port 80 and checks the status lines for a served file, a
 * missing file, a parent path and a POST, and that a client that closes its output without asking
 * is released. It then connects four raw peers to port 1631 and checks the group lists they
 * receive. Messages sent within a group must reach that group's other members, while a member of
 * another group must hear nothing.
 */
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * ViewHttpd's answers, and its relay on 1631 keeping groups apart.
 */
public class LinkTest {

  static String ask(String request) throws Exception {
    Lessons.httpd();
    Socket s = new Socket("localhost", 80);
    // The request ends with a blank line, and both directions use ISO-8859-1.
    s.getOutputStream().write((request + "\r\n\r\n").getBytes("8859_1"));
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "8859_1"));
    StringBuffer sb = new StringBuffer();
    String line;
    while ((line = in.readLine()) != null) sb.append(line).append('\n');
    s.close();
    return sb.toString();
  }

  @Test
  public void httpdAnswers() throws Exception {
    FileWriter w = new FileWriter("served.txt");
    w.write("served text\n");
    w.close();
    String ok = ask("GET /served.txt HTTP/1.0");
    assertTrue(ok, ok.startsWith("HTTP/1.0 200") && ok.endsWith("served text\n"));
    assertTrue(ask("GET /missing.txt HTTP/1.0").startsWith("HTTP/1.0 404"));
    assertTrue(ask("GET /../served.txt HTTP/1.0").startsWith("HTTP/1.0 403"));
    assertTrue(ask("POST /served.txt HTTP/1.0").startsWith("HTTP/1.0 400"));

    // a client that leaves before asking is let go
    Socket s = new Socket("localhost", 80);
    // Half-closes the connection: readAllBytes then returns when the server closes its side, or
    // throws SocketTimeoutException after 3 s and fails the test.
    s.shutdownOutput();
    s.setSoTimeout(3000);
    s.getInputStream().readAllBytes();
    s.close();
  }

  static class Peer {
    Socket s;
    BufferedReader in;
    PrintWriter out;
    Peer() throws Exception {
      s = new Socket("localhost", 1631);
      // A 3 s read timeout makes a missing line fail the test instead of hanging it.
      s.setSoTimeout(3000);
      in = new BufferedReader(new InputStreamReader(s.getInputStream(), "8859_1"));
      out = new PrintWriter(s.getOutputStream(), true);
    }
    /**
     * Uses print with a literal newline so the line ending is LF on every platform.
     */
    void say(String mes) { out.print(mes + "\n"); out.flush(); }
    // the next line that is not a group list
    String next() throws Exception {
      String line;
      while ((line = in.readLine()).startsWith("CurrentGroups:")) ;
      return line;
    }
    // reads group lists until this one comes
    void groups(String expected) throws Exception {
      while (!in.readLine().equals(expected)) ;
    }
  }

  @Test
  public void relayKeepsGroupsApart() throws Exception {
    Lessons.httpd();
    Peer a = new Peer(), b = new Peer(), c = new Peer();
    a.say("GroupName:alpha");
    // Each group list names every group with its member count in parentheses.
    a.groups("CurrentGroups:GROUPS,alpha (1)");
    b.say("GroupName:alpha");
    b.say("Hello:false [b]");
    b.groups("CurrentGroups:GROUPS,alpha (2)");
    c.say("GroupName:beta");
    c.groups("CurrentGroups:GROUPS,alpha (2),beta (1)");
    Peer d = new Peer();
    // d joins no group; the shorter timeout bounds the wait for the group list it should still
    // receive after Hello.
    d.s.setSoTimeout(500);
    d.say("Hello:false [d]");
    assertEquals("CurrentGroups:GROUPS,alpha (2),beta (1)", d.in.readLine());

    a.say("Load:2,f");
    // c is alone in beta, so its Blank reaches no other peer.
    c.say("Blank:t");
    assertEquals("Load:2,f", b.next());
    b.say("Line:1,2,3,4");
    assertEquals("Line:1,2,3,4", a.next());
    c.s.setSoTimeout(500);
    // c must hear nothing from alpha within 500 ms, so only the timeout counts as a pass.
    try {
      fail("beta heard " + c.next());
    } catch (java.net.SocketTimeoutException expected) {}

    // the last of beta leaves: the set of groups changes and everyone hears it
    c.say("RemoveMe:");
    // After c leaves, beta no longer appears in the list.
    a.groups("CurrentGroups:GROUPS,alpha (2)");
    a.s.close();
    b.s.close();
    d.s.close();
  }
}

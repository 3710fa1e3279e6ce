import java.util.Vector;

/**
 * The relay: keeps the connections and their groups, answers Hello with the
 * current groups and passes every other line on to the rest of the sender's
 * group.
 */
public class ViewServer
{
  int port;
  Vector clients = new Vector();

  public ViewServer(int port) {
    this.port = port;
  }

  /**
   * Every method that reads or changes clients holds this lock, including handle, which the
   * connections call.
   */
  public synchronized void addClient(Connection c) {
    clients.addElement(c);
    c.start();
  }

  synchronized void removeClient(Connection c) {
    Vector before = groupNames();
    // If the connection is already gone, it is neither closed nor announced twice.
    if (!clients.removeElement(c)) return;
    c.close();
    groupsChanged(before);
  }

  public synchronized void listEm() {
    System.out.println("Server on port " + port + ": " + clients.size() + " connection(s)");
    for (int i=0; i<clients.size(); i++) {
      Connection c = (Connection) clients.elementAt(i);
      System.out.println("  " + c.hello + "  group=" + c.group);
    }
  }

  synchronized void handle(Connection from, String line) {
    if (line.startsWith("Hello:")) {
      from.hello = line.substring(6);
      // Only the sender gets the answer.
      from.send("CurrentGroups:" + groupList());
    } else if (line.startsWith("GroupName:")) {
      Vector before = groupNames();
      // A connection is in at most one group. A new GroupName replaces the old one.
      from.group = line.substring(10);
      groupsChanged(before);
    } else if (line.startsWith("RemoveMe:")) {
      removeClient(from);
    } else if (from.group != null) {
      for (int i=0; i<clients.size(); i++) {
        Connection c = (Connection) clients.elementAt(i);
        if (c != from && from.group.equals(c.group)) c.send(line);
      }
    }
  }

  /**
   * "GROUPS,alpha (2),beta (1)": the groups in order of first member, with
   * their member counts.
   */
  String groupList() {
    Vector names = groupNames();
    StringBuffer sb = new StringBuffer("GROUPS");
    for (int i=0; i<names.size(); i++) {
      int count = 0;
      for (int j=0; j<clients.size(); j++)
        if (names.elementAt(i).equals(((Connection) clients.elementAt(j)).group)) count++;
      sb.append("," + names.elementAt(i) + " (" + count + ")");
    }
    return sb.toString();
  }

  private Vector groupNames() {
    Vector names = new Vector();
    for (int i=0; i<clients.size(); i++) {
      String g = ((Connection) clients.elementAt(i)).group;
      if (g != null && !names.contains(g)) names.addElement(g);
    }
    return names;
  }

  // every connection hears of it when a group starts or ends
  private void groupsChanged(Vector before) {
    Vector now = groupNames();
    // Only a change in the set of names is announced. Joining a group that exists, or a count
    // change, sends nothing.
    if (before.size() == now.size() && before.containsAll(now)) return;
    String mes = "CurrentGroups:" + groupList();
    // Connections without a group hear it too, so they can pick one.
    for (int i=0; i<clients.size(); i++)
      ((Connection) clients.elementAt(i)).send(mes);
  }
}

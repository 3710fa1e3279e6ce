/*
 * Serves files over HTTP on the port given as the first argument, defaulting to 8080, with one
 * ViewHttpdConn thread per accepted connection. With fewer than two arguments it also starts a
 * ViewLocalServer on port 1631.
 */
import java.io.IOException;
import java.net.ServerSocket;

// bare minimum of html server

public class ViewHttpd 
{
	public static void main(String[] args) throws IOException {
                String portNumber = "8080";
                if (args!=null && args.length>0)
                   portNumber = args[0];
		ServerSocket l = new ServerSocket(Integer.parseInt(portNumber));

		System.out.println("ViewHttpd Server listening on port " + portNumber);
                if (args!=null && args.length<2) {
                   ViewLocalServer vls = new ViewLocalServer(1631);
                   new Thread(vls).start();
                }

		while (true) {	// wait for connection requests from clients
			new ViewHttpdConn(l.accept()).start();
		}
	}
}

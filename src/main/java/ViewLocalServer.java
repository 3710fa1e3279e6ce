/*
 * Accepts connections on a port, 44444 unless one is given, and wraps each in a Connection. Every
 * Connection is registered with one ViewServer built for the same port, and listEm is called after
 * each addition.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ViewLocalServer implements Runnable
{

int port = 44444;
ViewServer vs;

public ViewLocalServer() {
   this(44444);
}

public ViewLocalServer(int port)
{
   this.port = port;
}
    String portText = null;
    ServerSocket listenSocket = null;
            
	public void run() {
		try {
	        listenSocket = new ServerSocket(port); 
		} catch (IOException e) {
			  System.out.println("Server failed creating socket");
		}

           vs = new ViewServer(port);
	   try {
	   // Loops until accept or registration throws, then logs and ends.
	   while (true) {
	                Socket sock = listenSocket.accept(); 
       	        Connection theClient = new Connection(sock, vs); 
			 vs.addClient(theClient);
			 vs.listEm();
                  }
		} catch (Exception e1) {
                    System.out.println("Exception while listening:"+e1); 
                }
                
	} 

}

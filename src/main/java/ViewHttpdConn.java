/*
 * Answers one HTTP request on a socket, then closes it. Only the first request line is read, and
 * only GET with a path is accepted. The path is mapped to a relative file name, which is streamed
 * back or answered with 403, 404 or 400.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

class ViewHttpdConn extends Thread 
{

	Socket client;

	String hostname = "?";

	ViewHttpdConn(Socket client) throws SocketException {
		this.client = client;
		hostname = client.getInetAddress().getHostName();
		// Runs one step below normal priority.
		setPriority(Thread.NORM_PRIORITY - 1);
	}
	
	public void run() 
	{
		char[] crlf = { '\r', '\n' };
		String newline = String.valueOf(crlf);

		try {
			// initialize the streams.
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "8859_1"));
			OutputStream dataout = client.getOutputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(dataout, "8859_1"), true);

			// Get first line of request
			String request = in.readLine();
			System.out.println("ViewHttpd (" + hostname + "): " + request);

                        String filename;
			// A null line, from a client that closed without sending, is treated as empty and
			// answered 400.
			StringTokenizer st = new StringTokenizer(request == null ? "" : request);
			if ((st.countTokens() >= 2) && st.nextToken().equals("GET")) {
				// The leading slash is stripped and directory paths gain index.html, so "GET
				// /docs/" maps to docs/index.html and "/" maps to index.html.
				if ((filename = st.nextToken()).startsWith("/") )
					filename = filename.substring(1);
				if (filename.endsWith("/") || filename.equals(""))
					filename += "index.html";
                          // Absolute names and any name containing ".." are answered 403 rather
                          // than opened.
                          if (new File(filename).isAbsolute() || (filename.indexOf("..") != -1)) {
                                   out.print("HTTP/1.0 403 Forbidden "+newline+
					"Content-type: text/html"+newline+newline+
					"<html><body>You are forbidden!!</body></html>");
                                   out.flush();
                           } else {

				try {       
					FileInputStream fis = new FileInputStream(filename);
					byte[] data = new byte[512];
					int count;
					// The header has no Content-type. The writer is flushed before the raw
					// 512-byte copies so the header arrives before the file data.
					out.print("HTTP/1.0 200 OK "+newline+newline);
					out.flush();
					try {
						while ((count = fis.read(data, 0, data.length)) >= 0)
							dataout.write(data, 0, count);
						dataout.flush();
					} finally {
						fis.close();
					}

				} catch (FileNotFoundException e) {
					out.print("HTTP/1.0 404 Object Not Found "+newline+
					"Content-type: text/html"+newline+newline+
					"<html><body>File not found!</body></html>");
					out.flush();
                                  }
				}

			} else {
				out.println("HTTP/1.0 400 Bad Request "+newline +
					"Content-type: text/html"+newline+newline+
					"<html><body>Bad Request of some kind!</body></html>");
				out.flush();
			}
			client.close();

			out.close();
			dataout.close();
			in.close();

		} catch (IOException e2) { System.out.println("I/O error " + e2); }
		finally {
			// Closing again in finally makes sure the socket is released when an I/O error skips
			// the earlier close.
			try { client.close(); } catch (IOException e3) { }
		}

	}
}

// Stand-in for the publisher's download server (apps.example, downloads.example): serves the
// other-apps list and the app icons. Plain HTTP on 127.0.0.1; it answers with the file of its
// folder named like the request's last path segment, or 404. The app's fixed URLs reach it as
// a proxy: whoever starts it sets http.proxyHost=127.0.0.1 and http.proxyPort=port().
package downloadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer
{
	private final HttpServer server;

	private DownloadServer(final File folder) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile())
			{
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public static DownloadServer start(File folder) throws IOException
	{
		return new DownloadServer(folder);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}
}

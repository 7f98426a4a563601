/*
 * Stand-in for the Twitter API (api.twitter.com) that twitter4j talks to: the OAuth 1.0a request token,
 * authorization page, access token and statuses/update_with_media.json. A small HTTP server on
 * 127.0.0.1 that signs nothing and checks nothing; it records every posted status with its text and
 * image size. twitter4j is pointed at it through its twitter4j.* system properties.
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer
{
	/** One posted status: its text and the size in bytes of its image. */
	public record Posted(String text, int imageSize)
	{
	}

	private final HttpServer server;
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final List<Posted> statuses = new CopyOnWriteArrayList<Posted>();
	private int tokens;

	private TwitterApiServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/request_token", exchange -> {
			String token = "request" + (++tokens);
			callbacks.put(token, form(exchange).get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + token + "&oauth_callback_confirmed=true");
		});
		server.createContext("/oauth/authorize", exchange -> {
			String token = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
			exchange.getResponseHeaders().add("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=verifier" + token);
			reply(exchange, 302, "");
		});
		server.createContext("/oauth/access_token", exchange ->
			reply(exchange, 200, "oauth_token=1-access" + (++tokens) + "&oauth_token_secret=accesssecret&user_id=1&screen_name=player"));
		server.createContext("/1.1/statuses/update_with_media.json", this::updateWithMedia);
		server.start();
	}

	/** Starts the server on 127.0.0.1:port. */
	public static TwitterApiServer start(int port) throws IOException
	{
		return new TwitterApiServer(port);
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The statuses posted so far, oldest first. */
	public List<Posted> statuses()
	{
		return statuses;
	}

	private void updateWithMedia(HttpExchange exchange) throws IOException
	{
		// Bytes as ISO-8859-1 chars keep the image's length; the text part is decoded back as UTF-8.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
		String text = null;
		int imageSize = 0;
		for (String part : body.split(Pattern.quote("--" + boundary)))
		{
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			int start = part.indexOf("\r\n\r\n");
			if (!name.find() || start < 0)
				continue;
			String content = part.substring(start + 4, part.length() - 2);
			if (name.group(1).equals("status"))
				text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			else if (name.group(1).equals("media[]"))
				imageSize = content.length();
		}
		statuses.add(new Posted(text, imageSize));
		String json = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		reply(exchange, 200, "{\"created_at\":\"Mon Jan 06 12:00:00 +0000 2014\",\"id\":" + statuses.size() + ",\"id_str\":\""
				+ statuses.size() + "\",\"text\":\"" + json + "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"screen_name\":\"player\"}}");
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}

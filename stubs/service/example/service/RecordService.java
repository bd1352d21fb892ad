/*
 * Replacement for the record service at https://service.example/ropeskipper/service.aspx, which
 * can't be had here; for the tests and the start only. It binds 127.0.0.1:443, and the hosts
 * setting (-Djdk.net.hosts.file) points service.example at it. Its key is the one in the trust store
 * that the build makes for service.example (-Djavax.net.ssl.trustStore). For action=createrecord
 * with a numeric calories, jumps and duration, a date in yyyy-MM-dd HH:mm:ss and a userid, it stores
 * the record and answers OK; anything else gets an answer that starts with ERROR.
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecordService
{
	private final HttpsServer server;
	private final List<Map<String, String>> records = new ArrayList<>();

	public RecordService() throws IOException, GeneralSecurityException
	{
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/ropeskipper/service.aspx", this::handle);
		server.start();
	}

	/** The records stored so far, each the form's fields. */
	public synchronized List<Map<String, String>> records()
	{
		return new ArrayList<>(records);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String error = check(form);
		if (error == null)
			synchronized (this)
			{
				records.add(form);
			}
		byte[] answer = (error == null ? "OK" : "ERROR " + error).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	/** What is wrong with the form, or null when it makes a record. */
	static String check(Map<String, String> form)
	{
		if (!"createrecord".equals(form.get("action")))
			return "unknown action";
		try
		{
			Double.parseDouble(form.getOrDefault("calories", ""));
			Long.parseLong(form.getOrDefault("jumps", ""));
			Long.parseLong(form.getOrDefault("duration", ""));
		}
		catch (NumberFormatException e)
		{
			return "calories, jumps and duration must be numbers";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try
		{
			format.parse(form.getOrDefault("date", ""));
		}
		catch (ParseException e)
		{
			return "date must be yyyy-MM-dd HH:mm:ss";
		}
		String userId = form.get("userid");
		return userId == null || userId.isEmpty() ? "userid is missing" : null;
	}
}

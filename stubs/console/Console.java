// Stand-in for the Sydania console (the maker's server, not to be had here): serves the two calls
// this library makes, for one configured user, over HTTPS with a PKCS12 keystore or else plain HTTP.
package console;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Console {

	// args: PORT USERNAME PASSWORD VERSION [KEYSTORE STOREPASS]
	public static void main(String[] args) throws Exception {
		String username = args[1];
		String password = args[2];
		byte[] version = ("\"" + args[3] + "\"").getBytes(StandardCharsets.UTF_8);
		String basic = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		InetSocketAddress bind = new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0]));
		HttpServer server;
		if (args.length > 5) {
			char[] storepass = args[5].toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(args[4])) {
				keyStore.load(in, storepass);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, storepass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(bind, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		} else {
			server = HttpServer.create(bind, 0);
		}
		JsonObject user = new JsonObject();
		user.addProperty("username", username);
		user.addProperty("password", password);
		server.createContext("/api/v1/authenticate", exchange ->
			answer(exchange, user.equals(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) ? new byte[0] : null));
		server.createContext("/api/v1/version", exchange ->
			answer(exchange, basic.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? version : null));
		server.start();
		System.out.println("Console stand-in listening on 127.0.0.1:" + args[0]);
	}

	// 200 with the body, or 401 when there is none
	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 401 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}

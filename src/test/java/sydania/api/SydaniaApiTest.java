/*
 * Runs SydaniaApi against a console server that Console.main starts once for the whole class, and
 * against an in-process HTTP proxy. Each test builds a fresh client through api(), whose logger
 * appends joined messages to the static logged list that all tests share. Right credentials must
 * give an empty testConnection result and the configured version. Wrong credentials give
 * "Unauthorized", or an HttpResponseException with status 401. The proxy test checks that a
 * request reaches the proxy with an absolute URI and Basic proxy credentials.
 */
package sydania.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import console.Console;

import hudson.ProxyConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SydaniaApiTest {

	@ClassRule
	public static final TemporaryFolder folder = new TemporaryFolder();

	private static final List<String> logged = new ArrayList<>();
	private static String address;

	// the console stand-in over HTTPS, with a self-signed certificate whose name is not the host's, and a password with a non-ASCII letter
	@BeforeClass
	public static void startConsole() throws Exception {
		// The TemporaryFolder class rule removes the keystore after all tests have run.
		String keystore = new File(folder.getRoot(), "console.p12").getPath();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "console", "-keyalg", "RSA", "-dname", "CN=console", "-storetype", "PKCS12",
				"-keystore", keystore, "-storepass", "changeit").inheritIO().start();
		// A non-zero exit means no keystore, and the console could not load it.
		assertEquals(0, keytool.waitFor());
		int port;
		// A free port is found by binding port 0 and closing the socket before the console binds
		// the port. Another process could take the port in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The version argument is what readsVersion expects back. Console.main returns once its
		// server has started.
		Console.main(new String[] {String.valueOf(port), "admin", "s\u00e9cret", "22.12.0", keystore, "changeit"});
		address = "https://localhost:" + port;
	}

	private static SydaniaApi api(String address, String password, ProxyConfiguration proxyConfig) {
		return new SydaniaApi(messages -> logged.add(String.join(" ", messages)), address, "admin", password, proxyConfig);
	}

	@Test
	public void testsConnection() throws Exception {
		assertEquals("", api(address, "s\u00e9cret", null).testConnection());
		// logged is never cleared, so this only shows that some call logged the message.
		assertTrue(logged.contains("Test successful"));
		assertEquals("Unauthorized", api(address, "wrong", null).testConnection());
	}

	@Test
	public void readsVersion() throws Exception {
		assertEquals("22.12.0", api(address, "s\u00e9cret", null).getVersion());
		HttpResponseException refused = assertThrows(HttpResponseException.class, () -> api(address, "wrong", null).getVersion());
		assertEquals(401, refused.getStatusCode());
	}

	@Test
	public void goesThroughProxyWithItsCredentials() throws Exception {
		String credentials = "Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes(StandardCharsets.UTF_8));
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			if (credentials.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))
					&& "http://console/api/v1/version".equals(exchange.getRequestURI().toString())) {
				byte[] body = "\"via proxy\"".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
			}
			exchange.close();
		});
		proxy.start();
		try {
			ProxyConfiguration proxyConfig = new ProxyConfiguration("localhost", proxy.getAddress().getPort(), "proxyuser", "proxypass");
			// The host console need not resolve, because only the proxy sees it. The password is
			// never checked here.
			assertEquals("via proxy", api("http://console", "secret", proxyConfig).getVersion());
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void formatsConsoleLinks() {
		assertEquals("https://c/#!/monitor/vulnerabilities/jenkins-jobs", String.format(SydaniaApi.JenkinsJobsUrl, "https://c"));
		assertEquals("https://c/#!/manage/system/downloads", String.format(SydaniaApi.DownloadsUrl, "https://c"));
	}
}

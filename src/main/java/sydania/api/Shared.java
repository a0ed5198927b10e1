/*
 * Static helpers for the console client: building the HTTP client, adding Basic authentication,
 * and ranking severity names. SydaniaApi calls createHttpsClient and setAuthorizationHeaders once
 * for each request. The severity methods share one map, built when the class loads, that turns the
 * many severity names into levels 0 to 3 so they can be compared as integers.
 */
package sydania.api;

import hudson.ProxyConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContextBuilder;

public class Shared {


	/**
	 * Uses setHeader, so an Authorization header already on the request is replaced rather than
	 * duplicated.
	 */
	static void setAuthorizationHeaders(HttpRequestBase httpRequest,
			String username, String password) {
		httpRequest.setHeader(new BasicHeader(HttpHeaders.AUTHORIZATION, "Basic " + basicAuth(username, password)));
	}

	static CloseableHttpClient createHttpsClient(ProxyConfiguration proxyConfig) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

		// trust self-signed certificates and skip host name verification

		SSLContextBuilder builder = new SSLContextBuilder();
		builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
				builder.build(), NoopHostnameVerifier.INSTANCE);
		
		HttpClientBuilder clientbuilder = HttpClients.custom();
		
		// A proxy is set only when its host name is non-empty and its port is non-zero.
		// Credentials are added only when both user name and password are non-empty, and they are
		// scoped to that proxy host and port.
		if (proxyConfig != null) {
			if (proxyConfig.name != null && !proxyConfig.name.isEmpty() && proxyConfig.port != 0) {
				clientbuilder.setProxy(new HttpHost(proxyConfig.name, proxyConfig.port));
				if (proxyConfig.getUserName() != null && !proxyConfig.getUserName().isEmpty() &&
					proxyConfig.getPassword() != null && !proxyConfig.getPassword().isEmpty()) {
						CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
						credentialsProvider.setCredentials(
								new AuthScope(proxyConfig.name, proxyConfig.port), 
								new UsernamePasswordCredentials(proxyConfig.getUserName(), proxyConfig.getPassword()));
						clientbuilder.setDefaultCredentialsProvider(credentialsProvider);
					}
			}
		}

		return clientbuilder
				.setSSLSocketFactory(sslsf).build();
	}

	/**
	 * Keys are lowercase, and synonyms share a level: moderate and medium both map to 2.
	 */
	private static final Map<String, Integer> severityMap;
	static {
		severityMap = new HashMap<String, Integer>();
		severityMap.put("unimportant", 0);
        severityMap.put("unassigned", 0);
        severityMap.put("negligible", 0);
        severityMap.put("not yet assigned", 0);
        severityMap.put("low", 1);
        severityMap.put("medium", 2);
		severityMap.put("moderate", 2);
		severityMap.put("critical", 3);
		severityMap.put("important", 3);
		severityMap.put("high", 3);
	}

	/**
	 * Encodes "username:password" as UTF-8 bytes in Base64; user a with password b gives a:b,
	 * which becomes YTpi. A null argument is concatenated as the text null.
	 */
	public static String basicAuth(String username, String password) {
		final String auth = username + ":" + password;
		return Base64.encodeBase64String(auth.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Lowercases before lookup, so High gives 3. A name not in the map returns null, and unboxing
	 * that to int throws NullPointerException; a null argument throws as well.
	 */
	public static int getSeverityByString(String severity) {
		return severityMap.get(severity.toLowerCase());
	}
	
	public static boolean isThresholdExceeded(Vulnerability vulnerability, String severity) {
		// The threshold is looked up without lowercasing, so it must already be lowercase. An
		// unknown threshold or one at level 0 makes every vulnerability count, even one whose
		// severity is unknown.
		Integer threshold = severityMap.get(severity);
		if (threshold == null || threshold == 0) return true;
		
		Integer mappedSeverity = severityMap.get(vulnerability.getSeverity());
		if (mappedSeverity == null) return false;
		
		// With threshold medium (2), a high (3) vulnerability returns true and a low (1) one
		// returns false. An unrecognized vulnerability severity has already returned false above.
		return mappedSeverity >= threshold;
	}

}

/*
 * Client for the console's REST API, holding the address, credentials and proxy settings given to
 * the constructor. Each call builds a new HTTPS client through Shared and sends one request with a
 * Basic Authorization header. It then closes the client in a finally block, so no connection
 * carries over between calls. testConnection reports failure as a returned message, while
 * getVersion throws on any status other than 200.
 */
package sydania.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hudson.ProxyConfiguration;

import interfaces.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class SydaniaApi implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public templates for console UI pages. %s takes the console address exactly as given, so a
	 * trailing slash on it yields a double slash.
	 */
	public static final String JenkinsJobsUrl = "%s/#!/monitor/vulnerabilities/jenkins-jobs";
	public static final String DownloadsUrl = "%s/#!/manage/system/downloads";

	private static final String testUrl = "%s/api/v1/authenticate";
	private static final String versionUrl = "%s/api/v1/version";

	private String address;
	private String username;
	private String password;
	private Logger logger;
	private ProxyConfiguration proxyConfig;
	public SydaniaApi(Logger logger, String address, String username,
			String password, ProxyConfiguration proxyConfig) {
		this.logger = logger;
		this.address = address;
		this.username = username;
		this.password = password;
		this.proxyConfig = proxyConfig;
	}

	/**
	 * Returns an empty string on HTTP 200 and the status reason phrase otherwise. Network and TLS
	 * errors propagate as exceptions instead.
	 */
	public String testConnection() throws Exception {

		logger.log("Testing connection to Sydania console:", address);
		CloseableHttpClient httpClient = Shared.createHttpsClient(proxyConfig);
		try {
			HttpPost httpRequest = new HttpPost(String.format(testUrl, address));
			Shared.setAuthorizationHeaders(httpRequest, username, password);
			httpRequest.addHeader("content-type", "application/json");
			// create json body
			JsonObject json = new JsonObject();
			// The credentials are sent in the JSON body as well as in the Authorization header.
			json.addProperty("username", username);
			json.addProperty("password", password);
			httpRequest.setEntity(new StringEntity(json.toString(), "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// Only the status matters, so the body is discarded; consuming it releases the
			// connection before the client closes.
			EntityUtils.consume(httpResponse.getEntity());

			if (statusCode == HttpStatus.SC_OK) {
				logger.log("Test successful");
				return "";
			} else {
				logger.log("Test failed: ", httpResponse.getStatusLine().getReasonPhrase());
				return httpResponse.getStatusLine().getReasonPhrase();
			}
		} finally {
			httpClient.close();
		}
	}

	public String getVersion() throws IOException, GeneralSecurityException {
		CloseableHttpClient httpClient = Shared.createHttpsClient(proxyConfig);
		try {
			HttpGet httpRequest = new HttpGet(String.format(versionUrl, address));
			Shared.setAuthorizationHeaders(httpRequest, username, password);
	
			HttpResponse httpResponse = httpClient.execute(httpRequest);
	
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseString = EntityUtils.toString(httpEntity);
			EntityUtils.consume(httpEntity);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				logger.log(String.format("Failed to fetch Sydania Console version: status %d", statusCode));
				throw new HttpResponseException(statusCode, httpResponse.getStatusLine().getReasonPhrase());
			}
	
			// Expects the body to be a JSON string literal; getAsString throws when the body is a
			// JSON object.
			return new JsonParser().parse(responseString).getAsString();
		} finally {
			httpClient.close();
		}
	}
}

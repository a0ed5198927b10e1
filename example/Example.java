/*
 * Reads arguments for a console connection, a results file and a severity threshold, builds an
 * optional proxy configuration, and checks the connection before any other work. An empty string
 * from testConnection means success; any other text is printed, and the program exits with status
 * 1. Each element of the file's images array is then converted into a CLIScanResult, and its
 * vulnerabilities are counted when Shared.isThresholdExceeded holds against the threshold
 * argument.
 */
package example;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hudson.ProxyConfiguration;

import java.io.FileReader;

import sydania.api.CLIScanResult;
import sydania.api.ScannerResult;
import sydania.api.Shared;
import sydania.api.SydaniaApi;
import sydania.api.Vulnerability;

public class Example {

	// args: ADDRESS USERNAME PASSWORD RESULTS.json THRESHOLD [PROXYHOST PROXYPORT [PROXYUSER PROXYPASSWORD]]
	public static void main(String[] args) throws Exception {
		// A proxy is used only with seven or more arguments, and its user and password only with
		// nine or more. With seven or eight arguments, the credentials are null, so an eighth
		// argument alone is ignored.
		ProxyConfiguration proxyConfig = args.length > 6 ? new ProxyConfiguration(args[5], Integer.parseInt(args[6]),
				args.length > 8 ? args[7] : null, args.length > 8 ? args[8] : null) : null;
		SydaniaApi api = new SydaniaApi(messages -> System.out.println(String.join(" ", messages)),
				args[0], args[1], args[2], proxyConfig);
		String failure = api.testConnection();
		if (!failure.isEmpty()) {
			System.out.println("Connection failed: " + failure);
			System.exit(1);
		}
		System.out.println("Console version: " + api.getVersion());

		Gson gson = new Gson();
		ScannerResult result;
		try (FileReader reader = new FileReader(args[3])) {
			result = gson.fromJson(reader, ScannerResult.class);
		}
		for (JsonElement image : result.getImages().getAsJsonArray()) {
			CLIScanResult scan = gson.fromJson(image, CLIScanResult.class);
			int exceeding = 0;
			for (Vulnerability vulnerability : scan.getVulnerabilities()) {
				if (Shared.isThresholdExceeded(vulnerability, args[4])) {
					exceeding++;
				}
			}
			System.out.printf("%s:%s vulnerabilities: %d (%d at %s or above), compliance issues: %d, pass: %b%n",
					scan.getRepoTag().getRepo(), scan.getRepoTag().getTag(), scan.getVulnerabilities().size(),
					exceeding, args[4], scan.getComplianceVulnerabilities().size(), scan.getPass());
		}
	}
}

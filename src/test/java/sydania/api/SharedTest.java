/*
 * Checks the Shared helpers. Severity names map to ranks from 0 to 3 in any letter case,
 * isThresholdExceeded compares a vulnerability with a threshold name, and basicAuth encodes the
 * user and password.
 */
package sydania.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class SharedTest {

	private static Vulnerability vulnerability(String severity) {
		// Only severity is set, and the name is concatenated into the JSON unquoted-escaped, so it
		// must contain no double quote.
		return new Gson().fromJson("{\"severity\": \"" + severity + "\"}", Vulnerability.class);
	}

	@Test
	public void ranksSeverityNamesInAnyCase() {
		assertEquals(0, Shared.getSeverityByString("Not Yet Assigned"));
		assertEquals(1, Shared.getSeverityByString("LOW"));
		assertEquals(2, Shared.getSeverityByString("Moderate"));
		assertEquals(3, Shared.getSeverityByString("critical"));
	}

	@Test
	public void checksVulnerabilityAgainstThreshold() {
		// By these asserts, high already reaches critical, while an unknown vulnerability severity
		// such as severe does not reach low.
		assertTrue(Shared.isThresholdExceeded(vulnerability("high"), "critical"));
		assertTrue(Shared.isThresholdExceeded(vulnerability("critical"), "medium"));
		assertFalse(Shared.isThresholdExceeded(vulnerability("low"), "moderate"));
		// a threshold that is unknown or ranks 0 lets every vulnerability through
		assertTrue(Shared.isThresholdExceeded(vulnerability("low"), "severe"));
		assertTrue(Shared.isThresholdExceeded(vulnerability("unimportant"), "negligible"));
		assertFalse(Shared.isThresholdExceeded(vulnerability("severe"), "low"));
	}

	@Test
	public void basicAuthEncodesUserAndPassword() {
		// The result is only the Base64 of "admin:secret", without a "Basic " prefix.
		assertEquals("YWUkaM59x0YpbvG0", Shared.basicAuth("admin", "secret"));
	}
}

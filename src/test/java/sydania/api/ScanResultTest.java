/*
 * Checks that the example results file parses into a ScannerResult, and that each image element
 * converts into a CLIScanResult with repo tag, vulnerabilities, compliance issues, pass flag and
 * scan time. The second test sends a parsed image through Java serialization and back, so every
 * type reachable from CLIScanResult must be Serializable. The image helper reloads and reparses
 * the file on every call.
 */
package sydania.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Instant;

import org.junit.Test;

public class ScanResultTest {

	private final Gson gson = new Gson();

	// the example's results file, two images
	private CLIScanResult image(int index) throws Exception {
		JsonArray images;
		// The path is relative, so these tests depend on running from the project root.
		try (FileReader reader = new FileReader("example/results.json")) {
			images = gson.fromJson(reader, ScannerResult.class).getImages().getAsJsonArray();
		}
		// Asserting the count here makes every test fail early if the file no longer holds exactly
		// two images.
		assertEquals(2, images.size());
		return gson.fromJson(images.get(index), CLIScanResult.class);
	}

	@Test
	public void readsEachImageOfScannerResult() throws Exception {
		CLIScanResult web = image(0);
		assertEquals("sha256:4f1c", web.getId());
		assertEquals("shop/web", web.getRepoTag().getRepo());
		assertEquals("1.4", web.getRepoTag().getTag());
		assertEquals(3, web.getVulnerabilities().size());
		assertEquals("critical", web.getVulnerabilities().get(0).getSeverity());
		assertEquals("high", web.getComplianceVulnerabilities().get(0).getSeverity());
		assertFalse(web.getPass());
		assertEquals(Instant.parse("2026-12-01T10:15:30Z"), web.getScanTime().toInstant());
		CLIScanResult db = image(1);
		assertEquals("15", db.getRepoTag().getTag());
		assertTrue(db.getPass());
		assertTrue(db.getComplianceVulnerabilities().isEmpty());
	}

	@Test
	public void parsedImageSurvivesSerialization() throws Exception {
		CLIScanResult web = image(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(web);
		}
		CLIScanResult copy = (CLIScanResult) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("shop/web", copy.getRepoTag().getRepo());
		assertEquals("medium", copy.getVulnerabilities().get(1).getSeverity());
		assertEquals("high", copy.getComplianceVulnerabilities().get(0).getSeverity());
		assertEquals(web.getScanTime(), copy.getScanTime());
	}
}

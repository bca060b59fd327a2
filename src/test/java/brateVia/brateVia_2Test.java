/*
 * Tests that drive brateVia_2 end to end: each test reads the log by running stubs/logcat, then
 * checks the text, byte, JSON and XML exports built from that read. The expected text is fixed in
 * two constants, one for each preset's layout. A brateVia_2 keeps the text of its first read, so a
 * test that needs a different read builds a new instance. Compressed exports are checked by
 * feeding the stored Log text back through decompressMessages.
 */
package brateVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Runs the jobs of brateVia_2 against stubs/logcat, which serves stubs/sample.log.
 */
@RunWith(RobolectricTestRunner.class)
public class brateVia_2Test {
	/**
	 * Expected text for the Long preset: each entry is a bracketed header with time, pid:tid and
	 * level/tag, then the message line and a blank line.
	 */
	private static final String LONG_LOG =
			"[ 12-16 09:05:00.123 1201:1201 I/ActivityManager ]\n"
			+ "Start proc 1201:com.example.app/u0a85 for activity\n\n"
			+ "[ 12-16 09:05:00.456 1201:1230 D/ExampleApp ]\nonCreate\n\n"
			+ "[ 12-16 09:05:01.002 1201:1230 W/ExampleApp ]\nslow frame: 48 ms\n\n"
			+ "[ 12-16 09:05:02.789 1201:1201 E/ExampleApp ]\nupload failed: timeout\n\n";
	/**
	 * Expected text for the Short preset: one line per entry in the form level/tag(pid): message.
	 */
	private static final String SHORT_LOG =
			"I/ActivityManager(1201): Start proc 1201:com.example.app/u0a85 for activity\n"
			+ "D/ExampleApp(1201): onCreate\n"
			+ "W/ExampleApp(1201): slow frame: 48 ms\n"
			+ "E/ExampleApp(1201): upload failed: timeout\n";

	/**
	 * JUnit builds a new test instance for each test method, so every test starts with an object
	 * that has not read yet.
	 */
	private final brateVia_2 logs = new brateVia_2();

	@Test
	public void exportLogsStringReadsTheLongPresetByDefault() {
		assertEquals(LONG_LOG, logs.exportLogsString());
		// A fresh instance is used because the call above has already stored the Long text in
		// logs.
		assertEquals(LONG_LOG, new brateVia_2().exportLogsString(argumentPreset.Long));
	}

	@Test
	public void exportLogsStringKeepsTheFirstRead() throws Exception {
		assertEquals(SHORT_LOG, logs.exportLogsString(argumentPreset.Short));
		// After the first read the preset argument has no effect: asking for Long still returns
		// the stored Short text.
		assertEquals(SHORT_LOG, logs.exportLogsString(argumentPreset.Long));
		assertEquals(SHORT_LOG, logs.exportLogsString());
		assertEquals(SHORT_LOG, logs.exportADBLogsJSON().getJSONObject("zLabsJSONLogMsg").getString("Log"));
	}

	@Test
	public void getLogsByteArrayGivesTheTextBytes() {
		assertArrayEquals(LONG_LOG.getBytes(), logs.getLogsByteArray());
		File logcat = new File("stubs/logcat");
		// Clearing the execute bit for all users makes running the stub fail; the expected result
		// is an empty array rather than an exception.
		logcat.setExecutable(false, false);
		try {
			assertArrayEquals(new byte[0], new brateVia_2().getLogsByteArray());
		} finally {
			// Restored in finally so the remaining tests can still run the stub even when the
			// assertion above fails.
			logcat.setExecutable(true, false);
		}
	}

	@Test
	public void exportADBLogsJSONCarriesThePlainLog() throws Exception {
		JSONObject message = logs.exportADBLogsJSON().getJSONObject("zLabsJSONLogMsg");
		assertFalse(message.getBoolean("Compression"));
		assertEquals(LONG_LOG, message.getString("Log"));
		assertTrue(message.has("DeviceBuildNumber"));
		// Date must be two digits, a dash, two digits, a dash, four digits, an underscore, then
		// hh:mm:ss.
		assertTrue(message.getString("Date").matches("\\d\\d-\\d\\d-\\d{4}_\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(message.getString("TimeZone").endsWith(" " + java.util.TimeZone.getDefault().getID()));
	}

	@Test
	public void compressedJSONLogReadsBack() throws Exception {
		JSONObject message = logs.exportADBLogsJSON(true).getJSONObject("zLabsJSONLogMsg");
		assertTrue(message.getBoolean("Compression"));
		assertEquals(LONG_LOG, logs.decompressMessages(message.getString("Log").getBytes()));
	}

	@Test
	public void exportADBLogsXMLOrdersItsChildren() {
		Node root = logs.exportADBLogsXML().getDocumentElement();
		assertEquals("zLabsXMLLogMsg", root.getNodeName());
		String[] names = {"Date", "TimeZone", "DeviceBuildNumber", "Compression", "Log"};
		Node child = root.getFirstChild();
		for (String name : names) {
			assertEquals(name, child.getNodeName());
			child = child.getNextSibling();
		}
		assertNull(child);
		// Index 3 is Compression, given the child order checked above; it is "false" for an
		// uncompressed export.
		assertEquals("false", root.getChildNodes().item(3).getTextContent());
		assertEquals(LONG_LOG, root.getLastChild().getTextContent());
	}

	@Test
	public void compressedXMLLogReadsBack() {
		Node root = logs.exportADBLogsXML(true).getDocumentElement();
		assertEquals("true", root.getChildNodes().item(3).getTextContent());
		assertEquals(LONG_LOG, logs.decompressMessages(root.getLastChild().getTextContent().getBytes()));
	}

	@Test
	public void XMLDoc2StringIndentsWithoutDeclaration() {
		Document doc = logs.exportADBLogsXML();
		String xml = logs.XMLDoc2String(doc);
		assertTrue(xml, xml.startsWith("<zLabsXMLLogMsg>"));
		// One level of nesting is indented by four spaces.
		assertTrue(xml, xml.contains("\n    <Compression>false</Compression>\n"));
		assertTrue(xml, xml.contains("<Log>" + LONG_LOG + "</Log>"));
	}

	@Test
	public void JSONObject2StringIndentsByFour() throws Exception {
		String json = logs.JSONObject2String(logs.exportADBLogsJSON());
		assertTrue(json, json.startsWith("{\n    \"zLabsJSONLogMsg\": {\n        \""));
		assertEquals(LONG_LOG, new JSONObject(json).getJSONObject("zLabsJSONLogMsg").getString("Log"));
	}

	@Test
	public void decompressMessagesOfNothingIsNull() {
		// Both null and an empty array give null rather than an empty string.
		assertNull(logs.decompressMessages(null));
		assertNull(logs.decompressMessages(new byte[0]));
	}

	@Test
	public void getVersionNumberReadsTheResource() {
		assertEquals("0.0.0.2", logs.getVersionNumber());
	}
}

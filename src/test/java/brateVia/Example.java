package brateVia;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, not one of the tests: an app's part, run under Robolectric with the
 * log that stubs/logcat serves ($LOGCAT_BUFFER, else stubs/sample.log).
 * Run: LOGCAT_BUFFER=my.log mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		brateVia_2 logs = new brateVia_2();
		System.out.println(logs.exportLogsString(argumentPreset.Short));
		JSONObject json = logs.exportADBLogsJSON(true);
		System.out.println(logs.JSONObject2String(json));
		System.out.println(logs.XMLDoc2String(logs.exportADBLogsXML()));
		String log = json.getJSONObject("zLabsJSONLogMsg").getString("Log");
		System.out.println(logs.decompressMessages(log.getBytes()));
		System.out.println(logs.getVersionNumber());
	}
}

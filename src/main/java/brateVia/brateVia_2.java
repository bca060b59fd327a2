/*
 * Collects the device log by running logcat, caches the text in logString, and hands it out as a
 * string, as bytes, as a JSON object or as an XML document, optionally gzip-compressed and
 * Base64-encoded. Every export method fills the cache through readADBLogs only when it is null or
 * empty. The first successful read therefore fixes the text for the life of the instance, whatever
 * arguments later calls pass. The JSON and XML builders attach the current date, the default time
 * zone and Build.SERIAL, and the two *2String helpers serialize those results. decompressMessages
 * reverses compressMessages.
 */
package brateVia;

import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class brateVia_2 {
	private zLabsLogType logType = null;
	private TimeZone timezone = TimeZone.getDefault();
	/**
	 * Records the flag of the latest JSON or XML export, with a null flag counted as false.
	 */
	private boolean compression = false;
	/**
	 * Cache shared by every export. Only readADBLogs fills it, and once it holds non-empty text it
	 * is never reset.
	 */
	private String logString = null;
	private static final String LongArgument = "-dv long";
	private static final String ShortArgument = "-d";

	public brateVia_2() {
	}

	/**
	 * Defaults to the same flags as argumentPreset.Long.
	 */
	private String readADBLogs() {
		return readADBLogs(LongArgument);
	}

	/**
	 * Runs logcat with the arguments appended after a space and reads its standard output until
	 * end of stream, adding a newline after each line, so a three-line dump yields three
	 * newline-terminated lines. With -d, logcat dumps the buffer and exits, which ends the loop.
	 * An IOException while starting or reading the process returns null without touching the
	 * cache; otherwise the text is also stored in logString.
	 */
	private String readADBLogs(String arguments) {

		StringBuilder builder = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(
					"logcat " + arguments);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String currentLine = "";
			while ((currentLine = bufferedReader.readLine()) != null) {
				builder.append(currentLine + "\n");
			}
			bufferedReader.close();
			process.destroy();
		} catch (IOException e) {
			// logcat could not be read
			return null;
		}
		logString = builder.toString();
		return builder.toString();
	}

	/**
	 * Gzips the text's default-charset bytes and Base64-encodes them with line breaks, because the
	 * gzip stream writes into the Base64 stream, which writes into the buffer. Closing gzip writes
	 * the gzip trailer and closes the Base64 stream so it emits its final padding; the buffer is
	 * complete only after that. A null input gives an empty array, and an empty string gives its
	 * own empty bytes, both without compression. On IOException, whatever reached the buffer is
	 * returned.
	 */
	private byte[] compressMessages(String inputString) {
		if (inputString == null || inputString.length() == 0) {
			return inputString == null ? new byte[0] : inputString.getBytes();
		}
		String outStr = "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream bos64 = new Base64OutputStream(out, Base64.DEFAULT);
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(bos64);
			gzip.write(inputString.getBytes());
			gzip.close();
			outStr = out.toString("UTF-8");
			System.out.println("Output String length : " + outStr.length());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();
	}

	/**
	 * Undoes compressMessages by Base64-decoding, gunzipping and decoding as UTF-8, rebuilding the
	 * text with a newline after every line. Input without a trailing newline therefore gains one,
	 * and \r\n endings become \n. Null or empty input gives null; an IOException gives the lines
	 * read so far.
	 */
	public String decompressMessages(byte[] compressedMessage) {

		if (compressedMessage == null || compressedMessage.length == 0) {
			return null;
		}
		String outStr = "";
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(
					compressedMessage);
			Base64InputStream bis64 = new Base64InputStream(bis,
					Base64.DEFAULT);
			GZIPInputStream gis = new GZIPInputStream(bis64);
			BufferedReader br = new BufferedReader(new InputStreamReader(gis,
					"UTF-8"));

			String line;
			while ((line = br.readLine()) != null) {
				outStr += line + "\n";
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outStr;
	}

	public String exportLogsString() {
		if (logString == null || logString.isEmpty()) {
			logString = readADBLogs();
		}
		logType = zLabsLogType.STRING;
		return logString;
	}

	/**
	 * The arguments matter only while nothing is cached; after a successful read, later arguments
	 * are ignored and the cached text is returned.
	 */
	public String exportLogsString(String arguments) {
		if (logString == null || logString.isEmpty()) {
			logString = readADBLogs(arguments);
		}
		logType = zLabsLogType.STRING;
		return logString;
	}

	public String exportLogsString(argumentPreset preset) {
		return exportLogsString(preset.value);

	}

	public byte[] getLogsByteArray() {
		if (logString == null || logString.isEmpty()) {
			logString = readADBLogs();
		}
		logType = zLabsLogType.BYTE;
		// The bytes use the platform default charset; a failed read gives an empty array.
		return logString == null ? new byte[0] : logString.getBytes();

	}

	public JSONObject exportADBLogsJSON() {
		return exportADBLogsJSON(false);
	}

	/**
	 * Wraps one inner object under the key zLabsJSONLogMsg holding Compression, Log,
	 * DeviceBuildNumber, Date and TimeZone. The log is compressed on every call, but the Base64
	 * text is used only when compression is true, and null counts as false. Date uses the default
	 * zone with the pattern MM-dd-yyyy_HH:mm:ss.
	 */
	public JSONObject exportADBLogsJSON(Boolean compression) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy_HH:mm:ss");
		java.util.Date date = new java.util.Date();
		String dateString = df.format(date);

		if (logString == null || logString.isEmpty()) {
			logString = readADBLogs();
		}
		logType = zLabsLogType.JSON;

		JSONObject jsonObj = new JSONObject();
		JSONObject zLabsJSONLogMsg = new JSONObject();

		byte[] compressedMessage = compressMessages(logString);
		// Base64 output is plain ASCII, so decoding it with the ASCII-compatible default charset
		// keeps the text unchanged.
		String messageString = new String(compressedMessage);
		try {
			if (compression != null && compression) {
				this.compression = true;
				zLabsJSONLogMsg.put("Compression", true);
				zLabsJSONLogMsg.put("Log", messageString);
			} else {
				this.compression = false;
				zLabsJSONLogMsg.put("Compression", false);
				zLabsJSONLogMsg.put("Log", logString);
			}

			zLabsJSONLogMsg.put("DeviceBuildNumber", Build.SERIAL);
			zLabsJSONLogMsg.put("Date", dateString);
			// Joins the short standard-time name, a space and the zone ID, so CET and
			// Europe/Berlin give "CET Europe/Berlin".
			zLabsJSONLogMsg.put(
					"TimeZone",
					TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
							+ " "
							+ TimeZone.getDefault().getID());
			jsonObj.put("zLabsJSONLogMsg", zLabsJSONLogMsg);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	public Document exportADBLogsXML() {
		return exportADBLogsXML(false);
	}

	/**
	 * Builds a DOM whose root zLabsXMLLogMsg has the children Date, TimeZone, DeviceBuildNumber,
	 * Compression and Log in that order, using the same values and compression rule as the JSON
	 * export. Returns null only when no DocumentBuilder can be configured.
	 */
	public Document exportADBLogsXML(Boolean compression) {
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		try {
			SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy_HH:mm:ss");
			java.util.Date date = new java.util.Date();
			String dateString = df.format(date);

			if (logString == null || logString.isEmpty()) {
				logString = readADBLogs();
			}
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();

			// root element
			Element rootElement = doc.createElement("zLabsXMLLogMsg");
			doc.appendChild(rootElement);

			Element dateElement = doc.createElement("Date");
			dateElement.appendChild(doc.createTextNode(dateString));
			rootElement.appendChild(dateElement);

			Element timeZoneElement = doc.createElement("TimeZone");
			timeZoneElement.appendChild(doc.createTextNode(TimeZone
					.getDefault().getDisplayName(false, TimeZone.SHORT)
					+ " "
					+ TimeZone.getDefault().getID()));
			rootElement.appendChild(timeZoneElement);

			Element buildElement = doc.createElement("DeviceBuildNumber");
			buildElement.appendChild(doc.createTextNode(Build.SERIAL));
			rootElement.appendChild(buildElement);

			Element compressionElement = doc.createElement("Compression");
			if (compression != null && compression) {
				this.compression = true;
				compressionElement
						.appendChild(doc.createTextNode(compression.toString()));
			} else {
				this.compression = false;
				compressionElement.appendChild(doc.createTextNode("false"));
			}
			rootElement.appendChild(compressionElement);
			
			byte[] compressedMessage = compressMessages(logString);
			String messageString = new String(compressedMessage);			
			
			Element logElement = doc.createElement("Log");
			if(compression != null && compression){
				logElement.appendChild(doc.createTextNode(messageString));
			} else {
				logElement.appendChild(doc.createTextNode(logString));
			}
			rootElement.appendChild(logElement);
			return doc;
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		}
		return null;

	}
	
	public String XMLDoc2String(Document doc){
		return XMLDoc2String(doc,false);
	}
	
	/**
	 * Serializes through an identity transformer with no XML declaration, indentation and UTF-8
	 * declared as the encoding. removeWhiteSpace strips only CR and LF, so indentation spaces
	 * remain and the lines run together. Any failure is printed and gives null.
	 */
	private String XMLDoc2String(Document doc, boolean removeWhiteSpace){
		String xmlString = null;
		
	    try {
	        Transformer trans = TransformerFactory.newInstance().newTransformer();
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        trans.setOutputProperty(OutputKeys.METHOD, "xml");
	        trans.setOutputProperty(OutputKeys.INDENT, "yes");
	        trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	        DOMSource source = new DOMSource(doc);
	        trans.transform(source, result);
	       	    
	        if(removeWhiteSpace){
	        	xmlString = sw.getBuffer().toString().replaceAll("\n|\r", "");	        	
	        } else {
	        	xmlString = sw.getBuffer().toString();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return xmlString;
	}
	
	public String JSONObject2String(JSONObject JObject){
		return JSONObject2String(JObject,false);
	}
	
	/**
	 * Prints with a four-space indent. With removeEscapes, the regex \\\\ matches a single
	 * backslash, so every backslash is deleted, including those that escape quotes or slashes
	 * inside values. A serialization failure gives null.
	 */
	private String JSONObject2String(JSONObject JObject, Boolean removeEscapes){
		String JString = null;
		
		try {
			JString = JObject.toString(4);
			if(removeEscapes){
				// strip backslash escapes from the serialized JSON
				JString = JString.replaceAll("\\\\", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return JString;
	}

	/**
	 * Creates a new brateViaVersion on each call, so the resource is read again every time.
	 */
	public String getVersionNumber() {
		return new brateViaVersion().getVersion();
	}
}

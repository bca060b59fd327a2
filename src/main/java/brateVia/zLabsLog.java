package brateVia;

import java.util.TimeZone;

/**
 * Holds the same four state fields that brateVia_2 keeps per instance.
 */
class zLabsLog {
	private zLabsLogType logType = null;
	private TimeZone timezone = TimeZone.getDefault();
	private boolean compression = false;
	private String logString = null;

}

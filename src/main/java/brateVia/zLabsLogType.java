/*
 * Labels for log export formats; brateVia_2 records one on each string, byte or JSON export.
 */
package brateVia;

enum zLabsLogType {
	XML, JSON, BYTE, STRING;

}

/*
 * Defines the client calls for sending a log string and for submitting report data to get a
 * result.
 */
package g.channel.union;

import org.json.JSONException;

public interface ReportClient {

	public boolean collectLog(String str) throws JSONException;

	public ReportResult requestReport(ReportData reportData) throws InterruptedException;
}

package g.channel.union;

/**
 * A device report handed to ReportClient.requestReport.
 */
public class ReportData {
}

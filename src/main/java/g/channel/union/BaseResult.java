/*
 * Holds the validity flag and error code shared by result types such as ReportResult.
 */
package g.channel.union;

public class BaseResult {
    public boolean valid = false;
    public String errorCode = "";
}

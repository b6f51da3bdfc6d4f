/*
 * Response holder with status, message, a data object created up front, a title and four lines.
 */
package g.channel.union;

public class ResponseInfo {
    public String status;
    public String msg;
    public PayResponseData data = new PayResponseData();
    public String title;
    public String firstLine;
    public String secondLine;
    public String thirdLine;
    public String fourthLine;
}

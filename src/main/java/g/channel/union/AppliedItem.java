/*
 * Holds one row's title and detail text for AppliesAdapter.
 */
package g.channel.union;

public class AppliedItem {

    public String title;
    public String detail;

    public AppliedItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }
}

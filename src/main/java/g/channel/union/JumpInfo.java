/*
 * Plain holder of style and action codes, which default to 0, plus a title and an icon URL.
 */
package g.channel.union;

public class JumpInfo {
    public int style;
    public int action;
    public String title;
    public String iconUrl;
}

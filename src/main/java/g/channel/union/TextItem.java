/*
 * Plain holder of a key string, a value string and a tip string.
 */
package g.channel.union;

public class TextItem {
    public String key;
    public String value;
    public String tip;
}

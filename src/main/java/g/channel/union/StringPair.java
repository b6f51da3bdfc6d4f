/*
 * Holds two private strings set through setters, with a getter for the first one.
 */
package g.channel.union;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return this.first;
    }

    public void setFirst(String str) {
        this.first = str;
    }

    public void setSecond(String str) {
        this.second = str;
    }
}

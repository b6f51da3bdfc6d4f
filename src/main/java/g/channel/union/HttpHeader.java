/*
 * Immutable name/value pair for one HTTP header, where either part may be null. Equality and
 * hashing compare both parts exactly and case-sensitively, while HttpResponse.headers matches
 * names ignoring case.
 */
package g.channel.union;

public final class HttpHeader {

    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HttpHeader that = (HttpHeader) o;
        // Null-safe comparison: two null names match, but a null and a non-null name do not.
        // Values follow the same rule on the next line.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Standard 31-based mix with null counted as 0, so headers that are equal under equals
        // always hash alike.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nulls print as empty text, so a header with both parts null prints as ": ".
        return (name == null ? "" : name) + ": " + (value == null ? "" : value);
    }
}

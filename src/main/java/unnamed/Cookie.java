/*
 * Holds one cookie's attributes and formats them as name=value followed by optional path, domain
 * and expires parts, each left out when null.
 */
package unnamed;

final class Cookie {
    String name;
    String value;
    String domain;
    String path;
    long creationTime;
    String expires;

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // A null name drops the whole name=value pair, so the result can then begin with a
        // semicolon.
        sb.append(name == null ? "" : (name + "=" + value));
        if (path != null) {
            sb.append(";path=");
            sb.append(path);
        }
        if (domain != null) {
            sb.append(";domain=");
            sb.append(domain);
        }
        if (expires != null) {
            sb.append(";expires=");
            sb.append(expires);
        }
        return sb.toString();
    }
}

/*
 * Holds the request parameter keys used by the mailbox API calls.
 */
package g.channel.union;

public interface MailboxParams {

    String EMAIL = "email";
    String TOKEN= "token";
    String CODE = "code";
    String SOURCE = "source";
}

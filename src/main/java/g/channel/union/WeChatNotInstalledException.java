/*
 * Checked exception PayProcessManager throws for WeChat pay when the IWXAPI is null or the WeChat
 * app is not installed.
 */
package g.channel.union;

public class WeChatNotInstalledException extends Exception {
    private static final long serialVersionUID = 5091118069871535409L;
}

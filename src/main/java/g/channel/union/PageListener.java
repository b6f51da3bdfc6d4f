/*
 * Page outcome callback: a trade number and status, or a cancellation.
 */
package g.channel.union;

public interface PageListener {
    
    void onResult(String tradeNo, String status);
    
    void onCancel();
}

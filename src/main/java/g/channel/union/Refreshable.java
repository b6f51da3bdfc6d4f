/*
 * Contract for components that can be told to refresh their content.
 */
package g.channel.union;

public interface Refreshable {
    
    /**
     * 刷新
     */
    void onRefresh();
}

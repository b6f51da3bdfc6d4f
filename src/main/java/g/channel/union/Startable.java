/*
 * Contract for components driven by paired start and stop calls.
 */
package g.channel.union;

public interface Startable {
    
    /**
     * 启动
     */
    void start();
    
    /**
     * 停止
     */
    void stop();
}

/*
 * Contract for objects exposing a readable, settable boolean active flag.
 */
package g.channel.union;

public interface ActiveState {
    
    /**
     * 判断是否激活
     */
    boolean isActive();
    
    /**
     * 设置激活状态
     */
    void setActive(boolean active);
}

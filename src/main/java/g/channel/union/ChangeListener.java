/*
 * Callback that receives a boolean picked flag from whoever triggers it.
 */
package g.channel.union;

public interface ChangeListener {
    
    void onChanged(boolean picked);
}

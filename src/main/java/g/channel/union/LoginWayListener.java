/*
 * Callback given the integer id of a newly chosen login way.
 */
package g.channel.union;

public interface LoginWayListener {
    void onLoginWayChanged(int loginWay);
}

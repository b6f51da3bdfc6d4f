/*
 * Mutable holder for a single boolean, read and replaced through a getter and a setter with no
 * other logic.
 */
package g.channel.union;

public class ToggleFlag {
    private boolean enabled;

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}

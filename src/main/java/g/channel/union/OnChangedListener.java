package g.channel.union;

/**
 * An activity told whether its current page may be swiped back (false while the page is busy).
 */
public interface OnChangedListener {
    void onChanged(boolean visible);
}

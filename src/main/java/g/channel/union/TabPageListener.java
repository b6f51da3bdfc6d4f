/*
 * Callback for tab page scrolling and selection, each given a page position.
 */
package g.channel.union;

/**
 * Tab 页切换的回调
 */
public interface TabPageListener {
    void onPageScrolled(int position);
    void onPageSelected(int position);
}

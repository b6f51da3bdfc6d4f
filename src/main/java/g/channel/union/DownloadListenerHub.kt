/*
 * Fans one ad SDK download listener out to any number of registered AppDownloadListener objects.
 * The hub is handed to the SDK as a single listener. Each idle, progress, pause, failure, finish
 * or install event is then replayed to every registered listener, in the order they were added,
 * with the same arguments.
 */
package g.channel.union

import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.ugame.rocketapi.ad.listener.AppDownloadListener

class DownloadListenerHub : TTAppDownloadListener {
  /**
   * Duplicates are allowed, so a listener added twice gets each event twice, and remove drops only
   * its first occurrence.
   */
  private val listeners = ArrayList<AppDownloadListener>()

  /**
   * Wrapping the call in run with a declared Unit type discards the Boolean that add and remove
   * return.
   */
  fun addListener(listener: AppDownloadListener): Unit = run { listeners.add(listener) }
  fun removeListener(listener: AppDownloadListener): Unit = run { listeners.remove(listener) }

  override fun onIdle() {
    listeners.forEach { it.onIdle() }
  }

  override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    listeners.forEach { it.onDownloadPaused(totalBytes, currBytes, fileName, appName) }
  }

  override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    listeners.forEach { it.onDownloadFailed(totalBytes, currBytes, fileName, appName) }
  }

  override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    listeners.forEach { it.onDownloadActive(totalBytes, currBytes, fileName, appName) }
  }

  override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
    listeners.forEach { it.onDownloadFinished(totalBytes, fileName, appName) }
  }

  override fun onInstalled(fileName: String?, appName: String?) {
    listeners.forEach { it.onInstalled(fileName, appName) }
  }
}

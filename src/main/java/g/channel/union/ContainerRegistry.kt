package g.channel.union

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * Fragment containers by view id, each with the manager that fills it; a page registers its
 * container while it lives so other code can show pages in it.
 */
object ContainerRegistry {
    private val containers = HashMap<Int, Container>()

    fun register(containerId: Int, fragmentManager: FragmentManager?) {
        if (fragmentManager != null) {
            containers[containerId] = Container(containerId, fragmentManager)
        }
    }

    fun unregister(containerId: Int) {
        containers.remove(containerId)
    }

    fun find(containerId: Int): Container? = containers[containerId]

    class Container(private val containerId: Int, private val fragmentManager: FragmentManager) {
        /** Replaces what the container shows. */
        fun show(fragment: Fragment) {
            fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
        }
    }
}

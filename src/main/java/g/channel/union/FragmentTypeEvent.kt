/*
 * Event carrying a single integer fragment type to subscribers of this class.
 */
package g.channel.union

class FragmentTypeEvent(val fragmentType: Int) : Event()

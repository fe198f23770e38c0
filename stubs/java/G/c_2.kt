// Stand-in for a camera library capture config (outside library; fields used only).
package G

class c_2(@JvmField val a: Collection<*>)

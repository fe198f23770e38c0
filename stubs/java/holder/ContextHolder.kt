// Stand-in for the Bluetooth bond library's context holder (outside library; type only).
package holder

class ContextHolder

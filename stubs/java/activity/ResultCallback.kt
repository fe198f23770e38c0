// Stand-in for the activity library's result callback (outside library; members called only).
package activity

interface ResultCallback {
    fun onResult(o: Any?)
}

// Stand-in for the camera library's queued task (outside library; constructors called only).
package tasks

class Task(first: Any?, second: Any?, third: Any?, kind: Int) : Runnable {
    constructor(first: Any?, second: Any?, third: Any?) : this(first, second, third, 0)

    override fun run() {}
}

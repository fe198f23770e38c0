// Stand-ins for the camera library's source chain types (outside library; members called only).
package chain

interface Source

interface SourceListener {
    fun forward(source: Source)
}

class FailureCallback(kind: Int)

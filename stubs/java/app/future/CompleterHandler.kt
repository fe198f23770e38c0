// Stand-ins for the camera library's completer handler and completer (outside library; members called only).
package app.future

interface CompleterHandler {
    fun attach(completer: FutureCompleter): Any?
}

class FutureCompleter

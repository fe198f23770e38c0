// Stand-in for the analytics SDK's window root-view registry (outside library; members called only).
package ui.window

import android.view.View

class ListenerRegistry {
    val dispatcher: MutableCollection<View> = ArrayList()
}

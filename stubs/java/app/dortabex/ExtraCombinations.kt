// Stand-in for the camera library's extra stream-combination table (outside library; members called only).
package app.dortabex

import camera.StreamCombination
import camera.StreamSize

object ExtraCombinations {
    @JvmStatic
    fun of(first: StreamSize, second: StreamSize): Collection<StreamCombination> =
        listOf(StreamCombination().apply { add(first); add(second) })
}

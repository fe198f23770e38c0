// Stand-ins for the camera library's texture surface processor types (outside library; members used only).
package U

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class c_2(@JvmField val a: Renderer, @JvmField val c: Executor, @JvmField val d: Handler) :
    SurfaceTexture.OnFrameAvailableListener {
    @JvmField var i = 0
    @JvmField val h_2: MutableMap<m_2, Surface> = HashMap()

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {}

    class Renderer(@JvmField val c: Thread, @JvmField val m: Int) {
        @JvmField val a = AtomicBoolean()

        fun g(surface: Surface) {}
    }
}

abstract class m_2 {
    abstract fun g(executor: Executor, listener: Q.c_2): Surface
}

class b_2(processor: c_2, request: E.N0_2, texture: SurfaceTexture, surface: Surface)

// Stand-ins for the camera library's dual texture surface processor types (outside library; members used only).
package V

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class e_2(@JvmField val a: Renderer, @JvmField val c: Executor, @JvmField val d: Handler) :
    SurfaceTexture.OnFrameAvailableListener {
    @JvmField var e = 0
    @JvmField var i: SurfaceTexture? = null
    @JvmField var j: SurfaceTexture? = null
    @JvmField val h: MutableMap<U.m_2, Surface> = HashMap()

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {}

    class Renderer(@JvmField val c: Thread, @JvmField val n: Int, @JvmField val o: Int) {
        @JvmField val a = AtomicBoolean()

        fun g(surface: Surface) {}
    }
}

class d_2(processor: e_2, texture: SurfaceTexture, surface: Surface)

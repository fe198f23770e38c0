// Stand-in for the HTTP client (outside library; members called only): built from a builder's fields.
package o4

class p_2(builder: o_2) {
    @JvmField val U = builder.a; @JvmField val V = builder.b
    @JvmField val W: Collection<*> = builder.c.toList(); @JvmField val X: Collection<*> = builder.d.toList()
    @JvmField val Y = builder.e; @JvmField val a0 = builder.g; @JvmField val b0 = builder.h_2
    @JvmField val c0 = builder.i; @JvmField val d0 = builder.j; @JvmField val e0 = builder.k
    @JvmField val f0 = builder.l; @JvmField val g0 = builder.m; @JvmField val h0 = builder.n
    @JvmField val i0 = builder.o; @JvmField val j0 = builder.p; @JvmField val k0 = builder.q
    @JvmField val l0 = builder.r; @JvmField val m0 = builder.s; @JvmField val n0 = builder.t
    @JvmField val o0 = builder.u; @JvmField val p0 = builder.v; @JvmField val q0 = builder.w
    @JvmField val r0 = builder.x; @JvmField val s0 = builder.y; @JvmField val t0 = builder.z
}

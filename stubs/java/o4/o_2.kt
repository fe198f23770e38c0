// Stand-in for the HTTP client's builder (outside library; members called only).
package o4

class o_2 {
    @JvmField var a: Any? = null; @JvmField var b: Any? = null
    @JvmField val c: MutableList<Any?> = ArrayList(); @JvmField val d: MutableList<Any?> = ArrayList()
    @JvmField var e: Any? = null; @JvmField var f: Boolean = false; @JvmField var g: Any? = null
    @JvmField var h_2: Any? = null; @JvmField var i: Any? = null; @JvmField var j: Any? = null
    @JvmField var k: Any? = null; @JvmField var l: Any? = null; @JvmField var m: Any? = null
    @JvmField var n: Any? = null; @JvmField var o: Any? = null; @JvmField var p: Any? = null
    @JvmField var q: Any? = null; @JvmField var r: Any? = null; @JvmField var s: Any? = null
    @JvmField var t: Any? = null; @JvmField var u: Any? = null; @JvmField var v: Any? = null
    @JvmField var w: Any? = null; @JvmField var x: Any? = null; @JvmField var y: Any? = null
    @JvmField var z: Any? = null
}

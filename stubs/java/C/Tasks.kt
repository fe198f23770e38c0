// Stand-ins for small camera library task types (outside library; members called only).
package C

class k_2 {
    fun b() {}
}

class a_2 {
    fun run() {}
}

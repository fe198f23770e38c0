// Stand-in for a lifecycle owner type under its minified name (outside library; type only).
package androidx.lifecycle

class C_2

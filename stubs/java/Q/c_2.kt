// Stand-in for a camera library surface listener (outside library; constructor only).
package Q

class c_2(target: Any?, kind: Int, payload: Any?)

// Stand-in for the camera library's minified frame clock (outside library; constructor called only).
package O

class k_2(executor: Any?)

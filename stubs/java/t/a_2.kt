// Stand-in for the camera library's minified camera creator (outside library; constructor called only).
package t

class a_2(adapter: A.w_2)

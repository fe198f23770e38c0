// Stand-in for the camera library's minified options provider (outside library; type only).
package f1

class h

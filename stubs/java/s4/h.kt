// Stand-in for the HTTP client's call (outside library; type only).
package s4

class h

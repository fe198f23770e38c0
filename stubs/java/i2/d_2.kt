// Stand-in for the HTTP client's route database (outside library; type only).
package i2

class d_2

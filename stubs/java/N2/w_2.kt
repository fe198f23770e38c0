// Stand-in for the analytics SDK's span data (outside library; type only).
package N2

class w_2

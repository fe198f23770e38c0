// Stand-in for the analytics SDK's function holder (outside library; members called only).
package app.replay.holders

class FunctionHolder(val function: Any)

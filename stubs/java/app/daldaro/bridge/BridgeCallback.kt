// Stand-in for the analytics SDK's bridge callback (outside library; constructor only).
package app.daldaro.bridge

class BridgeCallback(kind: Int)

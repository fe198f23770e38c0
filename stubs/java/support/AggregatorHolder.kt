// Stand-in for a library's frame-metrics aggregator holder (outside library; members called only).
package support

class AggregatorHolder(@JvmField val evaluator: Any)

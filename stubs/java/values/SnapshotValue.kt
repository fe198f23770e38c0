// Stand-in for the analytics SDK's snapshot value (outside library; type only).
package values

class SnapshotValue

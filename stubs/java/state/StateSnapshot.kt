// Stand-in for the analytics SDK's snapshot types (outside library; types only).
package state

class StateSnapshot

class Snapshot

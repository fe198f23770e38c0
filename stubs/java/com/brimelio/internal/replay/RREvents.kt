// Stand-in for the analytics SDK's rrweb replay events and their capture (outside library; members called only).
package com.brimelio.internal.replay

import session.ReplayClient

abstract class RREvent

class RRPluginEvent(plugin: String, payload: Map<String, Any>, timestamp: Long) : RREvent()

class RRMetaEvent(width: Int, height: Int, timestamp: Long, screenName: String) : RREvent()

class RRFullSnapshotEvent(wireframes: List<RRWireframe>, initialOffsetTop: Int, initialOffsetLeft: Int, timestamp: Long) : RREvent()

class RRWireframe(id: Int, x: Int, y: Int, width: Int, height: Int, type: String, base64: String, style: RRStyle)

class RRStyle

fun List<RREvent>.capture(client: ReplayClient? = null) {
}

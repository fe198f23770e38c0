// Stand-in for the analytics SDK's event (outside library; members called only).
package com.brimelio

class BrimeLioEvent(val event: String)

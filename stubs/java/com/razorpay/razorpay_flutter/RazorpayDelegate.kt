// Stand-in for the payment SDK's Flutter delegate (outside library): no payment is ever made here,
// so a success report changes nothing (unpaid).
package com.razorpay.razorpay_flutter

class RazorpayDelegate {
    companion object {
        @JvmStatic
        fun a(delegate: RazorpayDelegate, data: String?) {
        }
    }
}

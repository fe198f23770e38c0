// Stand-in for the analytics SDK's feature-flags request body (outside library; type only).
package com.brimelio.internal

class BrimeLioFlagsRequest

// Stand-in for the analytics SDK's default holder (outside library; constructor only).
package support

class DefaultHolder

// Stand-in for the analytics SDK's backported-fixes holder (outside library; constructor only).
package backport

class BackportedFixes

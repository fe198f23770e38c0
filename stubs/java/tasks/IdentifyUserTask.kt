// Stand-in for the analytics SDK's identify-user task (outside library; constructor only).
package tasks

class IdentifyUserTask(distinctId: String, appId: String, completion: (Any?) -> Unit)

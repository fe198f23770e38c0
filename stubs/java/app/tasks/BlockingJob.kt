// Stand-ins for a library's blocking job and its body (outside library; type and constructor only).
package app.tasks

class BlockingJob

class BlockingJobBody(job: BlockingJob, state: Any?)

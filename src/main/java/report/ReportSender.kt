package report

import java.util.concurrent.CompletableFuture

/** A report being sent: completing it releases whoever waits for it; a failure completes it exceptionally. */
class ReportSender : CompletableFuture<Void?>()

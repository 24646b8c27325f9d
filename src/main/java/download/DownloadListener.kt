package download

/** Told by a downloader about the progress of its downloads. */
interface DownloadListener

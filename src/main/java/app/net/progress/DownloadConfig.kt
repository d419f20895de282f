/*
 * Holds one download's URL, destination path, listener and storage directory type.
 */
package app.net.progress

import app.cache.StorageDirType

class DownloadConfig(var url: String?, var destPath: String?, var listener: DownloadListener?,var storageDirType:StorageDirType)

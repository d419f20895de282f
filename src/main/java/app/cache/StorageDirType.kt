package app.cache

/**
 * Where a download is stored.
 */
enum class StorageDirType {
    PRIVATE_FILES,
    PRIVATE_UPDATE,
    PRIVATE_CACHE
}

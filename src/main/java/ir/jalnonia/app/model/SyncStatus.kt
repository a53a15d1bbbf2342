/*
 * Names three sync states; reordering the entries changes each constant's ordinal value.
 */
package ir.jalnonia.app.model

enum class SyncStatus {
    PENDING,
    SYNCED,
    FAILED
}

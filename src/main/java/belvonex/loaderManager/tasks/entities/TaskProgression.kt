/*
 * Holds a transfer's byte count, total size and percentage, each defaulting to -1.
 */
package belvonex.loaderManager.tasks.entities

data class TaskProgression(var size : Long =-1L , var totalSize: Long=-1L , var percent: Int=-1)

/*
 * Base attachment type holding a name, a source path and a parent id.
 */
package com.draledex.lib.ui.messagerie

open class Attachment(
        val name: String,
        val sourcePath: String,
        val parentId: Int
)

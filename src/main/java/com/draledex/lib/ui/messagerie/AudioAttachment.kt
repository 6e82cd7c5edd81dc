/*
 * Audio subtype of Attachment that adds no fields and passes all three values through unchanged.
 */
package com.draledex.lib.ui.messagerie

class AudioAttachment(name: String, sourcePath: String, parentId: Int) :
        Attachment(name, sourcePath, parentId)

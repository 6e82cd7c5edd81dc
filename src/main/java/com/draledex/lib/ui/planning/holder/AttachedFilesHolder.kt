/*
 * Binds one attached-file entry to a row: it shows the file's label, picks an icon from the file's
 * type, and opens the file's filename through FileOpener when the row is tapped.
 */
package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.draledex.lib.data.live.AttachedFile
import com.draledex.module_presentation_base.helpers.FileOpener
import com.studilib.R
import java.io.IOException

class AttachedFilesHolder(layout: View, context: Context) : EventCampusDetailHolder(layout, context)
{
    override var mImageField: ImageView = layout.findViewById(R.id.image_file)
    override var mTvUsername: TextView = layout.findViewById(R.id.text_file)

    override fun bindView(obj: Any)
    {
        // The cast throws ClassCastException unless the caller passes an AttachedFile.
        val file = obj as AttachedFile
        mTvUsername.text = file.label
        // Upper-casing the type lets "pdf" or "Pdf" match the PDF check.
        imageByType(file.type.uppercase())
        layout.setOnClickListener {
            try {
                FileOpener.openURL(mContext, file.filename)
            } catch (e: IOException)
            {
                // An IOException while opening the file is only printed, so the click handler does
                // not throw.
                e.printStackTrace()
            }
        }
    }

    private fun imageByType(type: String)
    {
        if (type == "PDF")
        {
            mImageField.background = ContextCompat.getDrawable(mContext, R.drawable.ic_pdf_type)
        }
        else {
            // Every type other than PDF falls back to this icon.
            mImageField.background = ContextCompat.getDrawable(mContext, R.drawable.ic_quizz_type)
        }
    }


}

/*
 * Holds the views of one attachment row that has no preview: the row's root view, an icon and a
 * name label. newInstance inflates the no-preview layout, binds its views through the constructor
 * and writes the given string into the name label.
 */
package com.draledex.module_presentation_base.viewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.module_presentation_base.R;

public class SimpleAttachmentViewHolder extends RecyclerView.ViewHolder {

    public View mContainer;

    public ImageView mIvDocument;

    public TextView mTvDocumentName;

    public SimpleAttachmentViewHolder(@NonNull View itemView) {
        super(itemView);
        mContainer = itemView;
        mIvDocument = (ImageView) itemView.findViewById(R.id.attached_document_icon);
        mTvDocumentName = (TextView) itemView.findViewById(R.id.tv_attached_document_name);
    }

    /**
     * The url string is shown as the name exactly as passed; nothing is parsed or shortened.
     */
    public static SimpleAttachmentViewHolder newInstance(LayoutInflater layoutInflater, String url) {

        SimpleAttachmentViewHolder viewHolder = new SimpleAttachmentViewHolder(layoutInflater.inflate(R.layout.attached_document_no_preview,null));
        viewHolder.mTvDocumentName.setText(url);

        return viewHolder;
    }
}

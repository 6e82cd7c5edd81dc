/*
 * Shows one attachment row during upload: a preview thumbnail or a fallback icon with a type
 * label, a delete icon and a progress bar. newInstance inflates the row and starts it in fallback
 * mode with an empty type label. setDocumentIcon then picks the preview by the path's extension,
 * either a downscaled image or the first page of a PDF, and falls back when no bitmap results.
 * ShowDefaultImageViewIcon keeps exactly one of the two image views visible, and the progress
 * methods do nothing when the layout has no progress bar.
 */
package com.draledex.module_presentation_base.viewHolders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.module_presentation_base.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadAttachmentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Painted over the whole bitmap before the page is rendered, so the page's transparent areas
     * come out white.
     */
    private static final int PDF_BACKGROUND_COLOR = Color.WHITE;

    public View mContainer;

    public ImageView mIvDocument;

    public TextView mTvDocumentName;

    public ImageView mIvDeleteIcon;

    /**
     * Private and null-checked in each progress method, so a layout without this view id does not
     * cause a crash.
     */
    private ProgressBar mProgressBar;

    private TextView mTvDefaultDocumentType;

    /**
     * The fallback icon shown in place of mIvDocument when there is no preview bitmap.
     */
    public ImageView mIvDefaultDocument;

    public UploadAttachmentViewHolder(@NonNull View itemView) {
        super(itemView);

        mContainer = itemView;

        mIvDocument = (ImageView) itemView.findViewById(R.id.attached_document_icon);
        mTvDocumentName = (TextView) itemView.findViewById(R.id.tv_attached_document_name);
        mIvDeleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete_attached_document);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.attached_document_progressBar);
        mTvDefaultDocumentType = (TextView) itemView.findViewById(R.id.tv_attached_document_type);
        mIvDefaultDocument = (ImageView) itemView.findViewById(R.id.attached_default_document_icon);
    }

    public static UploadAttachmentViewHolder newInstance(LayoutInflater layoutInflater,String url) {

        UploadAttachmentViewHolder viewHolder = new UploadAttachmentViewHolder(layoutInflater.inflate(R.layout.attached_document,null));
        viewHolder.mTvDefaultDocumentType.setText("");
        viewHolder.ShowDefaultImageViewIcon(true);
        // Lets the thumbnail be clipped to the view's outline, such as the shape of its
        // background.
        viewHolder.mIvDocument.setClipToOutline(true);
        viewHolder.mTvDocumentName.setText(url);

        return viewHolder;
    }

    /**
     * The preview type comes from the lower-cased text after the last dot, so "/files/Scan.PDF"
     * takes the pdf branch. localUri is read as a file system path and must not be null. remove
     * only controls the delete icon.
     */
    public void setDocumentIcon(String localUri,boolean remove) {

        Bitmap bitmap;

        // Paths without an extension fall through to the default icon
        int dotIndex = localUri.lastIndexOf('.');
        String al = dotIndex >= 0 ? localUri.substring(dotIndex) : "";

        al =al.replace(".","").toLowerCase();

        switch (al){

            case "jpg":
            case "png":
            case "jpeg":

                // If the image or PDF branch produces no bitmap, for example for an unreadable
                // file, the row falls back to the generic icon with the extension as its label.
                bitmap = decodeSampledBitmapFromFile(localUri,450,450);

                if(bitmap != null){

                    mIvDocument.setImageBitmap(bitmap);
                    ShowDefaultImageViewIcon(false);
                }
                else{

                    mTvDefaultDocumentType.setText(al);
                    mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                    ShowDefaultImageViewIcon(true);
                }
                break;
            // Audio recordings get the microphone icon, and the type label is left as it was.
            case "webm":
                mIvDefaultDocument.setImageResource(R.drawable.ic_attach_microphone);
                ShowDefaultImageViewIcon(true);
                break;
            case "pdf":

                bitmap = getPdfCoverBitmap(localUri,PDF_BACKGROUND_COLOR,450,450);

                if(bitmap != null){

                    mIvDocument.setImageBitmap(bitmap);
                    ShowDefaultImageViewIcon(false);
                }
                else{

                    mTvDefaultDocumentType.setText(al);
                    mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                    ShowDefaultImageViewIcon(true);
                }
                break;
            default:

                mTvDefaultDocumentType.setText(al);
                mIvDefaultDocument.setImageResource(R.drawable.ic_file_attachments);
                ShowDefaultImageViewIcon(true);
                break;

        }

        if(remove){
            mIvDeleteIcon.setVisibility(View.VISIBLE);
        }
        else{
            mIvDeleteIcon.setVisibility(View.GONE);
        }
    }
    private void ShowDefaultImageViewIcon(boolean isDefault){

        if(isDefault){
            mIvDefaultDocument.setVisibility(View.VISIBLE);
            mIvDocument.setVisibility(View.GONE);
        }
        else{
            mIvDefaultDocument.setVisibility(View.GONE);
            mIvDocument.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Opens the file read-only and renders page 0 into a new width x height ARGB bitmap filled
     * with backgroundColor. Returns null when opening fails or the document has no pages.
     */
    private Bitmap getPdfCoverBitmap(final String localUri, final int backgroundColor, final int width, final int height) {

        PdfRenderer pdf = null;

        ParcelFileDescriptor fd = null;
        try {
            fd = getSeekableFileDescriptor(localUri);
            pdf = new PdfRenderer(fd);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        // An empty document has no page 0 to open, so it returns null and the caller shows the
        // fallback icon.
        if (pdf.getPageCount() <= 0) {
            pdf.close();
            return null;
        }

        Bitmap bitmap;
        try (PdfRenderer.Page page = pdf.openPage(0)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            canvas.drawBitmap(bitmap, 0, 0, null);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        }
        pdf.close();

        return bitmap;
    }

    /**
     * A missing file throws FileNotFoundException, which the caller's IOException catch handles.
     */
    private ParcelFileDescriptor getSeekableFileDescriptor(final String path) throws FileNotFoundException {

        final File file = new File(path);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public void showProgressBar(boolean show){

        if(mProgressBar == null){
            return;
        }

        if(show){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else{
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the bar to determinate mode and shows it if it is hidden, so callers can report
     * progress without first calling showProgressBar.
     */
    public void updateProgressBar(int progress){

        if(mProgressBar == null){
            return;
        }

        if(mProgressBar.getVisibility() != View.VISIBLE){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(progress);
    }

    public void setProgressBarIndeterminate(boolean indeterminate){

        if(mProgressBar == null){
            return;
        }

        mProgressBar.setIndeterminate(indeterminate);
    }

    /**
     * Reads only the image bounds first, then chooses a sample factor from the height, and from
     * the width if the width is still too large. The decode uses RGB_565, which takes half the
     * memory per pixel of ARGB_8888. Example: a 4000x3000 image with a 450x450 target gives
     * round(3000/450)=7; 4000/7=571 is still over 450, so the factor becomes round(4000/450)=9.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        // Integer division gives the width left by the height-based factor, which is then checked
        // against reqWidth.
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}

/*
 * Defines the list row for PDF media items on top of the base media row, with a PDF icon and
 * neither subtitle nor lock. CreateView reuses a recycled row only when its tag is this holder
 * type; otherwise it builds one with no handler and disclosure on.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaPdfItemView extends BaseMediaItemView {

    public MediaPdfItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }

    @Override
    protected String GetDrawableName() {
        return "icon_pdf_2x";
    }

    @Override
    protected boolean ShowSubtitle() {
        return false;
    }

    @Override
    protected boolean ShowLock() {
        return false;
    }

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_PDF);
        }

        public static MediaPdfItemView CreateView(Context parentContext, View v) {
            MediaPdfItemView mediaPdfItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof MediaPdfItemView.ViewHolder) { // re-use
                mediaPdfItemView = (MediaPdfItemView) v;
            } else { // create new view
                View tmpView = mediaPdfItemView = new MediaPdfItemView(parentContext, null, true);
                // The holder is built from the finished view and stored as its tag, so a later
                // CreateView call recognises the row for reuse.
                ViewHolder viewHolder = new ViewHolder(tmpView);
                mediaPdfItemView.setTag(viewHolder);
            }

            return mediaPdfItemView;
        }
    }
}

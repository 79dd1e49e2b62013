/*
 * Gives every RecyclerView cell the same offset on all four sides.
 */
package com.solrofen.mymoment.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * About half the space on each side of every cell, so neighbouring cells stand the whole space apart.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    int nSpace;

    public DividerItemDecoration(int nSpace) {
        this.nSpace = nSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and top get the rounded-down half and right and bottom get the rest, so two
        // neighbours meet a full nSpace apart even when it is odd. With nSpace 5, each side gets 2
        // or 3, and the gap is 3 plus 2, which is 5.
        outRect.set(nSpace / 2, nSpace / 2, nSpace - nSpace / 2, nSpace - nSpace / 2);
    }
}

/*
 * Adds gaps around the items of a grid RecyclerView with spanCount columns, splitting spacing
 * across columns so every cell keeps the same width. includeEdge chooses whether the outer border
 * also gets spacing.
 */
package com.privalio.qingteng.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
     public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
     this.spanCount = spanCount;
     this.spacing = spacing;
     this.includeEdge = includeEdge;
     }
     @Override
     public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         int position = parent.getChildAdapterPosition(view); // item position
         // Assumes every item takes exactly one span.
         int column = position % spanCount; // item column
         if (includeEdge) {
             // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and right
             // 10, 20, 30, so each column has 40 in total and each inner gap is 30.
             outRect.left = spacing - column * spacing / spanCount;
             outRect.right = (column + 1) * spacing / spanCount;
             if (position < spanCount) { // top edge
                 outRect.top = spacing;
             }
             outRect.bottom = spacing; // item bottom
         } else {
             // For the same values, left is 0, 10, 20 and right is 20, 10, 0, so each column has
             // 20 in total and the outer edges get none.
             outRect.left = column * spacing / spanCount;
             outRect.right = spacing - (column + 1) * spacing / spanCount;
             // Every row except the first gets top spacing, so the grid has no gap above it.
             if (position >= spanCount) {
                 outRect.top = spacing; // item top
              }
          }
     }
}

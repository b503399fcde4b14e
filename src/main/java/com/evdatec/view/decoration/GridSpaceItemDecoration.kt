package com.evdatec.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Equal spacing for a grid (GridLayoutManager or StaggeredGridLayoutManager). includeEdge also
 * spaces the outer edges. Headers (the first start items) and footers (the last end items) get no
 * spacing.
 */
class GridSpaceItemDecoration(private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    private var mStartFrom = 0 // 头部个数
    private var mEndFromSize = 0 // 尾部个数

    fun setEndFromSize(endFromSize: Int): GridSpaceItemDecoration {
        mEndFromSize = endFromSize
        return this
    }

    fun setNoShowSpace(startFrom: Int, endFromSize: Int): GridSpaceItemDecoration {
        mStartFrom = startFrom
        mEndFromSize = endFromSize
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) - mStartFrom
        if (position < 0 || position >= state.itemCount - mStartFrom - mEndFromSize) return
        val spanCount = when (val manager = parent.layoutManager) {
            is GridLayoutManager -> manager.spanCount
            is StaggeredGridLayoutManager -> manager.spanCount
            else -> 1
        }
        // The layout manager assigns the column before it measures the item
        val column = when (val lp = view.layoutParams) {
            is GridLayoutManager.LayoutParams -> lp.spanIndex
            is StaggeredGridLayoutManager.LayoutParams -> lp.spanIndex
            else -> position % spanCount
        }
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}

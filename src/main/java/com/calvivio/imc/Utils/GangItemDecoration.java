/*
 * Spaces or divides RecyclerView rows. TYPE_LINE reserves a strip below every row and paints it in
 * the divider colour. Any other type pads cards on both sides and below, and adds top padding only
 * above adapter position 0, so each gap between cards is one size high.
 */
package com.calvivio.imc.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvivio.imc.R;

/**
 * 列表的分隔：TYPE_SPACE 卡片之间留空，TYPE_LINE 行之间画一条细线
 */
public class GangItemDecoration extends RecyclerView.ItemDecoration {
    public static final int TYPE_SPACE = 0;
    public static final int TYPE_LINE = 1;

    private final int type;
    private final int size;
    private final Paint paint = new Paint();

    public GangItemDecoration(Context context, int type) {
        this.type = type;
        // One value serves as the line thickness for TYPE_LINE and as the card gap otherwise, read
        // in pixels from the matching dimen.
        size = context.getResources().getDimensionPixelSize(type == TYPE_LINE ? R.dimen.gang_divider : R.dimen.gang_item_space);
        paint.setColor(ContextCompat.getColor(context, R.color.gang_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (type == TYPE_LINE) {
            outRect.set(0, 0, 0, size);
        } else {
            // 第一项上面也留空
            outRect.set(size, parent.getChildAdapterPosition(view) == 0 ? size : 0, size, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (type != TYPE_LINE) {
            return;
        }
        // Only attached children are walked, so each visible row gets its strip from its bottom
        // edge, inside the offset reserved in getItemOffsets.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
        }
    }
}

package cyritro.com.learngenericmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeSquareLayout extends RelativeLayout {
    public RelativeSquareLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // set all children with MATCH_PARENT as height to match square parent height
        for(int i = 0; i < getChildCount(); i++) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getChildAt(i).getLayoutParams();
            // Such children get a fixed height equal to this layout's height, and the change
            // persists into later layouts.
            if (layoutParams.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
                layoutParams.height = bottom - top;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horzMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int horzSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int vertMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int vertSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // prefer an exact width, then an exact height, else the smaller size, to force a square layout
        int mode = horzMode == View.MeasureSpec.EXACTLY && horzSize > 0 ? horzSize :
                vertMode == View.MeasureSpec.EXACTLY && vertSize > 0 ? vertSize :
                        horzSize < vertSize ? horzSize : vertSize;

        // Both dimensions get the same EXACTLY spec, so the result is always square even if that
        // exceeds one constraint.
        mode = View.MeasureSpec.makeMeasureSpec(mode, View.MeasureSpec.EXACTLY);
        super.onMeasure(mode, mode);
    }
}

package com.dorvetec.ohbike.ohbikewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorvetec.ohbike.data.GameData;

import org.xwalk.core.XWalkView;

/**
 * The transparent page over the map. It takes a touch in the top bar, in the bottom region and
 * inside the HTML elements the page registered; elsewhere the touch goes through to the map.
 */
public class DorvetecXWalkView extends XWalkView {
    public OhBikeWebviewHtmlNodes htmlNodes;
    private int topRegionHeight = 0;
    private int bottomRegionTop = Integer.MAX_VALUE;

    public DorvetecXWalkView(Context context) {
        super(context);
    }

    public DorvetecXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Touches above topBarHeight or below bottomHeight (pixels) belong to the page. */
    public void updateHeightRegion(int topBarHeight, int bottomHeight) {
        topRegionHeight = topBarHeight;
        bottomRegionTop = bottomHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        GameData.deviceData.userClickY = event.getRawY();
        if (takesTouch(event.getX(), event.getY())) {
            super.dispatchTouchEvent(event);
            return true;
        }
        return false;
    }

    private boolean takesTouch(float x, float y) {
        if (y <= topRegionHeight || y >= bottomRegionTop) {
            return true;
        }
        return htmlNodes != null && htmlNodes.contains(x * GameData.deviceData.deviceWebWidthRate,
                y * GameData.deviceData.deviceWebHeightRate);
    }
}

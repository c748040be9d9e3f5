/*
 * Scroll container for the app's form screens that acts as its own touch listener. After each
 * layout, when the shared NowShowPage.nowPageId is one of eleven input pages, it compares the last
 * recorded touch height in GameData.deviceData.userClickY with the bottom of the visible window
 * frame, and scrolls the content so that point rises above it. On those same pages onTouch returns
 * false. On all other pages it returns canScroll(), so the event counts as consumed only when the
 * single child is taller than the view.
 */
package com.dorvetec.ohbike.activity;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;

public class KeyBoardScrollView extends ScrollView implements View.OnTouchListener {

    public KeyBoardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnTouchListener(this);
    }

    public KeyBoardScrollView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which has already registered this listener,
        // so the call below sets the same listener again.
        this(context, attrs, 0);

        setOnTouchListener(this);
    }

    public KeyBoardScrollView(Context context) {
        this(context, null);

        setOnTouchListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // On pages with text input, scroll so the touched point stays above the soft keyboard
        if (NowShowPage.nowPageId == NowShowPage.LOGIN_PAGE
                || NowShowPage.nowPageId == NowShowPage.REGISTER_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_POINT
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_VIOLATION
                || NowShowPage.nowPageId == NowShowPage.PAY_PAGE
                || NowShowPage.nowPageId == NowShowPage.MEMBER_SHIP_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_LOCK
                || NowShowPage.nowPageId == NowShowPage.UNFOUND_BIKE_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPLACE_OLD_EMAIL_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPLACE_OLD_PHONE_NUMBER_PAGE
                || NowShowPage.nowPageId == NowShowPage.ADD_CREDIT_CARD_PAGE) {
            Rect r1 = new Rect();
            // The visible display frame leaves out the area covered by the soft keyboard and
            // system bars, so r1.bottom moves up when the keyboard is shown.
            getWindowVisibleDisplayFrame(r1);
            if(GameData.deviceData.userClickY >= r1.bottom){
                float dValue = GameData.deviceData.userClickY - r1.bottom;
                // scrollTo sets an absolute offset, not a relative one, and adds a fixed 100 px
                // margin: a touch at y=1500 under a frame ending at 1200 gives dValue 300 and
                // offset 400. A touch above the frame bottom leaves the scroll position unchanged.
                scrollTo(0, (int) (dValue + 100));
            }

        }
    }

    public boolean canScroll() {
        // Only the first child is measured; with no child the view reports that it cannot scroll.
        View childView = this.getChildAt(0);
        if (childView != null) {
            int childHeight = childView.getHeight();
            return this.getHeight() < childHeight;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(NowShowPage.nowPageId == NowShowPage.LOGIN_PAGE
                || NowShowPage.nowPageId == NowShowPage.REGISTER_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_VIOLATION
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_POINT
                || NowShowPage.nowPageId == NowShowPage.PAY_PAGE
                || NowShowPage.nowPageId == NowShowPage.MEMBER_SHIP_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_LOCK
                || NowShowPage.nowPageId == NowShowPage.UNFOUND_BIKE_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPLACE_OLD_EMAIL_PAGE
                || NowShowPage.nowPageId == NowShowPage.REPLACE_OLD_PHONE_NUMBER_PAGE
                || NowShowPage.nowPageId == NowShowPage.ADD_CREDIT_CARD_PAGE){
            return false;
        }
        return canScroll();
    }
}

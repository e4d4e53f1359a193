package aldaza.rdp.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Space;

import aldaza.rdp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RdpViewRulesTest {

    @Test
    public void touchSlopGrowsWithTheScreenAboveAFloorPerBand() {
        RdpView view = new RdpView(RuntimeEnvironment.getApplication(), null);
        // On a 240×480 screen, 1% of each side (2.4, 4.8) is below the floors of 5 and 8, so the
        // floors win.
        view.computeTouchSlop(240, 480);
        assertEquals(5f, view.touchSlopX, 0);
        assertEquals(8f, view.touchSlopY, 0);
        // On 1080×1920, 1% of each side is 10.8 and 19.2, both above their floors.
        view.computeTouchSlop(1080, 1920);
        assertEquals(10.8f, view.touchSlopX, 0.001);
        assertEquals(19.2f, view.touchSlopY, 0.001);
    }

    @Test
    public void aHorizontalDrawerPutsHandleAndContentSideBySide() throws Exception {
        WrapSlidingDrawer drawer = new WrapSlidingDrawer(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "horizontal")
                .addAttribute(android.R.attr.handle, "@id/menuhandler")
                .addAttribute(android.R.attr.content, "@id/menucontent").build());
        View handle = new Space(RuntimeEnvironment.getApplication());
        handle.setId(R.id.menuhandler);
        handle.setMinimumWidth(30);
        handle.setMinimumHeight(10);
        View content = new Space(RuntimeEnvironment.getApplication());
        content.setId(R.id.menucontent);
        content.setMinimumWidth(100);
        content.setMinimumHeight(50);
        drawer.addView(handle);
        drawer.addView(content);
        // onFinishInflate is what finds the handle and content by id. It is protected, so it is
        // called by reflection here.
        java.lang.reflect.Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(drawer);
        drawer.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        // Side by side, the widths add (30 + 100 = 130) and the height is the taller child's, 50.
        assertEquals(130, drawer.getMeasuredWidth());
        assertEquals(50, drawer.getMeasuredHeight());
    }
}

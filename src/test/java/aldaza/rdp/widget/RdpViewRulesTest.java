package aldaza.rdp.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RdpViewRulesTest {

    @Test
    public void touchSlopGrowsWithTheScreenAboveAFloorPerBand() {
        RdpView view = new RdpView(RuntimeEnvironment.getApplication(), null);
        view.computeTouchSlop(240, 480);
        assertEquals(5f, view.touchSlopX, 0);
        assertEquals(8f, view.touchSlopY, 0);
        view.computeTouchSlop(1080, 1920);
        assertEquals(10.8f, view.touchSlopX, 0.001);
        assertEquals(19.2f, view.touchSlopY, 0.001);
    }
}

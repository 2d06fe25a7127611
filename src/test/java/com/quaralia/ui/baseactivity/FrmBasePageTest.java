/*
 * Tests the FrmBaseActivity and FrmBaseFragment page base through small subclasses. setLayout puts
 * the layout into baseContent and the nested binding class fills input; destroy unbinds it and
 * cancels calls added to PageControl. The nav bar routes its clicks, the status page shows texts
 * and reloads, and a fragment with pageStyle -1 gets no nav bar.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.StatusControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * All page classes are public static nested classes, so the base can find and build them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FrmBasePageTest {

    /**
     * A page as the app writes them: setLayout in onCreate, views bound by a checked-in binding.
     */
    public static class TestPageActivity extends FrmBaseActivity {
        /**
         * Filled by TestPageActivity_ViewBinding and set back to null by its unbind().
         */
        EditText input;
        /**
         * -1 until onNbRight reports a clicked index.
         */
        int rightIndex = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setLayout runs after super.onCreate, as app pages call it.
            setLayout(R.layout.frm_scan_capture);
            setTitle("Page");
        }

        @Override
        public void onNbRight(View view, int index) {
            rightIndex = index;
        }
    }

    /**
     * Named with the target's name plus "_ViewBinding", so the binding lookup finds it for
     * TestPageActivity.
     */
    public static class TestPageActivity_ViewBinding implements Unbinder {
        private TestPageActivity target;

        public TestPageActivity_ViewBinding(TestPageActivity target, View source) {
            this.target = target;
            // findRequiredViewAsType throws if frm_scan_input is absent, so the layout must
            // contain it.
            target.input = Utils.findRequiredViewAsType(source, R.id.frm_scan_input, "field 'input'", EditText.class);
        }

        @Override
        public void unbind() {
            // Clearing the field is what lets the test see that destroy unbound the page.
            target.input = null;
            target = null;
        }
    }

    public static class TestPageFragment extends FrmBaseFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The fragment sets its layout in onActivityCreated, after the base has built its page
            // control.
            setLayout(R.layout.frm_common_search);
        }
    }

    /**
     * A request that only records its cancellation.
     */
    static class RecordingCall implements Call<Object> {
        /**
         * Set by cancel() and read by the test after destroy.
         */
        boolean canceled;

        @Override
        public Response<Object> execute() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void enqueue(Callback<Object> callback) {
        }

        @Override
        public boolean isExecuted() {
            return false;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<Object> clone() {
            // clone returns this, so a cancel made on a clone still shows on the recorded object.
            return this;
        }

        @Override
        public Request request() {
            return null;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }

    @Test
    public void setLayoutShowsTheLayoutInTheBaseAndDestroyReleasesIt() {
        // setup() runs create, start and resume, which includes the binding.
        ActivityController<TestPageActivity> controller = Robolectric.buildActivity(TestPageActivity.class).setup();
        TestPageActivity page = controller.get();
        PageControl pageControl = page.pageControl;

        assertNotNull(page.input);
        // The bound view's grandparent is baseContent, so the layout sits one level inside it.
        assertSame(page.findViewById(R.id.baseContent), page.input.getParent().getParent());
        ViewGroup root = (ViewGroup) page.findViewById(R.id.root_layout);
        // The nav bar view is the first child of root_layout.
        assertSame(pageControl.getNbBar().getNbView(), root.getChildAt(0));
        assertEquals("Page", page.getNbViewHolder().tvTitle.getText().toString());
        // An activity's page control has no fragment.
        assertNull(pageControl.getFragment());

        RecordingCall call = new RecordingCall();
        // The call is only registered; destroy must cancel it.
        pageControl.addCall(call);
        // destroy() both unbinds the views and cancels registered calls, which the two asserts
        // below check.
        controller.pause().stop().destroy();
        assertNull(page.input);
        assertTrue(call.canceled);
    }

    @Test
    public void navBarRoutesItsClicksToThePage() {
        TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class).setup().get();

        // The second right-hand item must report index 1.
        page.getNbViewHolder().nbRightTvs[1].performClick();
        assertEquals(1, page.rightIndex);
        assertFalse(page.isFinishing());
        // The back button finishes the page.
        page.getNbViewHolder().backButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void statusPageShowsTheCodeAndReloads() {
        TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class).setup().get();
        StatusControl status = page.pageControl.getStatusPage();
        final AtomicBoolean reloaded = new AtomicBoolean();
        status.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloaded.set(true);
            }
        });
        View content = page.findViewById(R.id.baseContent);

        // Status 2 shows the status view and makes the content INVISIBLE, not GONE.
        status.showStatus(2);
        assertEquals(View.VISIBLE, status.getStatusView().getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        TextView text = (TextView) status.getStatusView().findViewById(R.id.frm_status_text);
        // The text is entry 2 of frm_status_texts, the same index that was passed to showStatus.
        assertEquals(page.getResources().getStringArray(R.array.frm_status_texts)[2], text.getText().toString());
        status.getStatusView().findViewById(R.id.frm_status_reload).performClick();
        assertTrue(reloaded.get());

        // hideStatus returns both views to their normal visibility.
        status.hideStatus();
        assertEquals(View.GONE, status.getStatusView().getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void pageStyleMinusOneGivesAFragmentWithoutNavBar() {
        TestPageActivity host = Robolectric.buildActivity(TestPageActivity.class).setup().get();
        TestPageFragment bare = new TestPageFragment();
        Bundle args = new Bundle();
        // pageStyle -1 in the arguments asks for a page without a nav bar.
        args.putInt("pageStyle", -1);
        bare.setArguments(args);
        TestPageFragment withBar = new TestPageFragment();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.baseContent, bare).add(R.id.baseContent, withBar).commitNow();

        assertNull(bare.pageControl.getNbBar());
        // Without a nav bar the root holds only one child.
        assertEquals(1, ((ViewGroup) bare.pageControl.getRootView()).getChildCount());
        // hideNbBar with no nav bar must not throw.
        bare.pageControl.hideNbBar();
        assertNotNull(bare.pageControl.getStatusPage());
        assertNotNull(bare.findViewById(R.id.frm_search_input));
        // A fragment's page control refers back to that fragment.
        assertSame(bare, bare.pageControl.getFragment());

        assertNotNull(withBar.pageControl.getNbBar());
        // The back button on the fragment's nav bar finishes the host activity.
        withBar.pageControl.getNbBar().getViewHolder().backButton.performClick();
        assertTrue(host.isFinishing());
    }
}

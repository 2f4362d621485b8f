package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.shell.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.float_btn_kefu).getVisibility());
    }
}

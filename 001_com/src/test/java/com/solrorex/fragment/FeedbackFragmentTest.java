package com.solrorex.fragment;

import static com.solrorex.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.TestDevice;
import com.solrorex.activity.LTDefaultFragmentActivity;
import com.solrorex.stat.StatLoggerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/** The feedback form: its limits, the empty tip, and the POST that reaches the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private LTDefaultFragmentActivity form;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // Fragment id 2 opens the feedback form.
        form = SettingFragmentTest.open(2);
    }

    private String commit(String content, String phone, String qq) {
        // Reset, so that a commit showing no toast returns null rather than an earlier test's
        // text.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.lt_feedback_content)).setText(content);
        ((EditText) form.findViewById(R.id.lt_feedback_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.lt_feedback_qq)).setText(qq);
        click(form, R.id.lt_feedback_commit);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Repeats s n times; for example, repeat("ab", 3) is "ababab".
     */
    private static String repeat(String s, int n) {
        char[] c = new char[n * s.length()];
        for (int i = 0; i < n; i++) s.getChars(0, s.length(), c, i * s.length());
        return new String(c);
    }

    @Test
    public void limitsCountChineseTwice() {
        // Content is limited to 400 units with a Chinese character counting 2: 401 "a" or 201
        // Chinese characters (402 units) is too long.
        assertEquals(text(R.string.lt_text_feedback_content_too_long), commit(repeat("a", 401), "", ""));
        assertEquals(text(R.string.lt_text_feedback_content_too_long), commit(repeat("好", 201), "", ""));
        // The phone limit is 50 digits. The qq limit is 50 units: 26 Chinese characters (52 units)
        // is too long, 25 (50 units) passes.
        assertEquals(text(R.string.lt_text_feedback_phone_too_long), commit("ok", repeat("1", 51), ""));
        assertEquals(text(R.string.lt_text_feedback_qq_too_long), commit("ok", "", repeat("号", 26)));
        // at the limits it passes the checks; blank content then shows the tip
        assertEquals(null, commit(repeat(" ", 400), repeat("1", 50), repeat("号", 25)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lt_feedback_empty_tips).getVisibility());
        ((EditText) form.findViewById(R.id.lt_feedback_content)).setText("x");
        assertEquals(View.GONE, form.findViewById(R.id.lt_feedback_empty_tips).getVisibility());
    }

    @Test
    public void commitPostsToTheFeedbackServer() throws Exception {
        File received = new File(System.getProperty("stubserver.data"), "received");
        // The count is taken before and after, so requests saved by other tests do not affect the
        // result.
        int before = feedbackRequests(received);
        String content = "the strobe is too fast " + UUID.randomUUID();
        assertEquals(null, commit(content, "12345", "678"));
        TextView button = form.findViewById(R.id.lt_feedback_commit);
        // While the post is in flight, the button is disabled and shows the committing text.
        assertFalse(button.isEnabled());
        assertEquals(text(R.string.lt_text_commiting), button.getText().toString());
        StatLoggerTest.waitUntil(() -> text(R.string.lt_text_feedback_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertEquals(before + 1, feedbackRequests(received));

        // the body is RSA-encrypted gzip'd JSON, which the server opens with its private key
        JSONObject json = null;
        for (File f : new File(System.getProperty("stubserver.data"), "feedback").listFiles()) {
            String body = new String(Files.readAllBytes(f.toPath()));
            if (body.contains(content)) {
                json = new JSONObject(body);
            }
        }
        assertEquals(content, json.getJSONObject("data").getString("content"));
        assertEquals("", json.getString("sign"));
        assertEquals("YOUR_CALLER_ID", json.getJSONObject("client").getString("caller"));
    }

    private static int feedbackRequests(File dir) {
        // Each received request is saved as a .bin file whose name holds the host and path.
        String[] names = dir.list((d, n) -> n.contains("api.torchapp.example") && n.contains("feedback") && n.endsWith(".bin"));
        assertNotNull(names);
        return (int) Arrays.stream(names).count();
    }
}

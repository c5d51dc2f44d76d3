package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The response check every backend call goes through. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void successNeedsStatus200AndFailuresCarryTheServerMessage() {
        assertTrue(AppUtils.isSuccess("{\"status_code\":\"200\",\"message\":\"ok\",\"data\":[]}"));
        assertTrue(AppUtils.isValidResponse("{\"status_code\":200}"));

        String failure = "{\"status_code\":\"401\",\"message\":\"Invalid credentials\"}";
        assertFalse(AppUtils.isSuccess(failure));
        assertTrue(AppUtils.isErrorResponse(failure));
        assertEquals("Invalid credentials", AppUtils.getErrorMessage(failure));

        // no answer at all is neither a success nor a failure the server gave
        assertFalse(AppUtils.isSuccess(""));
        assertFalse(AppUtils.isErrorResponse(""));
        assertFalse(AppUtils.isSuccess("<html>502</html>"));
    }
}

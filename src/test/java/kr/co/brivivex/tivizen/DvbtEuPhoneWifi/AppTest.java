package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What each test of the running app has: a folder for its air file, the application, and its activities ended after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();

	@After
	public void close() {
		Host.close();
	}
}

package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valups.brengine.BREngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareUsbActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void connectedDeviceOpensMainScreenWithTheEngineChannels() throws IOException {
		Host.onAir(folder.getRoot(), "device connected",
				"service 474000000 1 1 tv sd ok One",
				"service 482000000 2 2 tv sd ok Two");
		Host.engineHoldsScan("DEU", 474000000, 482000000);

		PrepareUsbActivity splash = Host.launch();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RootFragmentActivity.class.getName(), next.getComponent().getClassName());
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		assertEquals(2, app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED).size());
		assertEquals("One", app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED).get(0).getName());
		assertEquals(true, splash.isFinishing());
	}
}

/*
 * Drives channel editing through the real screens. An air file with three services on one
 * frequency and a stored scan feed the launch; the splash is followed to the main screen, and menu
 * item 3 enters edit mode. Lists are read by having their adapters build fresh cells, so the
 * checks see adapter state rather than drawn views. A cancelled edit must leave the order
 * untouched, while a done edit must renumber, refresh the overlay list and survive a relaunch.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.row;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import kr.co.brivivex.baristar.util.BNResourceManager;

/** Channel edit from the main screen's menu: hide and move, then done or cancel. */
public class ChannelEditTest extends AppTest {
	/**
	 * Clicks a child of a cell the adapter builds anew, so the click reaches the listener the
	 * adapter wires, not a view on screen.
	 */
	private static void click(Activity main, int position, String id) {
		row(main, position).findViewById(BNResourceManager.getId(id)).performClick();
	}

	/** The texts with id textId of the cells of the list listId, as its adapter makes them, joined by ", ". */
	private static String names(Activity main, String listId, String textId) {
		AdapterView<?> list = (AdapterView<?>) view(main, listId);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View cell = list.getAdapter().getView(i, null, list);
			names.append(i == 0 ? "" : ", ").append(((TextView) cell.findViewById(BNResourceManager.getId(textId))).getText());
		}
		return names.toString();
	}

	private static String rows(Activity main) {
		return names(main, "channel_list_view", "cell_channel_name");
	}

	@Test
	public void hidingOneChannelAndMovingAnotherIsSavedOnDoneAndHoldsAfterARestartWhileCancelSavesNothing() throws Exception {
		Host.onAir(folder.getRoot(), "device connected",
				"service 474000000 1 1 tv sd ok One",
				"service 474000000 2 2 tv sd ok Two",
				"service 474000000 3 3 tv sd ok Three");
		Host.engineHoldsScan("DEU", 474000000);
		// With auto-rotate off, the screen button turns on; the wait below treats that as the sign
		// that the main screen is ready.
		app.setAutoRotate(false);
		Activity main = Host.follow(Host.launch());
		assertTrue(Host.waitFor(() -> view(main, "overlayScreenBtn").isEnabled(), 5));

		shadowOf(main).clickMenuItem(3);
		assertEquals(View.VISIBLE, view(main, "channel_list_edit_bar").getVisibility());
		assertEquals(View.VISIBLE, row(main, 0).findViewById(BNResourceManager.getId("cell_channel_hidden")).getVisibility());
		// Edit mode disables the screen button.
		assertTrue(Host.waitFor(() -> !view(main, "overlayScreenBtn").isEnabled(), 3));
		click(main, 0, "cell_channel_hidden");
		// Row 2 moves above row 1, giving One, Three, Two. The hidden One still shows while
		// editing.
		click(main, 2, "cell_channel_up");
		assertEquals("1  One, 3  Three, 2  Two", rows(main));
		view(main, "channel_list_edit_cancel").performClick();
		assertEquals(View.GONE, view(main, "channel_list_edit_bar").getVisibility());
		assertEquals("1  One, 2  Two, 3  Three", rows(main));

		shadowOf(main).clickMenuItem(3);
		assertEquals("1  One, 2  Two, 3  Three", rows(main));
		click(main, 1, "cell_channel_hidden");
		// Three moves from row 2 to row 1, then to row 0, giving Three, One, Two. Done then drops
		// the hidden Two and renumbers the rest from 1.
		click(main, 2, "cell_channel_up");
		click(main, 1, "cell_channel_up");
		view(main, "channel_list_edit_done").performClick();
		assertFalse(app.isEditMode());
		assertEquals("1  Three, 2  One", rows(main));
		assertEquals("Three, One", names(main, "horizontalVideolistview", "overlay_channel_name"));
		assertEquals("One", app.getCurrentChannel().getName());

		Host.close();
		Activity again = Host.follow(Host.launch());
		assertEquals("1  Three, 2  One", rows(again));
		shadowOf(again).clickMenuItem(3);
		// In edit mode, hidden channels reappear after the shown ones with their box still ticked.
		assertEquals("1  Three, 2  One, 3  Two", rows(again));
		assertTrue(((android.widget.CheckBox) row(again, 2).findViewById(BNResourceManager.getId("cell_channel_hidden"))).isChecked());
	}
}

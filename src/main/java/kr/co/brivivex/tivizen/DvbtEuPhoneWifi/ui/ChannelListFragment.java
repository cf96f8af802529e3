/*
 * Registers itself as AppDelegate's UI event handler, so edit-mode and engine-mode changes call
 * back into reloadData. All rows go through one RowAdapter of plain objects: reloadData picks the
 * source by shownType and edit mode, and getView tells a recording from a channel by its class.
 * Playback is handed to the MoviePlayerFragment in root_player_container, which is asked to stop a
 * running recording first. Edit mode works on the list from getChannelListForEdit, changing
 * orderTemp and temp-hidden flags in place until finishEdit saves them to the engine or cancelEdit
 * drops them.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

/**
 * The list beside the player, in three tabs: TV (type 1) and radio (type 2) channels with their
 * current program, and the recorded files (type 3). Choosing a row plays it; a long press on a
 * recording offers to delete it. In edit mode it shows the channels of the tab, hidden ones
 * included, to hide or move.
 */
public class ChannelListFragment extends BNFragment implements AppDelegate.UIEventHandler {
	private AppDelegate appDelegate;
	private ListView listView;
	private View editBar;
	private RowAdapter adapter;
	/**
	 * The tab being listed; kept apart from AppDelegate's selected tab, since entering edit mode
	 * can move it off the file tab without a tab click.
	 */
	private int shownType = AppDelegate.VIDEO_TAB_SELECTED;
	/**
	 * The list being edited as returned by getChannelListForEdit; moveChannel swaps within it, so
	 * it only means something while edit mode shows a channel tab.
	 */
	private List<TvnbChannel> editList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appDelegate = (AppDelegate) getActivity().getApplicationContext();
		// AppDelegate holds one handler, so the fragment created last takes the slot.
		appDelegate.uiEventHandler = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(BNResourceManager.getLayout("fragment_channel_list"), container, false);
		listView = (ListView) root.findViewById(BNResourceManager.getId("channel_list_view"));
		editBar = root.findViewById(BNResourceManager.getId("channel_list_edit_bar"));
		adapter = new RowAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowChosen(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press deletes only recordings, and not in edit mode; returning false leaves
				// the press unconsumed.
				if (shownType != AppDelegate.FILE_TAB_SELECTED || appDelegate.isEditMode()) {
					return false;
				}
				showDeleteDialog(position);
				return true;
			}
		});
		String[] tabs = { "channel_list_tab_tv", "channel_list_tab_radio", "channel_list_tab_file" };
		for (int i = 0; i < tabs.length; i++) {
			// Tab i is type i + 1, matching 1 TV, 2 radio, 3 files; each listener captures its own
			// final copy.
			final int type = i + 1;
			root.findViewById(BNResourceManager.getId(tabs[i])).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file tab is ignored in edit mode, since recordings have no order or
					// hidden flag to edit.
					if (appDelegate.isEditMode() && type == AppDelegate.FILE_TAB_SELECTED) {
						return;
					}
					appDelegate.setSelectedTabType(type);
					reloadData(type);
				}
			});
		}
		root.findViewById(BNResourceManager.getId("channel_list_edit_done")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
		root.findViewById(BNResourceManager.getId("channel_list_edit_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
		// Opens on the tab AppDelegate last saved.
		reloadData(appDelegate.getSelectedTabType());
		return root;
	}

	@Override
	public void onDestroy() {
		// Clears the slot only while it still points here, so a newer instance that took it stays
		// registered.
		if (appDelegate.uiEventHandler == this) {
			appDelegate.uiEventHandler = null;
		}
		super.onDestroy();
	}

	private MoviePlayerFragment player() {
		return (MoviePlayerFragment) getFragmentManager().findFragmentById(BNResourceManager.getId("root_player_container"));
	}

	/** Refills the list with the rows of type (1 TV, 2 radio, 3 recorded files). */
	public void reloadData(int type) {
		shownType = type;
		// Called through the handler before the view exists, it only records the type.
		if (listView == null) {
			return;
		}
		List<?> rows;
		// In edit mode the edit list itself is kept, so moveChannel reorders the same channel
		// objects the rows show.
		if (appDelegate.isEditMode() && type != AppDelegate.FILE_TAB_SELECTED) {
			editList = appDelegate.getChannelListForEdit(type);
			rows = editList;
		} else if (type == AppDelegate.FILE_TAB_SELECTED) {
			// A null recording list is shown as an empty one.
			rows = appDelegate.getRecordFileList() != null ? appDelegate.getRecordFileList() : new ArrayList<FileProgram>();
		} else {
			rows = appDelegate.getChannelList(type);
		}
		// The adapter gets a copy of the rows, which is why moveChannel hands it a fresh copy
		// after each swap.
		adapter.setArrayList(new ArrayList<Object>(rows));
		adapter.reloadData();
	}

	/** Marks the current channel or file again. */
	public void updateDisplay(int type) {
		if (adapter != null) {
			adapter.reloadData();
		}
	}

	/**
	 * Redraws only while recordings are shown, since only their marked row depends on the file
	 * index.
	 */
	public void updateFileUiIndex() {
		if (adapter != null && shownType == AppDelegate.FILE_TAB_SELECTED) {
			adapter.reloadData();
		}
	}

	private void onRowChosen(int position) {
		MoviePlayerFragment player = player();
		if (appDelegate.isEditMode()) {
			return;
		}
		// A recording plays even when it is the current one; on a channel tab play starts only
		// when the row or the play type differs from what is playing, so tapping the playing
		// channel does nothing.
		if (shownType == AppDelegate.FILE_TAB_SELECTED) {
			appDelegate.setSelectedPlayType(AppDelegate.FILE_TAB_SELECTED);
			// While recording, the position goes to the stop-record dialog instead of being played
			// at once.
			if (player.isRecording()) {
				player.showStopRecordDlg(null, false, position, MoviePlayerFragment.StopRecordDialogOption.Vanilla);
			} else {
				player.startFilePlay(position);
			}
		} else if (appDelegate.getCurrentChIndex() != position || appDelegate.getSelectedPlayType() != shownType) {
			appDelegate.setSelectedPlayType(shownType);
			if (player.isRecording()) {
				player.showStopRecordDlg(null, false, position, MoviePlayerFragment.StopRecordDialogOption.Vanilla);
			} else {
				player.startPlay(position);
			}
		}
	}

	private void showDeleteDialog(final int position) {
		final ThemeAlertDialog dialog = new ThemeAlertDialog(getActivity(), BNResourceManager.getStyle("Theme.Dialog"));
		dialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		dialog.setThemeTitle(getString(BNResourceManager.getString("channel_list_delete_title")));
		// The message is the recording's channel name, looked up by the same position the delete
		// uses.
		dialog.setThemeMessage(appDelegate.getFile(position).getChannelName());
		dialog.setThemeCancelBtnVisible(true);
		dialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteRecordedFile(position);
			}
		});
		dialog.show();
	}

	/** Stops the file first when it is the one playing; the current index follows the list. */
	private void deleteRecordedFile(int position) {
		int current = appDelegate.getCurrentFlIndex();
		// Only the playing file is stopped before deletion; current is read first because the
		// index is fixed up after the list shrinks.
		if (position == current && appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED) {
			player().stopRecordedFilePlay();
		}
		appDelegate.deleteRecordedFile(appDelegate.getFile(position));
		appDelegate.saveRecordFileList();
		// Files after the deleted one move up a place: with current 4, deleting 2 makes it 3;
		// deleting the current file leaves none current (-1); deleting a later one changes
		// nothing.
		if (position < current) {
			appDelegate.setCurrentFlIndex(current - 1);
		} else if (position == current) {
			appDelegate.setCurrentFlIndex(-1);
		}
		reloadData(AppDelegate.FILE_TAB_SELECTED);
	}

	// ------------------------------------------------------------------ edit mode

	@Override
	public void onEditModeChanged() {
		// Edit mode has no file view, so the list moves to the tab of the play type, radio when
		// radio plays and TV otherwise; the other type is 1 + 2 - shownType, for example 2 when TV
		// (1) is shown.
		if (appDelegate.isEditMode()) {
			if (shownType == AppDelegate.FILE_TAB_SELECTED) {
				shownType = appDelegate.getSelectedPlayType() == AppDelegate.RADIO_TAB_SELECTED
						? AppDelegate.RADIO_TAB_SELECTED : AppDelegate.VIDEO_TAB_SELECTED;
			}
			// The save takes every channel's orderTemp, so the other type's are set from its
			// numbers too.
			appDelegate.getChannelListForEdit(AppDelegate.VIDEO_TAB_SELECTED + AppDelegate.RADIO_TAB_SELECTED - shownType);
		}
		// Done and Cancel are only reachable while editing.
		editBar.setVisibility(appDelegate.isEditMode() ? View.VISIBLE : View.GONE);
		reloadData(shownType);
	}

	@Override
	public void onEngineModeChanged(int mode) {
		// Refills the tab shown, in edit mode its edit list as well.
		reloadData(shownType);
	}

	/** Moves the edited channel at position one place by step (-1 up, 1 down). */
	private void moveChannel(int position, int step) {
		// other is the neighbour to swap with; moving the first row up or the last row down does
		// nothing.
		int other = position + step;
		if (other < 0 || other >= editList.size()) {
			return;
		}
		TvnbChannel a = editList.get(position);
		TvnbChannel b = editList.get(other);
		// orderTemp values swap along with the rows, so each position keeps its order number: a at
		// 3 with 7 and b at 4 with 8 become b at 3 with 7 and a at 4 with 8.
		int order = a.orderTemp;
		a.orderTemp = b.orderTemp;
		b.orderTemp = order;
		editList.set(position, b);
		editList.set(other, a);
		adapter.setArrayList(new ArrayList<Object>(editList));
		adapter.reloadData();
	}

	/** Saves the hidden flags and order to the engine, and plays on from the same channel. */
	private void finishEdit() {
		// The current channel is taken before the save and reload, since its index changes once
		// hidden and moved channels are applied.
		TvnbChannel current = appDelegate.getCurrentChannel();
		appDelegate.saveChannelListToEngine(true);
		appDelegate.reloadData();
		appDelegate.setEditMode(false);
		List<TvnbChannel> list = appDelegate.getChannelList(appDelegate.getSelectedPlayType());
		// The channel is found again by frequency and program number; with no current channel or
		// no list the index is 0, and an empty or missing list makes it -1, nothing current.
		int index = current == null || list == null ? 0
				: appDelegate.findMatchedChannelIndex(current.getFrequency(), current.getProgramNumber());
		appDelegate.setCurrentChInfo(list == null || list.isEmpty() ? -1 : index);
		// The player's overlay channel list is refreshed after the save.
		player().refreshOverlayChannelList();
		reloadData(shownType);
	}

	/** Leaves edit mode without saving; the temp-hidden flags go back to the saved ones. */
	public void cancelEdit() {
		appDelegate.getChannelListForEdit(shownType);
		appDelegate.setEditMode(false);
	}

	// ------------------------------------------------------------------ rows

	private class RowAdapter extends BNBaseAdapter<Object> {
		RowAdapter(Context context) {
			super(context, BNResourceManager.getLayout("cell_channel_list"));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every state below is set on both paths, never left from an
			// earlier row.
			View row = convertView != null ? convertView : mInflater.inflate(mLayout, parent, false);
			TextView name = (TextView) row.findViewById(BNResourceManager.getId("cell_channel_name"));
			TextView sub = (TextView) row.findViewById(BNResourceManager.getId("cell_channel_sub"));
			CheckBox hidden = (CheckBox) row.findViewById(BNResourceManager.getId("cell_channel_hidden"));
			View editButtons = row.findViewById(BNResourceManager.getId("cell_channel_edit_buttons"));
			boolean edit = appDelegate.isEditMode() && shownType != AppDelegate.FILE_TAB_SELECTED;
			// The old listener is removed before setChecked, or a recycled row's listener would
			// write the new check state into the channel it was last bound to.
			hidden.setOnCheckedChangeListener(null);
			hidden.setVisibility(edit ? View.VISIBLE : View.GONE);
			editButtons.setVisibility(edit ? View.VISIBLE : View.GONE);
			boolean marked;
			Object item = getItem(position);
			if (item instanceof FileProgram) {
				FileProgram file = (FileProgram) item;
				name.setText(file.getChannelName());
				sub.setText((file.isEmptyEpg() ? "" : file.getProgramName() + "  "
						+ android.text.format.DateFormat.getDateFormat(getActivity()).format(file.getEpgStartTime())
						+ " " + Util.getHMString(file.getEpgStartTime()) + "  ")
						+ file.getRecordDurationHHMMStr()
						+ (file.isWatched() ? "  " + getString(BNResourceManager.getString("channel_list_watched")) : ""));
				// A recording is marked only when files are playing and it sits at the current
				// file index.
				marked = appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED && position == appDelegate.getCurrentFlIndex();
			} else {
				final TvnbChannel channel = (TvnbChannel) item;
				name.setText(channel.getT1ChannelInfo().sequenceNo + "  " + channel.getName());
				// In edit mode no program is shown and no row is marked, since edit-list
				// positions, which include hidden channels, need not line up with the channel list
				// the lookup uses.
				TvnbEpgProgram program = edit ? null : appDelegate.getCurrentEpgProgram(position, shownType);
				sub.setText(program == null ? "" : program.getStartTimeHHMMStr() + "~" + program.getEndTimeHHMMStr() + "  " + program.getName());
				marked = !edit && appDelegate.getSelectedPlayType() == shownType && position == appDelegate.getCurrentChIndex();
				if (edit) {
					hidden.setChecked(channel.isTempHidden());
					hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							channel.setIsTempHidden(isChecked);
						}
					});
					// The buttons capture this row's position; each swap reloads the adapter, so
					// they are rebound to the new positions.
					row.findViewById(BNResourceManager.getId("cell_channel_up")).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							moveChannel(position, -1);
						}
					});
					row.findViewById(BNResourceManager.getId("cell_channel_down")).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							moveChannel(position, 1);
						}
					});
				}
			}
			// Marked rows get the orange colour and the rest transparent; both are set because the
			// row may be recycled.
			row.setBackgroundResource(BNResourceManager.getColor(marked ? "C_Orange3" : "C_Transparent"));
			return row;
		}
	}
}

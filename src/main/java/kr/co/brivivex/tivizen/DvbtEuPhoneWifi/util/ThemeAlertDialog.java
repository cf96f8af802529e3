/*
 * Builds the app's alert from a layout found by name through BNResourceManager and keeps
 * references to its five views, so every later setter changes that one inflated layout. The
 * constructor makes both buttons dismiss the dialog. Callers then set texts, listeners and
 * visibility before showing it, and any listener they install replaces that default dismissal.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.brivivex.baristar.util.BNResourceManager;

/**
 * The app's alert: a title, a message, an optional "don't show again" box, an OK button and an
 * optional second button. One instance is often reused, so every setter may be called again.
 */
public class ThemeAlertDialog extends Dialog {
	private final TextView title;
	private final TextView message;
	private final CheckBox showAgainOption;
	private final Button okButton;
	private final Button cancelButton;

	public ThemeAlertDialog(Context context, int style) {
		super(context, style);
		// Must come before setContentView, because Android refuses a window feature requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(BNResourceManager.getLayout("dialog_theme_alert"));
		title = (TextView) findViewById(BNResourceManager.getId("theme_title"));
		message = (TextView) findViewById(BNResourceManager.getId("theme_message"));
		showAgainOption = (CheckBox) findViewById(BNResourceManager.getId("theme_show_again"));
		okButton = (Button) findViewById(BNResourceManager.getId("theme_btn_ok"));
		cancelButton = (Button) findViewById(BNResourceManager.getId("theme_btn_cancel"));
		// These are defaults only. A listener passed to setOKButtonListener or
		// setCancelButtonListener replaces them, so it must call dismiss itself if the dialog
		// should close.
		setOKButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setCancelButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Nine tenths of the screen's width in portrait, six tenths in landscape. */
	public void setAdjustLayoutWidth(int orientation) {
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		// Multiplies before dividing so integer math keeps precision. A 1080-pixel width gives 648
		// in landscape and 972 otherwise.
		width = orientation == Configuration.ORIENTATION_LANDSCAPE ? width * 6 / 10 : width * 9 / 10;
		// The height wraps the content, so only the width follows the screen.
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setThemeTitle(String text) { title.setText(text); }
	public void setThemeMessage(String text) { message.setText(text); }
	public void setBtn_submitText(String text) { okButton.setText(text); }
	public void setThemeCancelBtnSettext(String text) { cancelButton.setText(text); }

	public void setThemeCancelBtnVisible(boolean visible) {
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOKButtonListener(View.OnClickListener listener) { okButton.setOnClickListener(listener); }
	public void setCancelButtonListener(View.OnClickListener listener) { cancelButton.setOnClickListener(listener); }

	public void setVisibleShowAgainOption(int visibility) {
		// Unchecked on every call, so a reused dialog never starts with a box that an earlier use
		// left ticked.
		showAgainOption.setChecked(false);
		showAgainOption.setVisibility(visibility);
	}

	public boolean isShowAgainOptionChecked() {
		return showAgainOption.isChecked();
	}
}

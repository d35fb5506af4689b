/*
 * Exercises the saved-device list on the home screen with two paired lights: an empty delete only
 * warns, a light is renamed through a dialog, a recycled row keeps the right selection, and
 * select-all plus a confirmed delete clears both lists and the "sp_address" and "deviceInfo"
 * preferences. A deleted light found again by a scan shows the lighting icon instead of its
 * switch.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the saved-device list: rename, select all and delete after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SavedListJobTest {

	@Test
	public void savedLightsAreRenamedSelectedAndDeleted() {
		HomeActivity home = AppRun.pairedHome(AppRun.A, AppRun.B);
		ListView saved = AppRun.savedList(home, 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_create).getVisibility());

		// Nothing checked: deleting only asks for a choice.
		home.findViewById(R.id.bt_sgDelete).performClick();
		// With no box checked, pressing delete shows this toast.
		assertEquals("Please choose the device to delete !", ShadowToast.getTextOfLatestToast());

		AppRun.row(saved, R.id.sglist_single_led_name, "Bough_LED_1")
				.findViewById(R.id.sglist_single_led_name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_newname)).setText(" Desk lamp ");
		// The entered name has spaces around it; the stored name is expected trimmed to "Desk
		// lamp".
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("the dialog closes", 2, () -> !rename.isShowing());
		// Row order in the saved list is not fixed, so the renamed light is whichever of the two
		// now has the new name.
		String renamed = home.readDeviceInfo(AppRun.A).getLedName().equals("Desk lamp") ? AppRun.A : AppRun.B;
		assertEquals("Desk lamp", home.readDeviceInfo(renamed).getLedName());
		AppRun.until("the light list shows the new name", 2,
				() -> AppRun.row(AppRun.lightList(home), R.id.hflist_single_led_name, "Desk lamp") != null);

		// A checked light's row shown again for the other light, as on scrolling, keeps the
		// first light chosen.
		((CheckBox) saved.getChildAt(0).findViewById(R.id.sglist_single_led_check)).setChecked(true);
		// Reusing row 0's view for the second light, as scrolling does, must not add it:
		// macAddressGroup then holds one address only.
		saved.getAdapter().getView(1, saved.getChildAt(0), saved);
		assertEquals(1, HomeActivity.macAddressGroup.size());

		home.findViewById(R.id.bt_sgSelect).performClick();
		AppRun.until("every box checked", 2, () -> checked(saved, 0) && checked(saved, 1));
		home.findViewById(R.id.bt_sgDelete).performClick();
		// Deleting asks for confirmation, and the positive button is what removes the lights.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("the lists are empty", 2, () -> saved.getChildCount() == 0);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("sp_address", 0).getAll().isEmpty());
		assertNull(home.readDeviceInfo(AppRun.A));
		assertNull(AppRun.lightRow(home, AppRun.B));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("deviceInfo", 0).contains(AppRun.B));

		// A deleted light stays paired to itself: found again, it only shows the lighting icon.
		home.findViewById(R.id.img_group).performClick();
		// Opening the group tab and dragging the light list starts a new scan that finds the
		// deleted light again.
		AppRun.drag(AppRun.lightList(home), 300);
		AppRun.until("the deleted light shows the lighting icon", 10,
				() -> AppRun.shows(AppRun.lightRow(home, AppRun.A), R.id.hflist_single_led_imgLighting));
		assertFalse(AppRun.shows(AppRun.lightRow(home, AppRun.A), R.id.hflist_single_led_switch));
	}

	/**
	 * Reads the checkbox of the saved-list row at index i.
	 */
	private static boolean checked(ListView list, int i) {
		return ((CheckBox) list.getChildAt(i).findViewById(R.id.sglist_single_led_check)).isChecked();
	}
}

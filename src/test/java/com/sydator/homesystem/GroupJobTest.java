/*
 * Walks one group through its whole life on the home screen: two paired lights are checked in the
 * saved list, made into a group, switched on and off from the group row, renamed from the edit
 * list, driven from the control screen and finally deleted. The lists are read through AppRun
 * helpers, each light's received frames through BoughLight, and the stored data through the
 * "groupInfo" and "groupInfo_keys" shared preferences. Later steps depend on earlier ones: the
 * second group reuses the lights still checked from the first.
 */
package com.sydator.homesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BoughLight;
import standin.Host;

/** Job 7: a group made of checked lights is listed, switched on and off, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

	@Test
	public void aGroupIsCreatedSwitchedRenamedAndDeleted() {
		HomeActivity home = AppRun.pairedHome(AppRun.A, AppRun.B);
		// AppRun.savedList is asked for the saved-device list with its two rows, so rows 0 and 1
		// exist for the checkboxes below.
		ListView saved = AppRun.savedList(home, 2);
		for (int i = 0; i < 2; i++) {
			((CheckBox) saved.getChildAt(i).findViewById(R.id.sglist_single_led_check)).setChecked(true);
		}
		home.findViewById(R.id.bt_sgCreate).performClick();
		// Creating only asks for confirmation; the positive button of the latest dialog is what
		// makes the group.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The group list view may not exist until the group tab is built, so the wait checks for
		// it before looking for the first default name, LED_Group_1.
		AppRun.until("the group is listed", 2, () -> home.findViewById(R.id.list_group_led) != null
				&& AppRun.row((ListView) home.findViewById(R.id.list_group_led), R.id.hflist_group_led_name,
						"LED_Group_1") != null);
		ListView groups = (ListView) home.findViewById(R.id.list_group_led);
		assertTrue(groups.isShown());
		Switch onOff = (Switch) AppRun.row(groups, R.id.hflist_group_led_name, "LED_Group_1")
				.findViewById(R.id.hflist_group_led_switch);
		// Switching the group on sends the same frame to both members: 1 in the first byte and 100
		// in the fifth, as a single light's switch does.
		onOff.setChecked(true);
		for (String address : new String[] { AppRun.A, AppRun.B }) {
			assertArrayEquals(new byte[] { 1, 0, 0, 0, 100, 0, 0, 0 }, AppRun.last(BoughLight.at(address)));
		}
		onOff.setChecked(false);
		// Off is checked through the lights' on flags, which must both be false.
		assertFalse(BoughLight.at(AppRun.A).on || BoughLight.at(AppRun.B).on);

		home.findViewById(R.id.img_group).performClick();
		ListView kept = (ListView) home.findViewById(R.id.gh_list);
		AppRun.until("the group is in the list to edit", 2, () -> kept.getChildCount() == 1);
		// Tapping a group's name in the edit list opens the rename dialog with the et_newname
		// field.
		kept.getChildAt(0).findViewById(R.id.ghlist_group_led_name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_newname)).setText("Kitchen");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("the group list shows the new name", 2,
				() -> AppRun.row(groups, R.id.hflist_group_led_name, "Kitchen") != null);
		// The first group's getCurrentTime value is the key its info is stored under, so it is
		// used both to read that entry and to remove it.
		String key = GroupLedFragment.GroupInfo.get(0).getCurrentTime();
		assertEquals("Kitchen", home.readGroupInfo(key).getGroupName());

		// A group with no saved info takes its colour and brightness, and closing saves it again.
		RuntimeEnvironment.getApplication().getSharedPreferences("groupInfo", 0).edit().remove(key).commit();
		// The info was just removed from storage, so the control screen opened from this row has
		// no saved colour or brightness for the group.
		AppRun.tapRow(groups, AppRun.row(groups, R.id.hflist_group_led_name, "Kitchen"));
		ActivityController<ControlActivity> screen = AppRun.open(home, ControlActivity.class);
		screen.get().findViewById(R.id.bt_right_ac).performClick();
		Host.run(300);
		screen.get().findViewById(R.id.color_mode_b).performClick();
		screen.get().findViewById(R.id.bt_left_ac).performClick();
		Host.run(300);
		// Brightness 30 is pressed after the tab round trip and colour mode button above; each
		// member must then report 30.
		screen.get().findViewById(R.id.bt_bright_30).performClick();
		assertEquals(30, BoughLight.at(AppRun.A).brightness);
		assertEquals(30, BoughLight.at(AppRun.B).brightness);
		// The group info is read only after the control screen is destroyed, since closing it is
		// what saves the info again.
		screen.pause().stop().destroy();
		assertEquals("Kitchen", home.readGroupInfo(key).getGroupName());
		assertEquals(30, home.readGroupInfo(key).getBrightness());

		// A second group from the same lights; a checked group's row shown again for the other
		// group, as on scrolling, keeps the first group chosen, so deleting takes it alone.
		home.findViewById(R.id.img_led_single).performClick();
		home.findViewById(R.id.img_group).performClick();
		// No box is checked again here: the create relies on the lights checked at the start still
		// being chosen.
		home.findViewById(R.id.bt_sgCreate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("two groups listed", 2, () -> groups.getChildCount() == 2);
		home.findViewById(R.id.img_group).performClick();
		AppRun.until("both groups in the list to edit", 2, () -> kept.getChildCount() == 2);
		((CheckBox) kept.getChildAt(0).findViewById(R.id.ghlist_group_led_check)).setChecked(true);
		// Binding row 0's view to the second group mimics a scroll that reuses a checked row; the
		// delete must still take the first group only, leaving one row in each list.
		kept.getAdapter().getView(1, kept.getChildAt(0), kept);
		home.findViewById(R.id.bt_ghDelete).performClick();
		AppRun.until("one group is left", 2, () -> groups.getChildCount() == 1 && kept.getChildCount() == 1);

		// Select all checks the one remaining group, and the second delete empties both lists.
		home.findViewById(R.id.bt_ghSelect).performClick();
		AppRun.until("the box is checked", 2, () -> ((CheckBox) kept.getChildAt(0)
				.findViewById(R.id.ghlist_group_led_check)).isChecked());
		home.findViewById(R.id.bt_ghDelete).performClick();
		AppRun.until("no group is left", 2, () -> groups.getChildCount() == 0 && kept.getChildCount() == 0);
		// With no group left, both preference files must hold no entries at all.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("groupInfo_keys", 0).getAll().isEmpty());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("groupInfo", 0).getAll().isEmpty());
	}
}

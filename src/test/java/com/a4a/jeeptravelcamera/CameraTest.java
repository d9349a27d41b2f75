package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The camera takes a photo into the photo folder and opens the editor; the album and the gallery. */
public class CameraTest extends BackendTestCase {

	@Test
	public void takePhotoSavesItAndOpensEditor() {
		ActCamera act = Robolectric.buildActivity(ActCamera.class).setup().get();
		act.findViewById(R.id.btnTakePhoto).performClick();
		act.findViewById(R.id.btnTakePhoto).performClick(); // a double tap takes one photo
		// Lets delayed work run before the started activities are checked.
		idleFor(100);
		Intent edit = shadowOf(act).getNextStartedActivity();
		// The second tap started no second editor.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(ActPhotoEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("camera", edit.getStringExtra("src"));
		File pic = new File(edit.getStringExtra("picPath"));
		assertTrue(pic.exists());
		// The photo is saved straight into the app's own folder.
		assertEquals(app().getMyFolderPath(), pic.getParent());
	}

	@Test
	public void albumPickOpensEditorAndMenuOpensTabs() {
		ActCamera act = Robolectric.buildActivity(ActCamera.class).setup().get();
		act.findViewById(R.id.btnViewMyPicture).performClick();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Registers a media row so the picked URI resolves to this file path.
		long id = MediaProvider.register().add("/sdcard/DCIM/a.jpg", null, null);
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals("/sdcard/DCIM/a.jpg", edit.getStringExtra("picPath"));
		// The source value for an album pick is "ablum", exactly as asserted.
		assertEquals("ablum", edit.getStringExtra("src"));

		act.findViewById(R.id.imgBtnMenu).performClick();
		assertEquals(ActMainTab.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The destinations grid; a choice returns to the gallery showing that area. */
public class DestTest extends BackendTestCase {

	@Test
	public void choosingAnAreaListsItInTheGallery() throws Exception {
		server.addPhoto(server.addUser("甲", "1", "QZone").sid, "t", "a", "四川", "成都", new byte[] { 1 });
		server.addPhoto(server.addUser("乙", "1", "QZone").sid, "t", "b", "西藏", "拉萨", new byte[] { 1 });
		ActivityController<UltimateMain1> gallery = Robolectric.buildActivity(UltimateMain1.class).setup();
		GridView photos = (GridView) gallery.get().findViewById(R.id.gridview);
		// Both photos must be listed before the area is chosen.
		waitMain(() -> photos.getCount() == 2);

		ActDest dest = Robolectric.buildActivity(ActDest.class).setup().get();
		GridView grid = (GridView) dest.findViewById(R.id.gridview);
		assertEquals(35, grid.getCount());
		assertEquals("西藏", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
		grid.performItemClick(null, 1, 1);
		assertTrue(dest.isFinishing());
		// The choice is handed over as "address=" plus the area in the PushUtils log text.
		assertEquals("address=西藏", PushUtils.getLogText(dest));

		// The gallery applies the choice on resume.
		gallery.pause().resume();
		waitMain(() -> photos.getCount() == 1);
		assertEquals("西藏", ((TextView) gallery.get().findViewById(R.id.lblTitle)).getText().toString());
		// The hand-over text is emptied once the gallery has used it.
		assertEquals("", PushUtils.getLogText(dest));
	}
}

/*
 * Drives ActPhotoEdit over a small input file. The bottom row starts with 14 filter items; btnSet
 * swaps in 9 adjustments and btnXiangKuang swaps in frames. A SeekBar feeds the chosen filter
 * through a FilterAdjuster. Saving writes into the app's photo folder and reports the path in a
 * toast, and next passes a saved file on to ActPhotoShare.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.service.FilterAdjuster;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The editor's rows, filters with their adjusters, rotation, save and next. */
public class PhotoEditTest extends BackendTestCase {

	private ActPhotoEdit open() throws Exception {
		File pic = new File(app().getCacheDir(), "in.jpg");
		FileOutputStream fos = new FileOutputStream(pic);
		// The input is three bytes, not a decodable image, yet the tests below still save and
		// share from it.
		fos.write(new byte[] { 1, 2, 3 });
		fos.close();
		Intent i = new Intent(app(), ActPhotoEdit.class).putExtra("picPath", pic.getPath()).putExtra("src", "ablum");
		return Robolectric.buildActivity(ActPhotoEdit.class, i).setup().get();
	}

	/** the n-th item of the row shown */
	private View item(ActPhotoEdit act, int n) {
		// Each row child holds the clickable item first and, beside it, the label with its name.
		return ((ViewGroup) ((ViewGroup) act.findViewById(R.id.linearLayoutItems)).getChildAt(n)).getChildAt(0);
	}

	/** the name shown with the n-th item of the row */
	private String name(ActPhotoEdit act, int n) {
		View item = ((ViewGroup) act.findViewById(R.id.linearLayoutItems)).getChildAt(n);
		return ((TextView) item.findViewById(R.id.txtFilterName)).getText().toString();
	}

	@Test
	public void filterAdjustRotateSaveAndNext() throws Exception {
		ActPhotoEdit act = open();
		ViewGroup items = (ViewGroup) act.findViewById(R.id.linearLayoutItems);
		assertEquals(14, items.getChildCount());
		GPUImageView image = (GPUImageView) act.findViewById(R.id.imagePhoto);
		SeekBar bar = (SeekBar) act.findViewById(R.id.seekBar1);

		item(act, 5).performClick(); // 美肤: saturation at 80
		GPUImageSaturationFilter f = (GPUImageSaturationFilter) image.getFilter();
		assertEquals(80, bar.getProgress());
		// Item 5 starts its bar at 80; moving the bar to 50 sets the saturation to 1.0.
		bar.setProgress(50);
		assertEquals(1.0f, f.getSaturation(), 1e-6);

		act.findViewById(R.id.btnSet).performClick();
		// The adjustment row has 9 items, with rotate in second place.
		assertEquals(9, items.getChildCount());
		assertEquals("旋转", name(act, 1)); // 调整项的名字显示在图形上方
		item(act, 1).performClick(); // 旋转
		// Each button turns by 90 degrees. One next gives 90; two prevs from there give 270, so
		// the angle wraps at 360 instead of going negative.
		act.findViewById(R.id.btnRoateNext).performClick();
		assertEquals(90f, image.getRotation(), 0);
		act.findViewById(R.id.btnRoatePrev).performClick();
		act.findViewById(R.id.btnRoatePrev).performClick();
		assertEquals(270f, image.getRotation(), 0);

		act.findViewById(R.id.btnSave).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("保存成功"));
		// The toast is a 4-character success text followed by the saved path, so substring(4) is
		// the file.
		File saved = new File(toast.substring(4));
		assertEquals(app().getMyFolderPath(), saved.getParent());
		assertTrue(saved.exists());

		act.findViewById(R.id.btnNext).performClick();
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ActPhotoShare.class.getName(), share.getComponent().getClassName());
		assertTrue(new File(share.getStringExtra("pic")).exists());
	}

	@Test
	public void rotatedPhotoIsSavedRotated() throws Exception {
		File pic = new File(app().getCacheDir(), "wide.jpg");
		// A 40x20 JPEG turned once is saved as 20x40, so the turn is applied to the saved pixels
		// as well as to the view.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		Intent i = new Intent(app(), ActPhotoEdit.class).putExtra("picPath", pic.getPath()).putExtra("src", "camera");
		ActPhotoEdit act = Robolectric.buildActivity(ActPhotoEdit.class, i).setup().get();
		act.findViewById(R.id.btnRoateNext).performClick();
		act.findViewById(R.id.btnSave).performClick();
		BufferedImage saved = ImageIO.read(new File(ShadowToast.getTextOfLatestToast().substring(4)));
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}

	@Test
	public void frameSavesThroughTheRenderer() throws Exception {
		ActPhotoEdit act = open();
		act.findViewById(R.id.btnXiangKuang).performClick();
		// The frame row names the first frame. Choosing it and going next renders do.jpg in the
		// file cache, and the share Intent gets xiangkuang 1.
		assertEquals("活彻底", name(act, 1));
		item(act, 1).performClick();
		act.findViewById(R.id.btnNext).performClick();
		idleFor(100);
		assertTrue(new File(app().getFileCachePath(), "do.jpg").exists());
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals("1", share.getStringExtra("xiangkuang"));
		assertTrue(new File(share.getStringExtra("pic")).exists());
	}

	@Test
	public void adjusterMapsPercentToTheFilterRange() {
		GPUImageBrightnessFilter b = new GPUImageBrightnessFilter();
		// Creating the adjuster already applies 0%, which gives brightness -1. Then 50 gives 0 and
		// 100 gives 1, and getPercentage reports the last value.
		FilterAdjuster a = new FilterAdjuster(b, 0);
		assertEquals(-1.0f, b.getBrightness(), 1e-6);
		a.adjust(50);
		assertEquals(0.0f, b.getBrightness(), 1e-6);
		a.adjust(100);
		assertEquals(1.0f, b.getBrightness(), 1e-6);
		assertEquals(100, a.getPercentage());
	}
}

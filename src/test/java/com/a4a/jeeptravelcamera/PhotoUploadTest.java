/*
 * Drives the album upload screen against the test backend with small generated JPEGs whose EXIF
 * GPS fields are either set or left out. open signs the given user in, sets the tag and starts
 * ActPhotoUpload on the file. The tests then check the resolved address, the photo the server
 * stores, the signed coordinates the app keeps, and the prompt shown when there is no location.
 */
package com.a4a.jeeptravelcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Uploading a picture from the album, with the location read from its EXIF GPS. */
public class PhotoUploadTest extends BackendTestCase {

	/**
	 * Each call writes a fresh 8×8 JPEG, with the nanoTime suffix keeping names apart. A null
	 * latitude skips the EXIF block and gives a picture with no GPS; the other values are EXIF
	 * rationals of degrees, minutes and seconds.
	 */
	private File jpeg(String lat, String latRef, String lng, String lngRef) throws Exception {
		File f = new File(app().getCacheDir(), "up" + System.nanoTime() + ".jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		if (lat != null) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
			exif.saveAttributes();
		}
		return f;
	}

	private ActPhotoUpload open(File pic, BackendServer.User u) {
		app().getConfig().setSid(u.sid);
		app().getConfig().setTag("十年Jeep");
		return Robolectric.buildActivity(ActPhotoUpload.class, new Intent(app(), ActPhotoUpload.class).putExtra("pic", pic.getPath())).setup().get();
	}

	@Test
	public void exifGpsBecomesTheAddressAndUploads() throws Exception {
		BackendServer.User u = server.addUser("甲", "1", "QZone");
		// 29/1,39/1,900/100 is 29 + 39/60 + 9/3600 = 29.6525, the latitude checked at the end; N
		// and E keep both signs positive.
		ActPhotoUpload act = open(jpeg("29/1,39/1,900/100", "N", "91/1,10/1,1800/100", "E"), u);
		TextView loc = (TextView) act.findViewById(R.id.lblLocation);
		waitMain(() -> loc.getText().toString().equals("西藏自治区 拉萨市 城关区"));
		act.findViewById(R.id.btnImgSave).performClick();
		assertEquals("已存到您的相册中", ShadowToast.getTextOfLatestToast());
		((TextView) act.findViewById(R.id.txtWeiBoText)).setText("#十年Jeep#布达拉宫");
		act.findViewById(R.id.btnUploadAndShare).performClick();
		assertTrue(act.isFinishing());
		waitMain(() -> server.photos.size() == 1);
		BackendServer.Photo p = server.photos.get(0);
		assertEquals(u.sid, p.ownerSid);
		// The tag set in open is stripped, and only the words after it are stored.
		assertEquals("布达拉宫", p.text);
		assertEquals("西藏自治区", p.province);
		assertEquals(29.6525, Double.parseDouble(p.gpsLat), 1e-3);
	}

	@Test
	public void southWestReferencesAreNegative() throws Exception {
		// 33/1,52/1,0/1 is 33 + 52/60 = 33.8667 and 151/1,12/1,3000/100 is 151 + 0.2 + 30/3600 =
		// 151.2083; the S and W references turn both negative.
		open(jpeg("33/1,52/1,0/1", "S", "151/1,12/1,3000/100", "W"), server.addUser("乙", "1", "QZone"));
		waitMain(() -> app().getGpsMapPoint() != null);
		assertEquals(-33.8667, app().getGpsMapPoint().getLatitude(), 1e-3);
		assertEquals(-151.2083, app().getGpsMapPoint().getLongitude(), 1e-3);
	}

	@Test
	public void withoutGpsItAsksForALocationFirst() throws Exception {
		ActPhotoUpload act = open(jpeg(null, null, null, null), server.addUser("丙", "1", "QZone"));
		settle();
		// With no GPS the location button reads 添加, and uploading first asks whether to add a
		// place; the negative button uploads without one.
		assertEquals("添加", ((TextView) act.findViewById(R.id.btnUpdate)).getText().toString());
		act.findViewById(R.id.btnUploadAndShare).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要为您的作品添加一个地理位置呢", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitMain(() -> server.photos.size() == 1);
	}
}

/*
 * Tests the address book screen against the test server. openSynced binds a phone, clears the
 * activities queued by binding, switches to Wi-Fi and builds the screen, which syncs by itself; it
 * returns only once the list holds five people. The tests then read rows through name, check the
 * pinyin order and the section index, search by initials into the person dialog and its dial
 * intent, and follow a colleague's uploaded head photo into the dialog's photo window. Each test
 * reads the list only after openSynced's wait, so a sync must have finished first.
 */
package cn.calrilia.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.calrilia.check.bean.User;
import cn.calrilia.check.util.PreferencesUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book syncs on Wi-Fi, lists by pinyin, searches and opens the person dialog. */
public class AddressBookTest extends ServerTestBase {

	/** Binds, puts the phone on Wi-Fi and opens the address book, which then syncs by itself. */
	private AddressBookActivity openSynced() throws Exception {
		bind();
		Application app = RuntimeEnvironment.getApplication();
		// Takes every queued started activity, such as the tabs opened after binding, so a later
		// getNextStartedActivity, like the dial check, sees only what the address book starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		// Wi-Fi is set before the screen is built because the sync starts on its own during setup.
		onWifi();
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.address_list);
		// Five is the number of people seeded on the server, and the other tests index rows by it.
		waitFor(() -> list.getAdapter().getCount() == 5);
		return book;
	}

	private static String name(ListView list, int position) {
		// A fresh row is built with no view to reuse, so the text comes from the adapter's data
		// for that position and not from whatever the ListView has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void syncListsByPinyinWithSectionsAndASecondSyncIsTheLatest() throws Exception {
		AddressBookActivity book = openSynced();
		ListView list = (ListView) book.findViewById(R.id.address_list);
		assertEquals(View.GONE, book.findViewById(R.id.nobody).getVisibility());
		// chenjing, lina, liuyang, wangfang, zhangwei
		String[] names = { "陈静", "李娜", "刘洋", "王芳", "张伟" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], name(list, i));
		// Sorted rows: 陈 C at 0, 李 L at 1, 刘 L at 2, 王 W at 3, 张 Z at 4, which gives four sections
		// from five rows.
		SectionIndexer indexer = (SectionIndexer) list.getAdapter();
		assertArrayEquals(new Object[] { "C", "L", "W", "Z" }, indexer.getSections());
		// Section 2 is W, whose first row is 王芳 at position 3; position 2 is 刘洋, which falls in
		// section 1, L.
		assertEquals(3, indexer.getPositionForSection(2));
		assertEquals(1, indexer.getSectionForPosition(2));
		assertEquals(book.getString(R.string.addressbook_sync_success), ShadowToast.getTextOfLatestToast());

		// A second sync asks for changes and finds none, so the toast says it is already the
		// latest and the count stays at 5 with no doubled rows.
		book.findViewById(R.id.morebtn).performClick();
		String latest = book.getString(R.string.addressbook_alread_last_version);
		waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void searchByInitialsThenTheDialogDialsAMobile() throws Exception {
		AddressBookActivity book = openSynced();
		ListView list = (ListView) book.findViewById(R.id.address_list);
		// "ln" is only in 李娜's initials, not in any full pinyin
		((EditText) book.findViewById(R.id.searchview)).setText("ln");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李娜", name(list, 0));

		// The click goes through the list's item listener, which opens the person dialog; the
		// newest dialog is that one.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("研发部", ((TextView) dialog.findViewById(R.id.dialog_user_department)).getText().toString());
		ListView mobiles = (ListView) dialog.findViewById(R.id.dialog_user_info);
		assertEquals(2, mobiles.getAdapter().getCount());
		// Row 1 is the second of the person's two mobiles; its call button starts ACTION_DIAL,
		// which opens the dialer with the number and places no call.
		mobiles.getAdapter().getView(1, null, mobiles).findViewById(R.id.call_it).performClick();
		Intent call = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void aColleaguesHeadPhotoShowsInTheDialogAndItsPhotoWindow() throws Exception {
		bind(COLLEAGUE);
		// The extra carries the URI of a 90 by 60 picture in colour 0x3366cc; clicking morebtn on
		// UserHeadActivity uploads it for the bound colleague.
		Intent picked = new Intent().putExtra("imageUri", picture(90, 60, 0x3366cc).toString());
		Robolectric.buildActivity(UserHeadActivity.class, picked).setup().get().findViewById(R.id.morebtn).performClick();
		// the app has taken the answer, before this phone is bound anew
		waitFor(() -> !User.getInstance(new PreferencesUtil(RuntimeEnvironment.getApplication())).image.isEmpty());
		// The server keeps the upload as Base64; decoding it gives the size the shown bitmap must
		// match.
		byte[] png = Base64.decode(server.userImage("1002"), Base64.DEFAULT);
		BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(png));

		AddressBookActivity book = openSynced();
		ListView list = (ListView) book.findViewById(R.id.address_list);
		// Position 1 is the colleague in pinyin order, so this row's dialog is the one that shows
		// the uploaded photo.
		assertEquals("李娜", name(list, 1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_photo).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		// The photo window's content holds the NetworkImageView as its first child.
		NetworkImageView photo = (NetworkImageView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> {
			// the image loader hands on its answers 100 ms later; frames lay the window out
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Drawable d = photo.getDrawable();
			// The loop ends only when the bitmap has the upload's width; a placeholder drawable of
			// another width keeps it waiting.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == uploaded.getWidth();
		});
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(uploaded.getHeight(), shown.getHeight());
		// Pixel colours carry alpha, so the picture's 0x3366cc reads back as the opaque
		// 0xff3366cc.
		assertEquals(0xff3366cc, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertTrue(photo.getWidth() > 0 && photo.getHeight() > 0);
		// Clicking the photo closes its window.
		photo.performClick();
		assertFalse(window.isShowing());
	}
}

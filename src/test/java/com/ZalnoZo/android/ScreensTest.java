/*
 * Drives the app's screens under Robolectric, so real activities and widgets run without a device.
 * The document and media tests build activities from intent extras, take them through lifecycle
 * steps and check what is shown. The toolbar test records the listener's calls in a list and
 * compares their order. The button tests check the static layout math against worked numbers. They
 * also capture the bitmap slices that a background style draws, through a Canvas that records
 * instead of drawing.
 */
package com.ZalnoZo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Runs DocumentActivity through its full setup (create, start, resume) with the content and
	 * title extras it reads.
	 */
	private static DocumentActivity document() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
			.putExtra("content", "Licence text").putExtra("title", "Licence");
		return Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
	}

	@Test
	public void documentShowsItsExtrasAndOkCloses() {
		DocumentActivity activity = document();
		TextView content = (TextView)activity.findViewById(R.id.documentContentView);
		assertEquals("Licence text", content.getText().toString());
		assertEquals("Licence", activity.getTitle().toString());
		// Robolectric's default density is mdpi, so these pixel sizes read the same as dp.
		assertEquals(10, content.getPaddingLeft());
		assertEquals(14f, content.getTextSize(), 0f);
		activity.findViewById(R.id.documentOKButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void documentOnALargeDisplayGetsMoreRoom() {
		TextView content = (TextView)document().findViewById(R.id.documentContentView);
		assertEquals(50, content.getPaddingTop());
		assertEquals(17f, content.getTextSize(), 0f);
	}

	@Test
	public void videoPlaysWithALoadingDialogAndResumesWhereItStopped() {
		travel.LOADING = "Loading";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
			.putExtra("mediaUrl", "http://localhost:8080/home/videos/wall.mp4").putExtra("mediaTitle", "Great Wall");
		ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class, intent).setup();
		VideoView video = (VideoView)controller.get().findViewById(R.id.videoPlayer);
		assertEquals("http://localhost:8080/home/videos/wall.mp4", shadowOf(video).getVideoURIString());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Video: Great Wall", shadowOf(loading).getTitle().toString());
		assertTrue(loading.isShowing());
		// Robolectric never prepares media, so the test calls the activity's own registered
		// listener to stand for the video becoming ready; the loading dialog must then be
		// dismissed.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());

		video.seekTo(42000);
		controller.pause().stop();
		// Moving back to 0 while stopped means the 42000 check below passes only if the activity
		// restores the position it had when paused.
		video.seekTo(0);
		controller.restart().start().resume();
		assertEquals(42000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}

	@Test
	public void videoWithoutUrlShowsNoDialog() {
		// Built with no extras; Robolectric resets its dialog record between tests, so a dialog
		// from an earlier test cannot show up here.
		Robolectric.buildActivity(MediaActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void toolbarSelectAsksTheListenerWhileSetSelectedButtonDoesNot() {
		travel main = Robolectric.buildActivity(travel.class).setup().get();
		Toolbar toolbar = (Toolbar)main.findViewById(R.id.toolbar);
		final List<String> calls = new ArrayList<String>();
		final boolean[] allow = {false};
		toolbar.setOnSelectIndexChangeListener(new Toolbar.SelectIndexChangeListener() {
			public boolean OnSelectIndexPreChange(Toolbar sender, int oldIndex, int newIndex) {
				calls.add("pre " + oldIndex + ">" + newIndex);
				return allow[0];
			}
			public void OnSelectIndexChanged(Toolbar sender, int oldIndex, int newIndex) {
				calls.add("changed " + oldIndex + ">" + newIndex);
			}
		});
		// With the listener refusing, the pre-change hook is asked and the index stays 0, with no
		// changed call.
		toolbar.select(2);
		assertEquals(0, toolbar.getSelectedIndex());
		allow[0] = true;
		toolbar.select(2);
		// Selecting the index that is already selected calls nothing, so the list ends with one
		// more pre entry and a single changed entry.
		toolbar.select(2);
		assertEquals(List.of("pre 0>2", "pre 0>2", "changed 0>2"), calls);
		assertEquals(MacButton.ButtonStates.Active, toolbar.getCurrent().getStatus());
		assertEquals(MacButton.ButtonStates.None, ((MacButton)toolbar.getChildAt(0)).getStatus());
		// Neither setter asks the listener, so the count stays at 3; a null button leaves no
		// selection, giving index -1.
		toolbar.setSelectedIndex(4);
		toolbar.setSelectedButton(null);
		assertEquals(-1, toolbar.getSelectedIndex());
		assertEquals(3, calls.size());
	}

	@Test
	public void measureLocationPlacesContentByLocationMarginAndScale() {
		// Scale is static and shared, so its old value is put back in finally for the tests that
		// follow.
		float scale = MacButton.Scale;
		MacButton.Scale = 1.5f;
		try {
			Rect margin = new Rect(2, 4, 6, 8);
			// Rect is left 2, top 4, right 6, bottom 8, and the margins are scaled by 1.5. Middle
			// centre gives x = (100-40)/2 + 2*1.5 = 33 and y = (60-12)/2 + 4*1.5 = 30, so only the
			// left and top margins shift it.
			assertArrayEquals(new float[]{33, 30}, MacButton.measureLocation(MacButton.ContentLocations.MiddleCenter, margin, 100, 60, 40, 12), 0f);
			assertArrayEquals(new float[]{3, 6}, MacButton.measureLocation(MacButton.ContentLocations.TopLeft, margin, 100, 60, 40, 12), 0f);
			// Bottom right subtracts the scaled right and bottom margins: 100-40-9 = 51 and
			// 60-12-12 = 36.
			assertArrayEquals(new float[]{51, 36}, MacButton.measureLocation(MacButton.ContentLocations.BottomRight, margin, 100, 60, 40, 12), 0f);
			// Content wider than the box is not clamped: (100-160)/2 + 3 = -27.
			assertArrayEquals(new float[]{-27, 6}, MacButton.measureLocation(MacButton.ContentLocations.TopCenter, margin, 100, 60, 160, 12), 0f);
			MacButton button = new MacButton(RuntimeEnvironment.getApplication(), "Post", MacButton.ButtonTypes.Small);
			button.setTextMargin(new Rect(2, 4, 6, 8));
			button.setIconMargin(new Rect(2, 4, 6, 8));
			// The margin getters must return margins equal to the ones set, so the same top-left
			// result of 3, 6 follows.
			assertArrayEquals(new float[]{3, 6}, MacButton.measureLocation(MacButton.ContentLocations.TopLeft, button.getTextMargin(), 100, 60, 40, 12), 0f);
			assertArrayEquals(new float[]{3, 6}, MacButton.measureLocation(MacButton.ContentLocations.TopLeft, button.getIconMargin(), 100, 60, 40, 12), 0f);
		} finally {
			MacButton.Scale = scale;
		}
	}

	@Test
	public void backgroundStyleDrawsTheSpriteSlicesItsNumbersPointAt() {
		final List<String> slices = new ArrayList<String>();
		// Overriding drawBitmap records each source and destination rectangle, so the order and
		// slicing of the draws can be checked.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				slices.add(src.toShortString() + dst.toShortString());
			}
		};
		// height 10, caps 10 wide: left at (0,0), middle from (10,0), right at (20,0); the active ones a row down
		int[] numbers = {10, 10, 10, 10, 0, 0, 20, 0, 0, 10, 10, 20, 0, 10, 10};
		ButtonBackgroundStyle style = new ButtonBackgroundStyle(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), numbers);
		style.draw(canvas, 60, 40);
		style.drawActived(canvas, 60, 40);
		// At 60x40 each cap keeps its 10 px width and is stretched to the full 40 px height, and
		// the middle fills the 40 px between the caps; the active draw takes its left and right
		// caps from swapped places in the lower row.
		assertEquals(List.of("[0,0][10,10][0.0,0.0][10.0,40.0]", "[10,0][30,10][10.0,0.0][50.0,40.0]", "[20,0][30,10][50.0,0.0][60.0,40.0]",
			"[20,10][30,20][0.0,0.0][10.0,40.0]", "[10,10][30,20][10.0,0.0][50.0,40.0]", "[0,10][10,20][50.0,0.0][60.0,40.0]"), slices);
	}
}

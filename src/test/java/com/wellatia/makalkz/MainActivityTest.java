/*
 * Robolectric tests drive the proverb app through its category list, category and favorites
 * screens, share buttons, dialogs and restarts. Each test starts from a fresh MainActivity, and
 * CategoryActivity screens are built from the intent that the main activity last started.
 * Favorites, text size, the database handle and the category adapter are read through
 * MainActivity's static fields. A restart is simulated by pausing the controller and building a
 * new one, then checking those fields. Expected strings are the bundled database's categories and
 * proverbs.
 */
package com.wellatia.makalkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> main;

	@Before
	public void start() {
		// setup() runs create, start and resume, so the list and the options menu are ready before
		// each test.
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void startListsTheCategoriesOfTheBundledDatabase() {
		ListView list = main.get().getListView();
		List<String> shown = items(list);
		// Sorting means only the set of categories is asserted, not the order they arrive in.
		Collections.sort(shown);
		assertEquals(Arrays.asList("Білім", "Еңбек", "Отан"), shown);
		// Sizes are compared in pixels: sp(15) converts 15 sp with the display metrics, and the
		// 0.01 tolerance absorbs float rounding.
		assertEquals(sp(15), ((TextView) list.getChildAt(0)).getTextSize(), 0.01f);
	}

	@Test
	public void aTappedCategoryListsItsProverbsUnderItsTitle() {
		CategoryActivity category = open("Еңбек");
		assertEquals("Еңбек", category.getActionBar().getTitle());
		assertEquals(Arrays.asList("Еңбек етсең ерінбей, тояды қарның тіленбей.", "Еңбектің наны тәтті."),
				items(category.findViewById(R.id.proverbs)));
	}

	@Test
	public void theStarAddsAndRemovesAFavoriteAndSwitchesItsIcon() {
		ImageButton star = star(open("Отан"), 0);
		assertIcon(R.drawable.unfav, star);
		star.performClick();
		// favorites holds proverb text, so one click on row 0 of Отан leaves exactly that proverb
		// in it.
		assertEquals(Arrays.asList("Отан – оттан да ыстық."), MainActivity.favorites);
		assertIcon(R.drawable.fav, star);
		star.performClick();
		assertTrue(MainActivity.favorites.isEmpty());
		assertIcon(R.drawable.unfav, star);
	}

	@Test
	public void theFavoritesScreenListsFavoritesAndDropsAnUnfavoritedRow() {
		star(open("Еңбек"), 1).performClick();
		CategoryActivity favorites = openFavorites();
		assertEquals(main.get().getString(R.string.favorites), favorites.getActionBar().getTitle());
		ListView list = favorites.findViewById(R.id.proverbs);
		assertEquals(Arrays.asList("Еңбектің наны тәтті."), items(list));
		star(favorites, 0).performClick();
		// Idling runs the posted main-looper work, so the list refresh after unfavoriting is
		// applied before the counts are checked. Both the adapter count and the child views must
		// then be zero.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void theShareButtonSendsItsRowsProverb() {
		CategoryActivity category = open("Білім");
		((ViewGroup) row(category, 1)).getChildAt(2).performClick();
		assertShared(category, "Білімді мыңды жығар, білекті бірді жығар.");
	}

	@Test
	public void onlyTheFavoritesScreenSharesAllFavoritesNumbered() {
		CategoryActivity category = open("Еңбек");
		star(category, 0).performClick();
		star(category, 1).performClick();
		// On a category screen, no view may carry the share_all text or description.
		assertTrue(shareAll(category).isEmpty());
		CategoryActivity favorites = openFavorites();
		shareAll(favorites).get(0).performClick();
		// Each favorite appears as its number with a dot, a newline and the proverb, and entries
		// are joined by a blank line, dashes and another blank line.
		assertShared(favorites, "1.\nЕңбек етсең ерінбей, тояды қарның тіленбей.\n\n---------\n2.\nЕңбектің наны тәтті.");
	}

	@Test
	public void favoritesAndTheirRemovalSurviveARestart() {
		CategoryActivity category = open("Отан");
		star(category, 0).performClick();
		star(category, 1).performClick();
		// Pausing before the rebuild gives MainActivity the chance to save, and the new controller
		// then reloads favorites.
		main.pause();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("Отан – оттан да ыстық.", "Туған жердей жер болмас, туған елдей ел болмас."),
				MainActivity.favorites);
		star(open("Отан"), 0).performClick();
		main.pause();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("Туған жердей жер болмас, туған елдей ел болмас."), MainActivity.favorites);
	}

	@Test
	public void aboutShowsTheAboutTextWithWorkingLinks() {
		TextView text = showDialog(R.id.menu_about).findViewById(R.id.menu_about);
		assertTrue(text.getText().toString().startsWith("Мақал-мәтелдер"));
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void theReleasedSeekBarSetsTheTextSizeThatTheNextStartReads() {
		SeekBar seek = showDialog(R.id.menu_settings).findViewById(R.id.seek_bar);
		// The progress starts at 15, and releasing the bar without moving it keeps TEXT_SIZE at
		// 15.
		assertEquals(15, seek.getProgress());
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(15, MainActivity.TEXT_SIZE);
		seek.setProgress(22);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(22, MainActivity.TEXT_SIZE);
		assertEquals("22", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sp(22), ((TextView) main.get().getListView().getChildAt(0)).getTextSize(), 0.01f);
		main.pause();
		// Resetting the static to 15 before the restart proves that 22 is read back from storage
		// rather than left over in the field.
		MainActivity.TEXT_SIZE = 15;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(22, MainActivity.TEXT_SIZE);
	}

	@Test
	public void theButtonOnEachDialogClosesIt() {
		// Each pair holds the menu item that opens a dialog and a view id inside it. The close
		// button is child 1 of that view's parent.
		int[][] dialogs = {{R.id.menu_about, R.id.menu_about}, {R.id.menu_settings, R.id.seek_bar}};
		for (int[] dialog : dialogs) {
			Dialog shown = showDialog(dialog[0]);
			((ViewGroup) shown.findViewById(dialog[1]).getParent()).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shown.isShowing());
			showDialog(dialog[0]);
			// The button must also close the dialog after the activity is recreated with it
			// showing, so that dialog is fetched again from ShadowDialog.
			main.recreate();
			shown = ShadowDialog.getLatestDialog();
			((ViewGroup) shown.findViewById(dialog[1]).getParent()).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shown.isShowing());
		}
	}

	@Test
	public void upLeavesACategoryAndBackSavesClosesAndLeaves() {
		CategoryActivity category = open("Отан");
		star(category, 0).performClick();
		shadowOf(category).clickMenuItem(android.R.id.home);
		assertTrue(category.isFinishing());
		// Back must both finish the activity and close the static database handle. The rebuilt
		// activity then still shows the favorite added on the category screen.
		main.get().onBackPressed();
		assertTrue(main.get().isFinishing());
		assertFalse(MainActivity.myDb.isOpen());
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("Отан – оттан да ыстық."), MainActivity.favorites);
	}

	private CategoryActivity open(String category) {
		// The position comes from the static adapter, so the click hits the named category
		// whatever the list order.
		shadowOf(main.get().getListView()).performItemClick(MainActivity.adapter.getPosition(category));
		return started();
	}

	private CategoryActivity openFavorites() {
		shadowOf(main.get()).clickMenuItem(R.id.menu_favorites);
		return started();
	}

	private CategoryActivity started() {
		// getNextStartedActivity removes the intent from the queue, so each call to started() must
		// follow exactly one start.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
	}

	private Dialog showDialog(int menuItem) {
		shadowOf(main.get()).clickMenuItem(menuItem);
		shadowOf(Looper.getMainLooper()).idle();
		// Pending fragment transactions run here so that getLatestDialog returns the dialog just
		// requested.
		main.get().getFragmentManager().executePendingTransactions();
		return ShadowDialog.getLatestDialog();
	}

	private static ArrayList<View> shareAll(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		// Matching both text and content description finds the button whether it shows a label or
		// only an icon.
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.share_all),
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}

	private static View row(Activity screen, int position) {
		// getChildAt counts laid-out child views, so a position matches the adapter position only
		// while the list is not scrolled.
		return ((ListView) screen.findViewById(R.id.proverbs)).getChildAt(position);
	}

	private static ImageButton star(Activity screen, int position) {
		return row(screen, position).findViewById(R.id.btn_favorite);
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add((String) list.getItemAtPosition(i));
		}
		return items;
	}

	private float sp(int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, main.get().getResources().getDisplayMetrics());
	}

	private static void assertIcon(int drawable, ImageButton star) {
		// The check compares the resource id the drawable was created from, not the drawable
		// objects.
		assertEquals(drawable, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	private static void assertShared(Activity screen, String text) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser, and its text travels in EXTRA_TEXT of the inner
		// intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}

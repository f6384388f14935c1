/*
 * Shows the guide pages in a swipeable pager with one dot indicator per page and a launch button
 * that closes the screen with a result. onCreate loads GuideContent, sizes the pager and dots from
 * the list, and wires a page listener that moves the selected dot and, unless the startedBy extra
 * is "MA", shows the button only on the last page. When the list is empty none of the views are
 * set up.
 */
package com.velvovik.vtplib.guihelper.screenslide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.GuiHelperIds;

public class ScreenSlideActivity extends FragmentActivity {
	/**
	 * The number of pages to show.
	 */
	private static int pageCount = 5;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access previous
	 * and next wizard steps.
	 */
	private ViewPager viewPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter pagerAdapter;

	private Button launchButton;

	private LinearLayout dotsContainer;

	/**
	 * Index of the dot currently marked selected; the page listener clears it before selecting the
	 * next one.
	 */
	private int currentPage = 0;

	private Intent resultIntent = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GuiHelperIds.LayoutRes.activity_screen_slide);

		String startSource  = "";
		Intent intent = getIntent();
		if(intent != null) {
			if (intent.getExtras() != null) {
				// Without extras startSource stays empty; getString yields null when the key is
				// absent.
				startSource = intent.getExtras().getString("startedBy");
			}
		}

		GuideContent.loadItems(getApplicationContext());
		if (GuideContent.items != null && GuideContent.items.size() > 0) {
			// The static pageCount is overwritten with the list size, so the adapter, the dots and
			// the last-page test all agree.
			pageCount = GuideContent.items.size();

			launchButton = (Button) findViewById(GuiHelperIds.IdRes.btnLaunchApp);
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = getTheme();
			// Resolves the theme's accent attribute; typedValue.data then holds the colour used as
			// the button background.
			theme.resolveAttribute(GuiHelperIds.AttrRes.colorAccent, typedValue, true);
			launchButton.setBackgroundColor(typedValue.data);


			dotsContainer = (LinearLayout) findViewById(GuiHelperIds.IdRes.llPagerDotsContainer);


			// Instantiate a ViewPager and a PagerAdapter.
			viewPager = (ViewPager) findViewById(GuiHelperIds.IdRes.pager);
			pagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager(), pageCount);
			viewPager.setAdapter(pagerAdapter);


			LayoutInflater inflater = (LayoutInflater) getSystemService
					(LAYOUT_INFLATER_SERVICE);

			// One dot indicator per page
			for (int i = 0; i < pageCount; i++) {
				View viewItemDot = inflater.inflate(GuiHelperIds
								.LayoutRes.vtplib_guihelper_dot_item,
						dotsContainer, false);
				dotsContainer.addView(viewItemDot);
			}
			// The pager opens at page 0, so the first dot starts selected; the size check above
			// guarantees at least one dot exists.
			View v = dotsContainer.getChildAt(0);
			v.setSelected(true);

			final String startedBy = startSource;
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
												  @Override
												  public void onPageSelected(final int nextPage) {
													  ScreenSlideActivity.this.invalidateOptionsMenu();

													  View v = dotsContainer.getChildAt(currentPage);
													  v.setSelected(false);
													  v = dotsContainer.getChildAt(nextPage);
													  v.setSelected(true);
													  currentPage = nextPage;

													  // Unless started from the main activity, show the launch button on the last page only
													  if (startedBy != null && !startedBy.equals("MA")) {
														  // With 5 pages, the button is gone on pages 0 to 3
														  // and visible on page 4; if startedBy is null or
														  // "MA" it is never changed here.
														  if (nextPage != pageCount - 1) {
															  launchButton.setVisibility(View.GONE);
														  } else {
															  launchButton.setVisibility(View.VISIBLE);
														  }
													  }

												  }
											  }
			);


			launchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					AnalyticsTracker.getInstance().sendEvent("Lib " + "Screen Slider (manual)", " Launch App Btn");

					// A caller that started this activity for a result receives RESULT_OK with
					// started_by_manual set to true in onActivityResult.
					final Intent returnIntent = new Intent();
					returnIntent.putExtra("started_by_manual",true);
					ScreenSlideActivity.this.setResult(RESULT_OK, returnIntent);

					ScreenSlideActivity.this.finish();

				}
			});

			AnalyticsTracker.getInstance().sendScreen("Lib "+"Screen Slider (manual) Manual Activity");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Pager adapter that supplies one PageFragment per guide page.
	 */
	final class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		/** The pageCount. */
		private final int pageCount;

		/**
		 * Instantiates a new screen slide pager adapter.
		 *
		 * @param fm
		 * the fragment manager
		 * @param pageCount
		 * the number of pages
		 */
		public ScreenSlidePagerAdapter(final FragmentManager fm, final int pageCount) {
			super(fm);
			this.pageCount = pageCount;
		}

		@Override
		public final Fragment getItem(final int position) {
			// A new PageFragment is built only when the fragment manager has none for that
			// position; its index selects the GuideContent item.
			return PageFragment.newInstance(position);
		}

		@Override
		public final int getCount() {
			// Fixed at construction, so later changes to the list do not change the page count.
			return pageCount;
		}

	}
}

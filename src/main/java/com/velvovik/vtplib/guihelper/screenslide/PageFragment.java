/*
 * Renders one guide page whose index comes from the arguments bundle built by newInstance, reading
 * its header, image and footer from the static GuideContent list. The index is stored under "page"
 * in the arguments, which the framework keeps when it recreates the fragment. onDestroy drops the
 * image drawable from the view.
 */
package com.velvovik.vtplib.guihelper.screenslide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.GuiHelperIds;

/**
 * Fragment showing a single guide page.
 */
public final class PageFragment extends Fragment {

	/** The page index. */
	private int pageIndex;
    private ImageView pageImage;

	/**
	 * Returns a new page fragment.
	 *
	 * @param pageIndex
	 * the page index
	 * @return the page fragment
	 */
	public static PageFragment newInstance(final int pageIndex) {
		final PageFragment fragment = new PageFragment();
		final Bundle args = new Bundle();
		args.putInt("page", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The index is an offset into GuideContent.items and stays in range while the pager count
		// equals the list size.
		pageIndex = getArguments().getInt("page");
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, 
     * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		final ViewGroup rootView = (ViewGroup) inflater.inflate(GuiHelperIds.LayoutRes
						.fragment_screen_slide_page, container, false);

        pageImage = (ImageView) rootView.findViewById(GuiHelperIds.IdRes.imageView1);


            TextView tvGuideHeader = (TextView) rootView.findViewById(GuiHelperIds.IdRes.tvGuideHeader);
            TextView tvGuideFooter = (TextView) rootView.findViewById(GuiHelperIds.IdRes.tvGuideFooter);

            // With no loaded items the inflated layout keeps its default image and texts.
            if(GuideContent.items != null && GuideContent.items.size() > 0) {
                pageImage.setImageResource(GuideContent.items.get(pageIndex).imageResId);
                tvGuideHeader.setText(GuideContent.items.get(pageIndex).header);

                // The footer is shown only when it has text
                if(GuideContent.items.get(pageIndex).footer.length() != 0) {
                    tvGuideFooter.setVisibility(View.VISIBLE);
                    tvGuideFooter.setText(GuideContent.items.get(pageIndex).footer);
                } else{
                    tvGuideFooter.setVisibility(View.GONE);
                }
            }


		return rootView;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
        // pageImage is still null if onCreateView never ran.
        if(pageImage != null) {
            pageImage.setImageDrawable(null);
        }
	}
}

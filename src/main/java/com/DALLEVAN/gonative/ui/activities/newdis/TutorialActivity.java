/*
 * Shows swipeable tutorial pages and then hands off to the authentication screen, either from the
 * skip button or when the user swipes to the end. Each page is a TutorialPageFragment built from
 * its index, with the page count taken from TutorialPageFragment.ids. The circle indicator is
 * bound to the pager and relays scroll events to the listener set on it.
 */
package com.DALLEVAN.gonative.ui.activities.newdis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.ui.fragments.newdis.TutorialPageFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TutorialActivity extends BaseActivity {
	private ViewPager mViewFlow;

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, TutorialActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zero_page);

		mViewFlow = (ViewPager) findViewById(R.id.viewflow);
		PagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		mViewFlow.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive instead of recreating them
		// while swiping.
		mViewFlow.setOffscreenPageLimit(3);

		PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		// Set on the indicator, not the pager, because setViewPager makes the indicator the
		// pager's listener, and it forwards events here.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int arrayLength = mViewFlow.getChildCount();

				// Opens authentication only once scrolling has settled exactly on a page whose
				// index equals the pager's child count and that page is current.
				if (position == arrayLength && positionOffset == 0
						&& positionOffsetPixels == 0) {
					if (mViewFlow.getCurrentItem() == arrayLength) {
						showAuthActivity();
					}
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		mIndicator.setViewPager(mViewFlow);
	}

    @Override
    protected void attachActivityViews() {

    }

    @Override
    protected void initActivityViews() {
        // set skip listener
		ImageButton imgbtn = (ImageButton)findViewById(R.id.button_view_info_skip);
		imgbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAuthActivity();
			}
		});
    }

	private void showAuthActivity() {
		// The tutorial is not finished, so Back from authentication returns to it.
		startActivity(AuthActivity.getLaunchIntent(this));
	}

	private class TutorialPagerAdapter extends FragmentPagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int page) {
			return TutorialPageFragment.newInstance(page);
		}

		@Override
		public int getCount() {
			return TutorialPageFragment.ids.length;
		}
	}
}

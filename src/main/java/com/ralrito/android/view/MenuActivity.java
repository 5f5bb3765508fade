package com.ralrito.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.ralrito.android.R;

import java.util.List;

/**
 * Base of the phone screens: the screen's layout under the header (left button with the new-alerts
 * badge, title, right buttons), and the side menu the left button slides open. The menu opens the
 * search, alerts, saved jobs, about and upgrade screens; selectRowMenu marks the row of the screen
 * shown.
 */
public class MenuActivity extends CommonDialogActivity {

	private static final String TAG = "MenuActivity";

	private static final int[] MENU_ROWS = { R.id.menuSearch, R.id.menuAlerts, R.id.menuSavedAds, R.id.menuAbout, R.id.menuUpgrade };
	private static final int[] MENU_ICONS = { R.id.menuSearchImageFont, R.id.menuAlertsImageFont, R.id.menuSavedAdsImageFont, R.id.menuAboutImageFont, R.id.menuUpgradeImageFont };

	/**
	 * The icon font (glyphs of the ic_* strings).
	 */
	public Typeface iconfont;

	private final UserCountry userCountry = new UserCountry(this, TAG);
	private int selectedRow = -1;
	private boolean menuOpened = false;

	/**
	 * Builds the screen: the header and the side menu around the given layout.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutRes) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_global_app_and_menu);
		LayoutInflater.from(this).inflate(layoutRes, (ViewGroup) findViewById(R.id.contentFrame), true);

		iconfont = FontsLoader.getTypeface(this, 0);
		((TextView) findViewById(R.id.leftButton_menu)).setTypeface(iconfont);
		((TextView) findViewById(R.id.leftButton_back)).setTypeface(iconfont);
		((RelativeLayout) findViewById(R.id.leftButton)).setOnClickListener(new SlidingMenuButton());

		for (int i = 0; i < MENU_ROWS.length; i++) {
			((TextView) findViewById(MENU_ICONS[i])).setTypeface(iconfont);
			findViewById(MENU_ROWS[i]).setOnClickListener(menuRowListener);
		}
		findViewById(R.id.hideMenuBar).setOnClickListener(new SlidingMenuButton());
		updateAlertsBadge();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAlertsBadge();
	}

	@Override
	public void onBackPressed() {
		if (menuOpened) {
			toggleMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Opens the side menu, or closes it when open.
	 */
	public void toggleMenu() {
		menuOpened = !menuOpened;
		View menu = findViewById(R.id.scrollMenu);
		menu.setVisibility(menuOpened ? View.VISIBLE : View.GONE);
		findViewById(R.id.hideMenuBar).setVisibility(menuOpened ? View.VISIBLE : View.GONE);
		float width = getResources().getDisplayMetrics().density * 260;
		findViewById(R.id.menuFrame).setTranslationX(menuOpened ? width : 0);
	}

	/**
	 * Marks the menu row of the screen shown; -1 marks none.
	 */
	public void selectRowMenu(int menuRowId) {
		selectedRow = menuRowId;
		for (int row : MENU_ROWS) {
			findViewById(row).setBackgroundColor(getResources().getColor(
					row == menuRowId ? R.color.MENU_BACKGROUND_SELECTED : R.color.MENU_BACKGROUND));
		}
	}

	private View.OnClickListener menuRowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleMenu();
			if (v.getId() == selectedRow) {
				return;
			}
			Intent intent;
			if (v.getId() == R.id.menuSearch) {
				intent = new Intent(MenuActivity.this, JobSearch.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else if (v.getId() == R.id.menuAlerts) {
				intent = new Intent(MenuActivity.this, Alerts.class);
			} else if (v.getId() == R.id.menuSavedAds) {
				intent = new Intent(MenuActivity.this, SavedJobsView.class);
			} else if (v.getId() == R.id.menuAbout) {
				intent = new Intent(MenuActivity.this, About.class);
			} else {
				intent = new Intent(MenuActivity.this, Upgrade.class);
			}
			startActivity(intent);
		}
	};

	/**
	 * Opens and closes the side menu; the left button's listener in the header.
	 */
	public class SlidingMenuButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			toggleMenu();
		}
	}

	/**
	 * Shows the number of new alerts on the menu's alerts row, and on the header's left button while
	 * it opens the menu.
	 */
	public void updateAlertsBadge() {
		int nbAlertsNew = ((NPGlobal) getApplication()).getNbAlertsNew();
		int visibility = nbAlertsNew > 0 ? View.VISIBLE : View.GONE;
		((TextView) findViewById(R.id.notif_value)).setText(String.valueOf(nbAlertsNew));
		((TextView) findViewById(R.id.notif_menu_value)).setText(String.valueOf(nbAlertsNew));
		findViewById(R.id.notif_menu).setVisibility(visibility);
		if (findViewById(R.id.leftButton_menu).getVisibility() == View.VISIBLE) {
			findViewById(R.id.notif).setVisibility(visibility);
		}
	}

	/**
	 * Counts the new alerts among the alerts loaded, then updates the badge.
	 */
	public void countNewAlerts() {
		NPGlobal global = (NPGlobal) getApplication();
		List<ClientUserAlert> alerts = global.getAlertsManager().getAlerts();
		int newAlerts = 0;
		for (int i = 0; i < alerts.size(); ++i) {
			if ("1".equals(alerts.get(i).getIs_new())) {
				++newAlerts;
			}
		}
		global.setNbAlertsNew(newAlerts);
		updateAlertsBadge();
	}

	/**
	 * The country of the mobile network. Without one, the country of the device's IP address is
	 * asked of the server, and saved into the given preferences (or the stored ones) when it comes.
	 */
	public String getUserCountryCode(UserPreferences userPreferences) {
		return userCountry.getUserCountryCode(userPreferences);
	}

	/**
	 * Makes the given search the current one, with the user's locale and country.
	 */
	protected void fillSearch(String keywords, String location, String contractPeriod, String contractType) {
		userCountry.fillSearch(keywords, location, contractPeriod, contractType);
	}

}

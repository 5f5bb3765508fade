package com.ralrito.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contract period and contract type filters of the current search. A choice is written into the
 * search manager's current search; the search button runs the search again on the results screen.
 */
public class JobFilters extends MenuActivity {

	private CJGlobal cjGlobal;
	private SearchManager searchManager;
	private TextView contractPeriod, contractType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_filters);

		selectRowMenu(-1);

		cjGlobal = (CJGlobal) getApplication();

		if (IntegrityChecker.checkSystem(this, this)) {
			searchManager = cjGlobal.getSearchManager();

			// Titlebar
			((TextView)findViewById(android.R.id.title)).setText(R.string.ADVANCED_SEARCH);

			// Left button
			((TextView)findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.notif)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});

			contractPeriod = (TextView) findViewById(R.id.filters_contract_period);
			contractType = (TextView) findViewById(R.id.filters_contract_type);
			displayFilters();

			((RelativeLayout)findViewById(R.id.filters_contract_period_layout)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					chooseFilter(R.string.CONTRACT_PERIOD, cjGlobal.getCodeToContractPeriod(), searchManager.getCurrent_search().getContract_period_code(), true);
				}});

			((RelativeLayout)findViewById(R.id.filters_contract_type_layout)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					chooseFilter(R.string.CONTRACT_TYPE, cjGlobal.getCodeToContractType(), searchManager.getCurrent_search().getContract_type_code(), false);
				}});

			// The results screen below is recreated, and its new search carries the filters.
			((Button)findViewById(R.id.button_search)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(JobFilters.this, JobResults.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}});
		}
	}

	/**
	 * Shows the label of each chosen code, or "any" when there is no filter.
	 */
	private void displayFilters() {
		String period = searchManager.getCurrent_search().getContract_period_code();
		String type = searchManager.getCurrent_search().getContract_type_code();
		contractPeriod.setText(period == null ? getString(R.string.ANY) : cjGlobal.getCodeToContractPeriod().get(period));
		contractType.setText(type == null ? getString(R.string.ANY) : cjGlobal.getCodeToContractType().get(type));
	}

	/**
	 * A list of "any" then the labels of the map, in the order of their codes; the choice is
	 * written into the current search.
	 */
	private void chooseFilter(int titleRes, Map<String, String> codeToLabel, String current, final boolean isPeriod) {
		final ArrayList<String> codes = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		codes.add(null);
		labels.add(getString(R.string.ANY));
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(codeToLabel).entrySet()) {
			codes.add(entry.getKey());
			labels.add(entry.getValue());
		}

		new AlertDialog.Builder(this)
			.setTitle(titleRes)
			.setSingleChoiceItems(labels.toArray(new String[labels.size()]), Math.max(codes.indexOf(current), 0), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isPeriod) searchManager.getCurrent_search().setContract_period_code(codes.get(which));
					else searchManager.getCurrent_search().setContract_type_code(codes.get(which));
					displayFilters();
					dialog.dismiss();
				}
			})
			.show();
	}
}

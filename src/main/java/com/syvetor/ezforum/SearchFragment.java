/*
 * Shows the search form: a keywords field, a title-only choice, a forum choice and a banner ad.
 * The host ActivitySearch supplies the forum list through loadForumChoices. On submit,
 * submitSearch validates the keywords and passes the query to the activity's searchForums.
 * AdLayoutChangeListener reads adView and sets adMarginSet so that the ad does not cover the form.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import com.andreabaccega.widget.FormEditText;

public class SearchFragment extends Fragment {

	private ActivitySearch activity;
	Spinner titleOnlySpinner;
	AdView adView;
	/**
	 * Shared with AdLayoutChangeListener; it becomes true once the content's margin has been sized
	 * to fit the ad.
	 */
	Boolean adMarginSet = false;
	FormEditText keywordsEdit;
	Spinner forumSpinner;
	/**
	 * These lists run in parallel: entry i of forumNames is the label shown in the spinner, and
	 * entry i of forumIds is the id sent with the search.
	 */
	List<String> forumNames;
	List<String> forumIds;
	Button submitButton;
	private ItemForum forum;
	private ForumDatabaseHelper dbHelper;
	 

	public SearchFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new ForumDatabaseHelper(getActivity()
				.getApplicationContext());
		// Keeps this instance when the activity is recreated after a configuration change.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_form,
				container, false);
		LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
		titleOnlySpinner = (Spinner) rootView
				.findViewById(R.id.spinner_titleonly);
		forumSpinner = (Spinner) rootView.findViewById(R.id.spinner_forumchoice);
		submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
		keywordsEdit = (FormEditText) rootView.findViewById(R.id.keywords);
		submitButton.setOnClickListener(new SearchSubmitClickListener(this));
		 adView = (AdView) rootView.findViewById(R.id.ad);
		 // The listener waits until the ad has a laid-out height and then sets contentLayout's
		 // bottom margin.
		 adView
				.addOnLayoutChangeListener(new AdLayoutChangeListener(this,contentLayout));
 
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActivitySearch) activity;
		// Caches the activity's forum as soon as the fragment is attached.
		this.forum = this.activity.forum;
		
	}

	@Override
	public void onDestroy() {
		
		// The ad is destroyed before the database is closed and before super.onDestroy runs.
		adView.destroy();
		dbHelper.closeDatabase();
		dbHelper.close();
		super.onDestroy();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// The ad is resumed before the fragment's own resume runs.
		adView.resume();
		super.onResume();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The title-only options come from the title_only_arr resource. submitSearch sends the
		// chosen position, not the option's text.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.title_only_arr,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		titleOnlySpinner.setAdapter(adapter);
		
		// The emulator is registered as a test device, so runs on it receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
	}

	/**
	 * Fills the forum spinner from the activity's searchParams: each pair's name becomes a label
	 * and its value becomes the forum id. With no params, a single "All Forums" entry with an
	 * empty id is offered instead. For example, the pairs (General, 2) and (News, 5) give the
	 * labels General and News with the ids 2 and 5.
	 */
	public void loadForumChoices() {
		ArrayList<NameValuePair>  searchParams = activity.searchParams; 
		forumNames= new ArrayList<String>();
		forumIds= new ArrayList<String>();
		if (searchParams.isEmpty()){
			forumNames.add("All Forums");
			forumIds.add("");
		}
		for(int i=0;i<searchParams.size();i++){
			forumNames.add(searchParams.get(i).getName());
			forumIds.add(searchParams.get(i).getValue());
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, forumNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		forumSpinner.setAdapter(dataAdapter);
	}

	public void submitSearch() {
			// The keyboard is hidden first, whether or not the input then passes validation.
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordsEdit.getWindowToken(), 0);
			Boolean cancel = false;
			String keywords="";
			
			// testValidity runs the field's validators; if it fails, no search is sent.
			if (keywordsEdit.testValidity()) {
				// clear any previous error
					keywordsEdit.setError(null);
					keywords = keywordsEdit.getText().toString().trim();
			} else {
				cancel = true;
			}
			 
		if (!cancel) {
			int forumSpinnerPosition = forumSpinner.getSelectedItemPosition();
			// The spinner position indexes forumIds directly, so loadForumChoices must already
			// have filled that list.
			String forumId =forumIds.get(forumSpinnerPosition);
			// Sends the title-only spinner position, the trimmed keywords and the chosen forum id.
			activity.searchForums(
					titleOnlySpinner.getSelectedItemPosition(), keywords,forumId 
		
			);
	 
		}
	}
 
}

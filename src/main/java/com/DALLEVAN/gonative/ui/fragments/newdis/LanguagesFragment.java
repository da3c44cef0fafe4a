/*
 * Fetches the language list from the server each time the fragment resumes and shows it in a list.
 * Tapping a language hands that item to the hosting MainActivity, which shows the natives for it.
 * A waiting dialog covers each fetch and is dismissed on both success and failure.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.MainActivity;
import com.DALLEVAN.gonative.ui.adapters.LanguageAdapter;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;

public class LanguagesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listLanguages;
    private TextView language;

    @Override
    protected int getContentView() {
        return R.layout.fragment_languages;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        language = (TextView) rootView.findViewById(R.id.textLanguage_LanguageFragment);
        listLanguages = (ListView) rootView.findViewById(R.id.listViewLanguagesFragment);
    }

    /**
     * Sets up only the title, the typeface and the click listener. The list is filled later by
     * getLanguages, which onResume calls.
     */
    @Override
    protected void initFragmentViews() {
        if (getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle(R.string.language_fragment_action_bar_title);
        }

        language.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
        listLanguages.setOnItemClickListener(this);

    }

    /**
     * Each success builds a new adapter from the response and replaces the previous one. On
     * failure the earlier adapter, if any, stays in place.
     */
    private void getLanguages() {
        showWaitingDialog();
        NativeApi.getSharedInstance().getLanguages(new NetworkListener<LanguageResponse>(this, LanguageResponse.class) {

            @Override
            public void onSuccess(LanguageResponse responseObject) {
                dismissWaitingDialog();
                listLanguages.setAdapter(new LanguageAdapter(getActivity(), R.layout.item_language, responseObject));
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * The item comes from the adapter currently set, which holds the last successful fetch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).showNativesFragment(((LanguageAdapter) parent.getAdapter()).getItem(position));
        }
    }

    /**
     * Fetching here reloads the list whenever the user comes back to this screen, not only on
     * first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLanguages();
    }
}

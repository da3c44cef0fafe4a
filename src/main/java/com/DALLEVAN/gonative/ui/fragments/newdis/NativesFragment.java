/*
 * Lists native speakers for a language given through setLanguage. They are fetched from the server
 * by language code and filtered live by a search box in the options menu. The adapter built from
 * the response is kept in a field so the search listener can filter it, and queries typed before
 * the fetch succeeds have no effect. Tapping a person opens UserDetailActivity with that profile.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.ui.adapters.NativesAdapter;

public class NativesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    // Instance fields
    private LanguageModel language;
    private ListView listNatives;
    private NativesAdapter nativesAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_natives;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        listNatives = (ListView) rootView.findViewById(R.id.listViewNativesFragment);
    }

    /**
     * Must be called before initFragmentViews runs. The value lives only in this field, so a
     * fragment recreated by the system has no language and loads nothing.
     */
    public void setLanguage(LanguageModel language) {
        this.language = language;
    }

    /**
     * With a null language nothing is requested and no dialog is shown, so the list stays empty.
     */
    @Override
    protected void initFragmentViews() {
        listNatives.setOnItemClickListener(this);
        if (language != null) {
            showWaitingDialog();
            NativeApi.getSharedInstance()
                    .getNatives(language.getCode(), new NetworkListener<PersoneResponse>(this, PersoneResponse.class) {
                        @Override
                        public void onSuccess(PersoneResponse responseObject) {
                            dismissWaitingDialog();
                            // Kept in the field as well as set on the list because
                            // onQueryTextChange filters this same instance.
                            nativesAdapter = new NativesAdapter(getActivity(), responseObject);
                            listNatives.setAdapter(nativesAdapter);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            dismissWaitingDialog();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersoneModel profile = ((NativesAdapter) parent.getAdapter()).getItem(position);
        startActivity(UserDetailActivity.getLaunchIntent(getActivity(), profile));
    }

    /**
     * Without this call onCreateOptionsMenu is not invoked and the search item never appears.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Expects menu_search to contain an action_search item whose action view is an appcompat
     * SearchView, otherwise the cast fails.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            // Filtering already happens as the text changes.
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Returns true for every change, including those made before the adapter exists, so
            // early input is consumed with no effect.
            @Override
            public boolean onQueryTextChange(String s) {
                if (nativesAdapter != null) {
                    nativesAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment rebuilt by the system has no language, and keeps the title it has.
        if (language != null && getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            // Example: a language named "Spanish" gives a title of "Spanish " followed by the
            // natives title string.
            getBaseActivity().getSupportActionBar().setTitle(new StringBuilder().append(language.getName())
                    .append(" ")
                    .append(getString(R.string.natives_fragment_action_bar_title)));
        }
    }
}

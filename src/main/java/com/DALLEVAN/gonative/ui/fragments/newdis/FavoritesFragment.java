/*
 * Each onResume shows the host's waiting dialog and asks NativeApi for the favourites. An answer
 * hides the dialog and puts a new NativesAdapter on the list. A failure only hides the dialog, so
 * the list from the last answer stays. A tap goes to onItemClick, which reads the tapped native
 * from the list's adapter and launches UserDetailActivity with it.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.activities.newdis.UserDetailActivity;
import com.DALLEVAN.gonative.ui.adapters.NativesAdapter;

/**
 * The student's favourite natives. The list is fetched on every resume, so a native removed from
 * the favourites on the detail screen is gone on return. A row opens that native's details.
 */
public class FavoritesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listFavorites;

    @Override
    protected int getContentView() {
        return R.layout.fragment_favorites;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        listFavorites = (ListView) rootView.findViewById(R.id.listViewFavoritesFragment);
    }

    @Override
    protected void initFragmentViews() {
        listFavorites.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showWaitingDialog();
        NativeApi.getSharedInstance().getFavorites(new NetworkListener<PersoneResponse>(this, PersoneResponse.class) {
            @Override
            public void onSuccess(PersoneResponse responseObject) {
                dismissWaitingDialog();
                // A new adapter for each answer replaces the whole list instead of merging into
                // the old one, so rows for removed favourites disappear.
                listFavorites.setAdapter(new NativesAdapter(getActivity(), responseObject));
            }

            @Override
            public void onFailure(String errorMessage) {
                dismissWaitingDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The only adapter this fragment sets is the NativesAdapter from onSuccess, so the cast
        // matches it; before the first answer there are no rows to tap.
        PersoneModel profile = ((NativesAdapter) parent.getAdapter()).getItem(position);
        startActivity(UserDetailActivity.getLaunchIntent(getActivity(), profile));
    }
}

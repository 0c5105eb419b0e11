/*
 * Reads a JSON array of cities from the hosting activity's "gson" intent extra, decodes it into
 * ECity objects and shows them in a two-column grid through AbroadCityAdapter. The view must be
 * inflated and the RecyclerView found before initData attaches the layout manager and adapter.
 */
package com.dorvilia.android.hotel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECity;

import java.util.ArrayList;

public class ChooseAbroadFragment extends Fragment {

    private RecyclerView mRecyclerView;

    private Context mContext;

    private ArrayList<ECity> mAbroadCitys;
    private AbroadCityAdapter mAbroadCityAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the root layout's layout_ attributes are not applied against the
        // ViewPager container.
        View rootView = inflater.inflate(R.layout.fragment_choose_abroad_city, null);
        initView(rootView);
        initData();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_recycler_view);
    }

    private void initData() {

        // The data comes from the activity's intent, so the hosting ChooseCityActivity must be
        // started with a "gson" extra holding a JSON city array.
        String gsonStr = getActivity().getIntent().getStringExtra("gson");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds ECity
        // objects rather than generic maps.
        mAbroadCitys = gson.fromJson(gsonStr, new TypeToken<ArrayList<ECity>>() {
        }.getType());

        // The activity is passed as the context; a tap casts it and finishes it, closing the whole
        // picker screen.
        mAbroadCityAdapter = new AbroadCityAdapter(mAbroadCitys, getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(mAbroadCityAdapter);
    }

}

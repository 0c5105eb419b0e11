/*
 * Shows a city picker: a list of cities grouped under sort keys with pinned section headers, a
 * locate row at the top and a "历史" group built from saved history. Picking a city, or a successful
 * location that yields a city name, stores the choice through SharedPreferencesUtil and finishes
 * the host activity; CHANGE_CITY is broadcast for every picked city but, after locating, only when
 * a known city matches. onCreateView runs initView, addListener and then setListViewData, which
 * turns the "citylist" intent extra into a flat list of CityItem rows for the adapter. Touching a
 * key in the SortView scrolls to the section row carrying that key. The context stored in onAttach
 * is read by every CityAdapter constructor and by getView, so adapters can only be built once the
 * fragment is attached.
 */
package com.dorvilia.android.hotel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.widgets.PinnedSectionListView;
import com.dorvilia.android.widgets.SortView;
import com.dorvilia.android.widgets.tagview.Tag;
import com.dorvilia.android.widgets.tagview.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityFragment extends Fragment{

    SortView sortView;
    TextView keyDialog;
    CityAdapter cityAdapter;
    PinnedSectionListView listView;
    Context context;
    /**
     * Comes from the host intent and stays null when the extra is absent; setListViewData then
     * builds no rows.
     */
    List<ECity> cityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewCityChoose = inflater.inflate(R.layout.fragment_choose_city, null);
        // initView must run first: it creates cityAdapter and reads cityList, which the listeners
        // and setListViewData both use.
        initView(viewCityChoose);
        initData();
        addListener();
        setListViewData();
        return viewCityChoose;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The lifecycle calls onAttach before onCreateView, so context is set before initView
        // builds the CityAdapter.
        this.context = activity;
    }

    /**
     * 初始化组件
     */
    private void initView(View view) {
        sortView = (SortView) view.findViewById(R.id.sort_view);
        listView = (PinnedSectionListView) view.findViewById(R.id.lv_main);
        keyDialog = (TextView) view.findViewById(R.id.tv_show);
        cityAdapter = new CityAdapter();
        sortView.setBackgroundResource(R.color.bg_white);
        sortView.setAnimView(keyDialog);
        listView.setShadowVisible(false);
        listView.setAdapter(cityAdapter);
        cityList = getActivity().getIntent().getParcelableArrayListExtra("citylist");
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }
    /**
     * Returns the first city whose name occurs inside s, so a located name such as "X City"
     * matches a city named "X"; when several names fit, cityList order decides, and null means
     * none did.
     */
    private ECity searchCityByName(String s) {
        for (ECity city : cityList) {
            if (s.contains(city.name)) {
                return city;
            }
        }
        return null;
    }
    /**
     * 添加监听事件
     */
    private void addListener() {
        MapManager.getInstance().setOnLocationResultListener(new MapManager.OnLocationResultListener() {
            @Override
            public void OnLocatedSuccess(AMapLocation aMapLocation) {
                // An empty city name leaves the screen open and the locate row unchanged;
                // otherwise the activity finishes even when no city in the list matches, in which
                // case only the name is saved and nothing is broadcast.
                if(!TextUtils.isEmpty(aMapLocation.getCity())){
                    cityAdapter.setLocateStatus(aMapLocation.getCity());
                    SharedPreferencesUtil.setLastHistory(aMapLocation.getCity());
                    ECity city = searchCityByName(aMapLocation.getCity());
                    if(city != null){
                        SharedPreferencesUtil.setLastHistoryID(city.cityId);
                        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
                    }
                    getActivity().finish();
                }
            }

            @Override
            public void OnLocatedFail() {
                cityAdapter.setLocateStatus(getString(R.string.locate_fail));
            }
        });
        sortView.setOnKeyChangeListener(new SortView.OnKeyChangeListener() {
            @Override
            public void Change(String key) {
                // The list is null until setListViewData has run. The loop does not break, so the
                // last SECTION row with this tag wins; for the first key that is the first city of
                // its group rather than the locate row, which also carries that tag.
                if (cityAdapter.getList() != null) {
                    keyDialog.setText(key);
                    int index = -1;
                    List<CityAdapter.CityItem> list = cityAdapter.getList();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).iType == CityAdapter.CityItem.SECTION &&
                                key.equals(list.get(i).tag)) {
                            index = i;
                        }
                    }
                    if (index != -1) {
                        listView.setSelection(index);
                    }
                }
            }

            @Override
            public void ChangeAfter() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CityAdapter.CityItem item = cityAdapter.getItem(i);
                Log.e("chooseCityFragment","click");
                // The locate row has no obj, so tapping it here does nothing; its button has its
                // own click handler.
                if(item.obj != null){
                    ECity city = (ECity) item.obj;
                    SharedPreferencesUtil.addHistoryCity(city.name,city.cityId);
                    SharedPreferencesUtil.setLastHistoryID(city.cityId);
                    SharedPreferencesUtil.setLastHistory(city.name);
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
                    getActivity().finish();
                }
            }
        });
    }


    /**
     * Every row inflates the same layout and shows or hides its location, history, section and
     * item blocks by position and row type. SECTION rows are the ones the list pins as headers.
     */
    class CityAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        List<CityItem> list;
        String locateStatus;
        List<Tag> historyTagList;

        public CityAdapter() {
            // 显示上次选择的城市，没有则显示定位提示
            String history = SharedPreferencesUtil.getLastHistory();
            // With no saved city name, the locate row shows the location prompt instead.
            if("".equals(history)){
                this.locateStatus = context.getString(R.string.location);
            }else{
                this.locateStatus = history;
            }

        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == CityItem.SECTION;
        }

        @Override
        public int getCount() {
            // Reports no rows while no list has been set, so getView is not called before setList.
            return list == null ? 0 : list.size();
        }

        @Override
        public CityItem getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the view's tag instead of looking the
            // children up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_city_listview, null);
                holder = new ViewHolder();
                holder.btnLocation = (RelativeLayout) convertView.findViewById(R.id.rl_location_btn);
                holder.historyTagListView = (TagListView) convertView.findViewById(R.id.view_history);
                holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                holder.tvSortKey = (TextView) convertView.findViewById(R.id.tv_key);
                holder.llHistory = convertView.findViewById(R.id.rl_history);
                holder.llItem = convertView.findViewById(R.id.rl_item);
                holder.llLocation = convertView.findViewById(R.id.rl_location);
                holder.llSection = convertView.findViewById(R.id.rl_section);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 is always the locate row added first by setListViewData: its section
            // header shows the first sort key and its button shows locateStatus.
            if (position == 0) {
                holder.llLocation.setVisibility(View.VISIBLE);
                holder.llHistory.setVisibility(View.GONE);
                holder.llItem.setVisibility(View.GONE);
                holder.llSection.setVisibility(View.VISIBLE);
                holder.tvSortKey.setText(getItem(position).tag);
                holder.tvSortKey.setTextSize(10);

                ((TextView) holder.btnLocation.getChildAt(0)).setText(locateStatus);

                holder.btnLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // locateStatus becomes the locating text before the check, so a repeated
                        // tap while the button already shows that text starts no second locate.
                        TextView btn = (TextView) ((RelativeLayout)view).getChildAt(0);
                        locateStatus = context.getString(R.string.locating);
                        if(!btn.getText().equals(locateStatus)){
                            btn.setText(locateStatus);
                            MapManager.getInstance().startLocate();
                        }
                    }
                });

            } else {
                // The "历史" header uses the small text size of the locate row; other key headers
                // use 16.
                if("历史".equals(getItem(position).tag) ){
                    holder.tvSortKey.setTextSize(10);
                }else{
                    holder.tvSortKey.setTextSize(16);
                }
                // ITEM rows show only the city; SECTION rows show both the key header and their
                // city, because each group's first city is stored as its SECTION row.
                if (getItem(position).iType == CityItem.ITEM) {
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.llHistory.setVisibility(View.GONE);
                    holder.llLocation.setVisibility(View.GONE);
                    holder.llSection.setVisibility(View.GONE);
                    holder.tvCity.setText(getItem(position).obj.toString());
                } else {
                    holder.llSection.setVisibility(View.VISIBLE);
                    holder.llItem.setVisibility(View.VISIBLE);
                    holder.llHistory.setVisibility(View.GONE);
                    holder.llLocation.setVisibility(View.GONE);
                    holder.tvSortKey.setText(getItem(position).tag);
                    holder.tvCity.setText(getItem(position).obj.toString());
                }

            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types are SECTION (0) or ITEM (1), which fit the two view types reported below.
            return list.get(position).iType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public void setList(List<CityItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<CityItem> getList() {
            return list;
        }

        /**
         * The locate row reads this value on its next redraw, which notifyDataSetChanged triggers.
         */
        public void setLocateStatus(String locateStatus) {
            this.locateStatus = locateStatus;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView tvCity;
            TextView tvSortKey;
            View llItem;
            View llHistory;
            View llLocation;
            View llSection;
            RelativeLayout btnLocation;
            TagListView historyTagListView;

        }

        /**
         * tag is set only on SECTION rows; obj holds the ECity, or null for the locate row.
         */
        public class CityItem {
            public static final int ITEM = 1;
            public static final int SECTION = 0;
            String tag;
            int iType;
            Object obj;

        }
    }

    /**
     * 设置ListView数据
     */
    private void setListViewData() {

        if (cityList != null) {
            // Every city code's first letter, upper-cased, and the "历史" key must appear among the
            // sort keys, since parentMap.get would otherwise return no bucket to add to.
            String[] keySort = sortView.getSortKeys();
            Map<String, List<ECity>> parentMap = new HashMap<>();
            for (String aKeySort : keySort) {
                parentMap.put(aKeySort, new ArrayList<ECity>());
            }

            for (ECity city : cityList) {
                String key = (city.code.substring(0, 1)).toUpperCase();
                parentMap.get(key).add(city);
            }
            List<JSONObject> history = SharedPreferencesUtil.getCityHistoryList();
            if(history != null){
                for (JSONObject jsObj : history){
                    try {
                        // An entry without a "name" string or an int "id" throws JSONException, is
                        // logged and skipped; the rest still load.
                        String name = jsObj.getString("name");
                        int id = jsObj.getInt("id");
                        ECity city = new ECity();
                        city.name = name;
                        city.cityId = id;
                        parentMap.get("历史").add(city);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                 }
            }

            List<CityAdapter.CityItem> itemList = new ArrayList<>();
            // Walks the keys in SortView order, so the list follows the index bar: for keys [k0,
            // "A"] with A holding two cities, the rows are locate(k0), then k0's cities, then
            // SECTION A with the first city and ITEM with the second.
            int sum = sortView.getSortKeys().length;
            for (int j = 0; j < sum; j++) {
                if (j == 0) {
                    // 首个分组用于显示定位栏
                    CityAdapter.CityItem tempLocation = (new CityAdapter()).new CityItem();
                    tempLocation.iType = CityAdapter.CityItem.SECTION;
                    tempLocation.tag = sortView.getSortKeys()[j];
                    itemList.add(tempLocation);


                }

                // Only the first city of a bucket becomes a SECTION row with the key; an empty
                // bucket adds no rows and so no header.
                int index = 0;
                for (ECity city : parentMap.get(sortView.getSortKeys()[j])) {
                    CityAdapter.CityItem item = (new CityAdapter()).new CityItem();
                    if (index == 0) {
                        item.iType = CityAdapter.CityItem.SECTION;
                        item.obj = city;
                        item.tag = sortView.getSortKeys()[j];
                    } else {
                        item.iType = CityAdapter.CityItem.ITEM;
                        item.obj = city;
                    }
                    index++;
                    itemList.add(item);
                }
            }
            cityAdapter.setList(itemList);

        }
    }

    /**
     * 添加分组（导航栏）
     */
    private void addSection(List<CityAdapter.CityItem> alist, Object s) {
        // Appends a SECTION row with obj set to s and no tag.
        CityAdapter.CityItem item = (new CityAdapter()).new CityItem();
        item.iType = CityAdapter.CityItem.SECTION;
        item.obj = s;
        alist.add(item);
    }
}

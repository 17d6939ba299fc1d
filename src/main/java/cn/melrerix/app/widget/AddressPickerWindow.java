/*
 * Shows a full-screen popup with three linked wheels for picking a first-, second- and third-level
 * region name, and reports the chosen names to a listener on confirm. initialize builds the shared
 * AppContext tables from assets/regions.json when any of them is null. It then copies the
 * first-level names into provinceItems, and setupWheels binds the adapters and change listeners.
 * Turning a wheel rewrites the item lists below it in place and rebuilds their adapters. The three
 * selected names are static, so every instance shares them and they carry over from one popup to
 * the next.
 */
package cn.melrerix.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.widget.wheelview.OnWheelChangedListener;
import cn.melrerix.app.widget.wheelview.WheelView;
import cn.melrerix.app.widget.wheelview.adapters.AbstractWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup with three linked wheels, filled from region tables cached in AppContext. The first wheel
 * shows provinceNames. The second shows the citiesByProvince entry for the chosen first-level
 * name. The third shows the districtsByCity entry for the chosen second-level name.
 */
public class AddressPickerWindow extends PopupWindow implements
        android.view.View.OnClickListener {

    /**
     * Receives the three names held when the confirm button is clicked; the city and district may
     * be "" when their lists were empty.
     */
    public interface AddressSelectionListener {
        public void onAddressSelected(String province, String city, String district);
    }

    /**
     * Static, so a value set on one instance through setSelectedAddress or a wheel is the starting
     * selection of the next instance; setupWheels replaces it when it is not in the current list.
     */
    private static String selectedProvince = "";
    private static String selectedCity = "";
    private static String selectedDistrict = "";
    /**
     * Holds the parsed file only between loadRegionsFile and parseRegions, which sets it back to
     * null.
     */
    private JSONArray regionsJson = null;

    private View outerLayout;
    private View contentLayout;
    private Button confirmButton;
    private Button cancelButton;

    private WheelView provinceWheel;

    /**
     * Filled by populateProvinces; the province adapter keeps a reference to this same list.
     */
    private ArrayList<String> provinceItems = new ArrayList<String>();
    private RegionWheelAdapter provinceAdapter;

    private WheelView cityWheel;

    /**
     * Cleared and refilled in place by setCityItems, so every adapter built over it sees the new
     * contents; a fresh adapter is still set on the wheel after each refill.
     */
    private ArrayList<String> cityItems = new ArrayList<String>();
    private RegionWheelAdapter cityAdapter;
    private Context context;

    private int normalTextSize = 14;
    private int selectedTextSize = 14;

    private AddressSelectionListener listener;

    private WheelView districtWheel;
    private RegionWheelAdapter districtAdapter;
    private ArrayList<String> districtItems = new ArrayList<String>();

    public AddressPickerWindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.edit_changeaddress_pop_layout, null);
        provinceWheel = (WheelView) view.findViewById(R.id.wv_address_province);
        cityWheel = (WheelView) view
                .findViewById(R.id.wv_address_city);
        districtWheel = (WheelView) view
                .findViewById(R.id.wv_address_area);
        outerLayout = view.findViewById(R.id.ly_myinfo_changeaddress);
        contentLayout = view.findViewById(R.id.ly_myinfo_changeaddress_child);
        confirmButton = (Button) view.findViewById(R.id.btn_myinfo_sure);
        cancelButton = (Button) view.findViewById(R.id.btn_myinfo_cancel);

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Registering the inner panel lets onClick recognise taps inside it and keep the popup
        // open.
        contentLayout.setOnClickListener(this);

        confirmButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

    }

    /**
     * Each wheel's list is filled from the selection above it before its adapter is built. An
     * empty selection, or one not in its list, defaults to the first entry at that level ("" when
     * the list is empty).
     */
    private void setupWheels() {
        // Relies on populateProvinces having filled provinceItems; the fallback below indexes
        // provinceNames[0], so that array needs at least one entry.
        provinceAdapter = new RegionWheelAdapter(context, provinceItems,
                0, normalTextSize, selectedTextSize);
        provinceWheel.setVisibleItems(5);
        provinceWheel.setViewAdapter(provinceAdapter);
        // For example, a stored name that is absent from the list falls back to provinceNames[0],
        // and indexOfProvince then returns 0 for it.
        if (TextUtils.isEmpty(selectedProvince) || !provinceItems.contains(selectedProvince)) {
            selectedProvince = AppContext.provinceNames[0];
        }
        provinceWheel.setCurrentItem(indexOfProvince(selectedProvince));
        // A first-level name with no citiesByProvince entry gives null here, which setCityItems
        // turns into an empty list, and selectedCity then becomes "".
        setCityItems(AppContext.citiesByProvince.get(selectedProvince));

        cityAdapter = new RegionWheelAdapter(context, cityItems,
                0, normalTextSize, selectedTextSize);
        cityWheel.setVisibleItems(5);
        cityWheel.setViewAdapter(cityAdapter);
        if (TextUtils.isEmpty(selectedCity) || !cityItems.contains(selectedCity)) {
            selectedCity = cityItems.isEmpty() ? "" : cityItems.get(0);
        }
        cityWheel.setCurrentItem(indexOfCity(selectedCity));

        // The district list is filled before its selection check, because that check reads
        // districtItems.
        setDistrictItems(AppContext.districtsByCity.get(selectedCity));

        if (TextUtils.isEmpty(selectedDistrict) || !districtItems.contains(selectedDistrict)) {
            selectedDistrict = districtItems.isEmpty() ? "" : districtItems.get(0);
        }
        districtAdapter = new RegionWheelAdapter(context, districtItems,
                0, normalTextSize, selectedTextSize);
        districtWheel.setVisibleItems(5);
        districtWheel.setViewAdapter(districtAdapter);
        districtWheel.setCurrentItem(indexOfDistrict(selectedDistrict));

        // Changing the first wheel resets both lower levels: the second wheel moves to index 0 of
        // the new city list and the third to index 0 of that city's districts, and the selected
        // names follow those first entries.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The name is read back from the adapter at the wheel's current index, not from
                // newValue.
                String province = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
                selectedProvince = province;
                String[] cities = AppContext.citiesByProvince.get(province);
                setCityItems(cities);
                cityAdapter = new RegionWheelAdapter(context, cityItems, 0,
                        normalTextSize, selectedTextSize);
                cityWheel.setVisibleItems(5);
                cityWheel.setViewAdapter(cityAdapter);
                cityWheel.setCurrentItem(0);

                selectedCity = cityItems.isEmpty() ? "" : cityItems.get(0);

                // With an empty city list this looks up ""; unless a second-level name is "",
                // nothing is found and the district list is emptied too.
                String[] districts = AppContext.districtsByCity.get(selectedCity);

                setDistrictItems(districts);
                selectedDistrict = districtItems.isEmpty() ? "" : districtItems.get(0);
                districtAdapter = new RegionWheelAdapter(context, districtItems,
                        0, normalTextSize, selectedTextSize);
                districtWheel.setVisibleItems(5);
                districtWheel.setViewAdapter(districtAdapter);
                districtWheel.setCurrentItem(0);


            }

        });

        // Changing the second wheel keeps the first-level choice and resets only the third wheel
        // to the first district of the new city.
        cityWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String city = (String) cityAdapter.getItemText(wheel.getCurrentItem());
                selectedCity = city;

                String[] districts = AppContext.districtsByCity.get(selectedCity);

                setDistrictItems(districts);
                selectedDistrict = districtItems.isEmpty() ? "" : districtItems.get(0);
                districtAdapter = new RegionWheelAdapter(context, districtItems,
                        0, normalTextSize, selectedTextSize);
                districtWheel.setVisibleItems(5);
                districtWheel.setViewAdapter(districtAdapter);
                districtWheel.setCurrentItem(0);
            }

        });

        // The third wheel has no dependants; it only records its current name.
        districtWheel.addChangingListener(new OnWheelChangedListener() {


            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String district = (String) districtAdapter.getItemText(wheel.getCurrentItem());
                selectedDistrict = district;
            }
        });
    }

    /**
     * Reads the whole resource into memory through the class loader in 1024-byte chunks; an
     * IOException or JSONException is printed and leaves regionsJson null.
     */
    private void loadRegionsFile() {
        InputStream in;
        String json;
        try {
            ByteArrayOutputStream buf=new ByteArrayOutputStream();
            in = context.getClass().getClassLoader().getResourceAsStream("assets/regions.json");
            int len=0;
            byte[] by=new byte[1024];
            while ((len=in.read(by))!=-1) {
                buf.write(by,0,len);
            }
            in.close();
            // Decoded once as a whole, so a character split between two reads stays whole.
            json=buf.toString("utf-8");
            regionsJson = new JSONArray(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared lookup tables. For example,
     * [{"name":"A","province":[{"name":"B","city":[{"name":"C"}]}]}] gives provinceNames ["A"],
     * citiesByProvince A to ["B"] and districtsByCity B to ["C"].
     */
    private void parseRegions() {

        try {

            // A JSONException anywhere stops the whole parse; names already stored remain, and
            // later slots of provinceNames stay null.
            int regionCount = regionsJson.length();
            AppContext.provinceNames = new String[regionCount];
            for (int i = 0; i < regionCount; i++) {
                JSONObject jsonRegion = regionsJson.getJSONObject(i);
                String regionName = jsonRegion.getString("name");
                AppContext.provinceNames[i] = regionName;
                JSONArray provinceArray;
                // A first-level entry without a "province" array is still listed in provinceNames
                // but gets no citiesByProvince entry.
                try {
                    provinceArray = jsonRegion.getJSONArray("province");
                } catch (Exception e) {
                    continue;
                }
                String[] province = new String[provinceArray.length()];

                for (int j = 0; j < provinceArray.length(); j++) {
                    JSONObject jsonProvince = provinceArray.getJSONObject(j);
                    String provinceVal = jsonProvince.getString("name");
                    province[j] = provinceVal;

                    JSONArray cityArray;

                    // A second-level entry without "city" keeps its name in the array but gets no
                    // districtsByCity entry.
                    try {
                        cityArray = jsonProvince.getJSONArray("city");
                    } catch (Exception e) {
                        continue;
                    }

                    String[] cities = new String[cityArray.length()];
                    for (int m = 0; m < cityArray.length(); m++) {
                        cities[m] = cityArray.getJSONObject(m).getString("name");
                    }
                    // Keyed by the second-level name alone, so a name repeated under two
                    // first-level entries keeps only the later list.
                    AppContext.districtsByCity.put(provinceVal, cities);
                }
                // Put after the inner loop, so a first-level entry with an empty "province" array
                // still maps to an empty array.
                AppContext.citiesByProvince.put(regionName, province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops the parsed tree; later calls use only the tables in AppContext.
        regionsJson = null;
    }

    /**
     * Linear search over provinceItems that returns 0 when the name is missing, so an unknown name
     * selects the first row. The argument must not be null because equals is called on it.
     */
    public int indexOfProvince(String province) {

        int i = 0;
        int count = provinceItems.size();

        for (i = 0; i < count; i++) {
            if (province.equals(provinceItems.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Loads the shared tables only when one of them is null; otherwise this instance reuses what
     * an earlier initialize built. populateProvinces has to run before setupWheels, whose
     * selection checks read provinceItems.
     */
    public void initialize() {

        if (AppContext.provinceNames == null || AppContext.citiesByProvince == null || AppContext.districtsByCity == null) {
            AppContext.citiesByProvince = new HashMap<String, String[]>();
            AppContext.districtsByCity = new HashMap<String, String[]>();
            loadRegionsFile();
            parseRegions();
        }

        populateProvinces();
        setupWheels();
    }

    public void setListener(AddressSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only non-empty arguments replace the stored names; null or "" keeps the previous value. The
     * wheels reflect these only if this runs before initialize, because setupWheels reads the
     * stored names once.
     */
    public void setSelectedAddress(String province, String city, String district) {
        if (province != null && province.length() > 0) {
            this.selectedProvince = province;
        }
        if (city != null && city.length() > 0) {
            this.selectedCity = city;
        }
        if (district != null && district.length() > 0) {
            this.selectedDistrict = district;
        }
    }

    /**
     * Shows an item list through the item_birth_year row layout, writing each name into its
     * tempValue view. It holds the caller's list, not a copy, so later edits to that list change
     * what it reports.
     */
    private class RegionWheelAdapter extends AbstractWheelAdapter {
        ArrayList<String> items;

        protected RegionWheelAdapter(Context context, ArrayList<String> items,
                                     int current, int normalTextSize, int selectedTextSize) {
            super(context, R.layout.item_birth_year, 0, current, normalTextSize, selectedTextSize);
            this.items = items;

            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenation with "" turns a null entry into the text "null".
            return "" + items.get(index);
        }
    }

    /**
     * Null empties the list.
     */
    public void setCityItems(String[] items) {

        cityItems.clear();
        if (items != null) {
            int count = items.length;
            for (int i = 0; i < count; i++) {
                cityItems.add(items[i]);
            }
        }
    }

    /**
     * Same search as indexOfProvince, over cityItems, with 0 for a missing name.
     */
    public int indexOfCity(String city) {
        int i = 0;
        int count = cityItems.size();

        for (i = 0; i < count; i++) {
            if (city.equals(cityItems.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Appends every first-level name without clearing provinceItems first; reads provinceNames,
     * which initialize builds before calling it.
     */
    public void populateProvinces() {
        int length = AppContext.provinceNames.length;
        for (int i = 0; i < length; i++) {
            provinceItems.add(AppContext.provinceNames[i]);
        }
    }

    /**
     * Null empties the list.
     */
    public void setDistrictItems(String[] items) {

        districtItems.clear();
        if (items != null) {
            int count = items.length;
            for (int i = 0; i < count; i++) {
                districtItems.add(items[i]);
            }
        }
    }

    /**
     * Also prints each entry it compares to standard output; returns 0 when the name is not found.
     */
    public int indexOfDistrict(String district) {
        int i = 0;
        int count = districtItems.size();

        for (i = 0; i < count; i++) {
            System.out.println(districtItems.get(i));
            if (district.equals(districtItems.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Reports the static names as they stand, even if no wheel moved, then closes the popup;
        // without a listener the confirm button only closes it.
        if (v == confirmButton) {
            if (listener != null) {
                LogUtil.i(selectedProvince+":"+selectedCity+":"+selectedDistrict);
                listener.onAddressSelected(selectedProvince, selectedCity, selectedDistrict);
            }
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == contentLayout) {
            // 点击内容区域不关闭弹出框
            return;
        } else {
            // Any other clicked view closes the popup as cancel does.
            dismiss();
        }
    }

}

// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/** Linked province, city and county wheels; submit reports the three shown (null where a list is empty). */
public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private OnAddressPickListener onAddressPickListener;
    private NumberPicker provinceWheel, cityWheel, countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces == null ? new ArrayList<>() : provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        provinceWheel = addWheel(row, 0, 0, 0);
        cityWheel = addWheel(row, 0, 0, 0);
        countyWheel = addWheel(row, 0, 0, 0);
        setNames(provinceWheel, names(provinces), 0);
        provinceWheel.setOnValueChangedListener((wheel, oldValue, newValue) -> fillCities());
        cityWheel.setOnValueChangedListener((wheel, oldValue, newValue) -> fillCounties());
        fillCities();
    }

    private void fillCities() {
        setNames(cityWheel, names(cities()), 0);
        fillCounties();
    }

    private void fillCounties() {
        setNames(countyWheel, names(counties()), 0);
    }

    private List<City> cities() {
        Province province = pick(provinces, provinceWheel);
        return province == null || province.getCities() == null ? new ArrayList<>() : province.getCities();
    }

    private List<County> counties() {
        City city = pick(cities(), cityWheel);
        return city == null || city.getCounties() == null ? new ArrayList<>() : city.getCounties();
    }

    private static <T> T pick(List<T> list, NumberPicker wheel) {
        return list.isEmpty() ? null : list.get(Math.min(wheel.getValue(), list.size() - 1));
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(areas.get(i).getName());
        return names;
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener != null && !provinces.isEmpty()) {
            onAddressPickListener.onAddressPicked(pick(provinces, provinceWheel), pick(cities(), cityWheel), pick(counties(), countyWheel));
        }
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}

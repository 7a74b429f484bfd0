/*
 * Province i in the left picker is mProvinces[i], taken from the insertion order of a fixed static
 * table, and the right picker's value indexes that province's city array. Both pickers show names
 * as displayed values over a 0..n-1 range. setValues is the single path that replaces a picker's
 * range and names; it runs at construction, on every province change and in setSelected.
 */
package com.norvonor.widget.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Province and city pickers side by side. Turning the province refills the cities with that
 * province's list and selects the first.
 */
public class CityPicker extends LinearLayout {

	/**
	 * Insertion order is kept, so mProvinces and the picker list provinces in the order of the
	 * puts. Every city array must be non-empty, because setValues uses length - 1 as the maximum.
	 */
	private static final LinkedHashMap<String, String[]> CITIES = new LinkedHashMap<String, String[]>();

	static {
		CITIES.put("北京", new String[] {"东城", "西城", "朝阳", "海淀", "丰台"});
		CITIES.put("上海", new String[] {"黄浦", "徐汇", "静安", "浦东", "闵行"});
		CITIES.put("天津", new String[] {"和平", "河西", "南开", "滨海"});
		CITIES.put("广东", new String[] {"广州", "深圳", "珠海", "佛山", "东莞"});
		CITIES.put("浙江", new String[] {"杭州", "宁波", "温州", "绍兴", "嘉兴"});
		CITIES.put("江苏", new String[] {"南京", "苏州", "无锡", "常州", "扬州"});
		CITIES.put("山东", new String[] {"济南", "青岛", "烟台", "潍坊"});
		CITIES.put("四川", new String[] {"成都", "绵阳", "乐山", "宜宾"});
		CITIES.put("湖北", new String[] {"武汉", "宜昌", "襄阳"});
	}

	/**
	 * Taken from the static table when the view is built, so index 0 is the first province put,
	 * and its cities fill the right picker at start.
	 */
	private final String[] mProvinces = CITIES.keySet().toArray(new String[0]);
	private final NumberPicker mProvincePicker;
	private final NumberPicker mCityPicker;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mProvincePicker = addPicker(context);
		mCityPicker = addPicker(context);
		setValues(mProvincePicker, mProvinces);
		setValues(mCityPicker, CITIES.get(mProvinces[0]));
		mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// newVal indexes mProvinces. setValues resets the city picker to its first entry,
				// so the earlier city choice is dropped.
				setValues(mCityPicker, CITIES.get(mProvinces[newVal]));
			}
		});
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// 只能滚动选择，不弹出键盘
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 splits the row's width equally between the two pickers.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static void setValues(NumberPicker picker, String[] values) {
		// The old names are dropped first, since they can't be longer than the new range
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// The range is set before the names because the displayed array must cover max - min + 1
		// entries: 湖北 has 3 cities, so the range is 0..2.
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
	}

	public String getSelectedProvince() {
		return mProvinces[mProvincePicker.getValue()];
	}

	public String getSelectedCity() {
		// The city array is looked up from the current province each time, so it always matches
		// what the city picker shows.
		return CITIES.get(getSelectedProvince())[mCityPicker.getValue()];
	}

	/** A province not in the table ("", "null", ...) changes nothing; a city not in it leaves the first city. */
	public void setSelected(String province, String city) {
		// Matching uses equals on the exact name; null or an unknown name gives -1.
		int index = Arrays.asList(mProvinces).indexOf(province);
		if (index < 0) {
			return;
		}
		// NumberPicker.setValue does not fire the value-change listener, so the city list is
		// refilled explicitly on the next lines.
		mProvincePicker.setValue(index);
		String[] cities = CITIES.get(province);
		setValues(mCityPicker, cities);
		// ("广东","深圳") selects province 3 and city 1; ("广东","拉萨") gives indexOf -1, which becomes
		// 0.
		mCityPicker.setValue(Math.max(0, Arrays.asList(cities).indexOf(city)));
	}
}

/*
 * Pop-up picker for a day (today, tomorrow or the day after) and an hour and minute, built from
 * three wheels whose labels map to plain text through map_day, map_hour and map_minute. The
 * constructor inflates the layout, registers the listeners, then fills the wheels and moves them
 * to the current time. Every wheel change stores the mapped text of the new item. When a scroll
 * stops while today is selected, an hour or minute earlier than now is scrolled back to the
 * current time. OK dismisses the window and passes the chosen moment, formatted with a year, to
 * the OnDatePickerInfoListener.
 */
package com.mellalix.didi.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.util.TimeHelper;
import com.mellalix.didi.client.util.TimeHelper.MyDate;
import com.mellalix.didi.client.wheel.ArrayWheelAdapter;
import com.mellalix.didi.client.wheel.OnWheelChangedListener;
import com.mellalix.didi.client.wheel.OnWheelScrollListener;
import com.mellalix.didi.client.wheel.WheelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentDatePickerPopupWindow extends PopupWindow implements OnWheelChangedListener,OnWheelScrollListener,OnClickListener{

	View view=null;//视图对象
	WheelView wheel_day,wheel_hour,wheel_minute;//滚动组件：依次是天，时，分
	Button bt_ok,bt_cancel;//确定、取消
	Context context;
	OnDatePickerInfoListener onDatePickerInfoListener;//日期选择后的接口回调
	/**
	 * currentItemIndex is only the starting item of all three wheels before setCurrentState moves
	 * them; maxDay sizes wheel_day_data when the object is built.
	 */
	int currentItemIndex = 0,currentDayItemIndex = 0, maxDay = 3;//当前项Index,当天项Index, 默认取三天
	boolean isNeedHour = true;//是否需要时分
	/**
	 * Holds newValue of the last onChanged call on any wheel; setCurrentState(WheelView) scrolls
	 * by the distance from this item to its target index.
	 */
	int scroll_stop_item = 0;//当前滚动停止时的项

	/**
	 * Sized from maxDay as the object is built, so it has three entries, and initData fills each
	 * one by index.
	 */
	String[] wheel_day_data = new String[maxDay];//天数据源(今天-后天)
	Map<String, String> map_day = new HashMap<String, String>();//key=天的名称，value=月-日 示例：key，今天，value【02-03】
	
	String[] wheel_hour_data = new String[24];//小时数据源 24个小时
	Map<String, String> map_hour = new HashMap<String, String>();//key=时刻

	String[] wheel_minute_data=new String[60];//分钟数据源
	Map<String, String> map_minute = new HashMap<String, String>();//key=分刻

	String wheel_day_selectedText = "";//选中的以上三个项的值 参考<key,value>说明
	String wheel_hour_selectedText = "";//参考<key,value>说明
	String wheel_minute_selectedText = "";//参考<key,value>说明

	/**
	 * These are array indices, not clock values: hour h sits at index h-1 and hour 0 at 23, and
	 * minutes follow the same pattern.
	 */
	int selectedDayIndex,selectedHourIndex,selectedMinuteIndex;//选中的天、时、分索引值

	/**
	 * getDay reads both tables at index month-1 to find the length of the current month.
	 */
	int []daysOfmonth = {31,28,31,30,31,30,31,31,30,31,30,31};//平年从1到12月的天
	int []daysOfmonthLeapYear = {31,29,31,30,31,30,31,31,30,31,30,31};//润年从1到12月的天

	private final int visibleItemCount=5;
	/**
	 * False while a wheel is changing or scrolling, and true after onScrollingFinished or
	 * setStatus; onClick falls back to the current time while it is false.
	 */
	boolean scrollOver = true;
	List<CommonModel> list_car,list_model;


	public RecentDatePickerPopupWindow(Activity context,OnDatePickerInfoListener listener) {
		super(context);
		this.context = context;
		// initView must run first, because initEvent and initData use the wheels and the button it
		// finds.
		initView(context);
		initEvent();
		initData(context);
		onDatePickerInfoListener = listener;
	}

	private void initData(Activity context){
		
		//设置三项初始显示值：天、时、分
		for (int i = 0; i < wheel_day_data.length; i++) {
			if (i == 0) {
				wheel_day_data[i] = "今天";
			}
			else if (i == 1) {
				wheel_day_data[i] = "明天";
			}
			else if (i == 2) {
				wheel_day_data[i] = "后天";
			}
			// Each day label maps to its "MM-dd" date, computed once here, so the dates stay those
			// of the day the window was built.
			map_day.put(wheel_day_data[i], getDay(wheel_day_data[i]));
		}
		
		// Index j shows hour j+1, and index 23 shows 0点; the mapped text is always j+1, so 0点 maps
		// to "24", which onClick turns back into "0".
		for (int j = 0; j < 24; j++) {
			if (j == 23) {					
				wheel_hour_data[j] = "0" + "点";
			}
			else {
				wheel_hour_data[j] = (j + 1) + "点";
			}			
			map_hour.put(wheel_hour_data[j], (j + 1)+"");
		}
		
		// Index k shows minute k+1 padded to two digits, and index 59 shows 00; for example index
		// 4 is "05分", which maps to "05".
		for (int k = 0; k < 60; k++) {
			if (k == 59) {
				wheel_minute_data[k] = "00" + "分";
				map_minute.put(wheel_minute_data[k], "00");
			}else{
				if (k < 9){
					wheel_minute_data[k] = "0" + (k + 1) + "分";
					map_minute.put(wheel_minute_data[k], "0" + (k + 1));
				} else {
					wheel_minute_data[k] = (k + 1) + "分";
					map_minute.put(wheel_minute_data[k], (k + 1)+"");
				}
			}
		}
		
		//设置为最多显示5个选项
		wheel_day.setVisibleItems(visibleItemCount); 
		// The adapter names follow the layout ids, so this one holds the day labels, not years.
		ArrayWheelAdapter<String> year_adapter = new ArrayWheelAdapter<String>(context,wheel_day_data);//天组件数据源
		wheel_day.setViewAdapter(year_adapter);
		wheel_day.setCurrentItem(currentItemIndex);

		//设置为最多显示5个选项
		wheel_hour.setVisibleItems(visibleItemCount); 
		ArrayWheelAdapter<String> month_adapter = new ArrayWheelAdapter<String>(context, wheel_hour_data);//时组件数据源
		wheel_hour.setViewAdapter(month_adapter);
		wheel_hour.setCurrentItem(currentItemIndex);

		//设置为最多显示5个选项
		wheel_minute.setVisibleItems(visibleItemCount); 
		ArrayWheelAdapter<String> day_adapter = new ArrayWheelAdapter<String>(context, wheel_minute_data);//分组件数据源
		wheel_minute.setViewAdapter(day_adapter);
		wheel_minute.setCurrentItem(currentItemIndex);

		// Moves all three wheels from index 0 to today at the current time and fills the selected
		// texts.
		setCurrentState();//设置当前日期对应的索引值

	}

	private void initEvent(){
		wheel_day.addChangingListener(this);//添加滚动当前项变化监听器
		wheel_day.addScrollingListener(this);//添加滚动监听

		wheel_hour.addChangingListener(this);//添加滚动当前项变化监听器
		wheel_hour.addScrollingListener(this);//添加滚动监听

		wheel_minute.addChangingListener(this);//添加滚动当前项变化监听器
		wheel_minute.addScrollingListener(this);//添加滚动监听

		// Only the OK button gets a click listener.
		bt_ok.setOnClickListener(this);//添加点击事件
	}

	private void initView(Activity context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		view = inflater.inflate(R.layout.common_datepicker_popup_window, null);

		bt_ok = (Button) view.findViewById(R.id.bt_ok);

		// The layout ids for year, month and day hold the day, hour and minute wheels; hours and
		// minutes are cyclic so that 23 wraps to 0, while days do not wrap.
		wheel_day = (WheelView) view.findViewById(R.id.wheel_year);
		wheel_hour = (WheelView) view.findViewById(R.id.wheel_month);
		wheel_hour.setCyclic(true);
		wheel_minute = (WheelView) view.findViewById(R.id.wheel_day);
		wheel_minute.setCyclic(true);

		setContentView(view);
		// Fills the parent's width and is only as tall as the wheels; being focusable lets the
		// pop-up take touches and keys.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		///设置可以获取集点
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);    
		//设置弹出窗体的背景    
		this.setBackgroundDrawable(dw);

	}

	//设置三个下拉滚动项的初始值
	private void setCurrentState() {
		//选中三项的初始都是今天
		MyDate date = TimeHelper.GetMyDate();
		// The day is always reset to today; at 14:07, for example, the hour index becomes 13 (14点)
		// and the minute index 6 (07分).
		selectedDayIndex = 0;
		// The index is hour-1 to match the hour wheel; hour 0 gives -1, which is index 23 ("0点").
		// Minute 0 is index 59 ("00分") the same way.
		selectedHourIndex = date.getHour() - 1;
		if (selectedHourIndex == -1) {
			selectedHourIndex = 23;
		}
		selectedMinuteIndex = date.getMinute() - 1;
		if (selectedMinuteIndex == -1) {
			selectedMinuteIndex = 59;
		}

		// Reads the mapped texts for these indices, such as "02-03", "14" and "07".
		wheel_day_selectedText = map_day.get(wheel_day_data[selectedDayIndex]);
		wheel_hour_selectedText = map_hour.get(wheel_hour_data[selectedHourIndex]);
		wheel_minute_selectedText = map_minute.get(wheel_minute_data[selectedMinuteIndex]);

		//初始滚动时的默认值及滚动位置(默认都是今天的当前时刻)
		wheel_day.setCurrentItem(selectedDayIndex);
		wheel_hour.setCurrentItem(selectedHourIndex);
		wheel_minute.setCurrentItem(selectedMinuteIndex);
	}
	
	/**
	 * Runs when a wheel stops; it corrects a past time only while today is selected, so later days
	 * accept any time.
	 */
	private void setCurrentState(WheelView wheel) {
		//当正常下来选择日期项为非当天时，无需判断与当前时刻的大小
		if (selectedDayIndex <= 0) {
			MyDate date = TimeHelper.GetMyDate();//当前时间
			
			// The day of the month, taken from the "MM-dd" text of the selected day.
			int sel_day =    Integer.parseInt(wheel_day_selectedText.split("-")[1]);//当前选中的下拉项时间
			
			//小时小，则重置小时,分钟不定，则不重置			
			if (wheel == wheel_hour) {
				int sel_hour =    Integer.parseInt(wheel_hour_selectedText);//当前选中的下拉项时间
				// At 14:30, picking 13点 (index 12, text "13") or 0点 (text "24") today sets the
				// hour index to 13 and scrolls by 13 minus scroll_stop_item.
				if (sel_hour < date.getHour() || (sel_day == date.getDay() && sel_hour == 24)) {
					selectedHourIndex = date.getHour() - 1;
					if (selectedHourIndex == -1) {
						selectedHourIndex = 23;
					}
					wheel_hour.scroll(selectedHourIndex - scroll_stop_item, 200);
				}
				// Uses the sel_hour read before any hour reset above; when it is the current hour
				// but the minute is earlier, the minutes jump to now without scrolling.
				if (sel_hour % 24 == date.getHour() && Integer.parseInt(wheel_minute_selectedText) < date.getMinute()) {
					selectedMinuteIndex = date.getMinute() - 1;
					if (selectedMinuteIndex == -1) {
						selectedMinuteIndex = 59;
					}
					wheel_minute.setCurrentItem(selectedMinuteIndex);
				}
			} 
			//小时等于当前时刻，则判断分钟是否小于当前时刻的分钟，小则需重置，不等则直接过滤
			else if (wheel == wheel_minute){
				int sel_hour =    Integer.parseInt(wheel_hour_selectedText);//当前选中的下拉项时间
				int sel_minute =    Integer.parseInt(wheel_minute_selectedText);//当前选中的下拉项时间
				// Minutes are corrected only when the selected hour is the current hour ("24" is hour 0).
				if (sel_minute < date.getMinute() 
						&& sel_day == TimeHelper.GetMyDate().getDay()
						&& sel_hour % 24 == TimeHelper.GetMyDate().getHour()) {
					selectedMinuteIndex = date.getMinute() - 1;
					if (selectedMinuteIndex == -1) {
						selectedMinuteIndex = 59;
					}
					// The step count is the target index minus the last changed item; from 20分
					// (index 19) to 31分 (index 30) that is 11.
					wheel_minute.scroll(selectedMinuteIndex - scroll_stop_item, 200);
				}	
			}
		} 
	}

	//根据天的名称返回"月-日"格式的日期
	private String getDay(String key){
		// Returns "MM-dd" for 今天, 明天 or 后天; any other key gives today. On Jan 30, 明天 gives "01-31"
		// and 后天 "02-01"; on Jan 31, 后天 gives "02-02"; on Dec 31, 明天 gives "01-01".
		int date_day = TimeHelper.GetMyDate().getDay();
		int date_month = TimeHelper.GetMyDate().getMonth();
		int year = TimeHelper.GetMyDate().getYear();
		int total = 0;
		// total is the length of the current month, so 29 for February in a leap year.
		if (isLeapYear(year)) {
			total = daysOfmonthLeapYear[date_month - 1];//润年当月的天数
		}
		else {
			total = daysOfmonth[date_month - 1];//平年当月的天数
		}

		if (key.equals("明天")) {
			if (date_day + 1 < total) {
				date_day++;
			}
			else if (date_day + 1 == total) {
				date_day = total;
			}
			else if (date_day + 1 > total) {
				//当月最后一天,顺延到下月
				date_day = 1;
				date_month++;
			}
		}
		else if (key.equals("后天")) {
			if (date_day == total) {
				//判断是否为当月最后一天,如果是则顺延
				date_day = 2;
				date_month++;
			}
			else if (date_day + 1 < total && date_day + 2 < total) {
				date_day += 2;
			}
			else if (date_day + 1 < total && date_day + 2 == total) {
				date_day = total;
			}
			else if (date_day + 1 == total) {
				date_day = 1;
				date_month++;
			}
		}

		// Only the month wraps here; format adds one to the year when it is needed.
		if (date_month > 12) {
			date_month = 1;
		}
		String str_day = date_day < 10 ? "0" + date_day : "" + date_day;
		String str_month = date_month < 10 ? "0" + date_month : "" + date_month;
		return str_month + "-" + str_day;
	}
	
	
	/**
	 * Values of zero or below are ignored.
	 */
	public void setMaxDay(int max) {
		if (max > 0) {
			this.maxDay = max;
		}
	}
	
	public int getMaxDay() {
		return maxDay;
	}
	
	/**
	 * Decides whether format appends the hour and minute.
	 */
	public void setNeddHourMM(boolean bool) {
		this.isNeedHour = bool;
	}
	public boolean isNeddHourMM() {
		return isNeedHour;
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrollOver = false;
	}

	/**
	 * Corrects a past time on the wheel that stopped, then marks scrolling as done.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		//过滤异常滚动
		setCurrentState(wheel);
		scrollOver = true;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any change marks scrolling as unfinished until onScrollingFinished or setStatus.
		scrollOver = false;
		if (wheel == wheel_day) {
			wheel_day_selectedText = map_day.get(wheel_day_data[newValue]);
			
			//切回今天时，时、分滚轮重置为当前时刻
			if (selectedDayIndex > 0 && newValue == 0) {
				setCurrentState();
			}
			
			selectedDayIndex = newValue;
		} 
		else if (wheel == wheel_hour)
			wheel_hour_selectedText = map_hour.get(wheel_hour_data[newValue]) ;
		else if (wheel == wheel_minute) 
			wheel_minute_selectedText = map_minute.get(wheel_minute_data[newValue]);
		
		scroll_stop_item = newValue;
	}

	/**
	 * "yyyy-MM-dd H:mm" (or "yyyy-MM-dd" without time) of a day "MM-dd" from the day wheel: the
	 * year is the current one, or the next when the day's month is before the current month
	 * (明天 on Dec 31 is Jan 1 of the next year).
	 */
	private String format(String day, String hour, String minute) {
		MyDate now = TimeHelper.GetMyDate();
		int year = now.getYear();
		if (Integer.parseInt(day.split("-")[0]) < now.getMonth()) {
			year++;
		}
		if (isNeedHour) {
			return String.format("%s-%s %s:%s", year, day, hour, minute);
		}
		return String.format("%s-%s", year, day);
	}

	/**
	 * Today at the current time, as onDateReceiver would get it.
	 */
	public String getCurrDay() {
		MyDate now = TimeHelper.GetMyDate();
		// The hour is unpadded and the minute padded, as in 9:05, and the result follows
		// isNeedHour through format.
		return format(getDay("今天"), now.getHour() + "", now.getMinute() < 10 ? "0" + now.getMinute() : "" + now.getMinute());
	}

	/**
	 * Tomorrow at the current time, as onDateReceiver would get it.
	 */
	public String getNextDay() {
		MyDate now = TimeHelper.GetMyDate();
		return format(getDay("明天"), now.getHour() + "", now.getMinute() < 10 ? "0" + now.getMinute() : "" + now.getMinute());
	}

	/**
	 * Puts the wheels on today at the current time.
	 */
	public void setCurrenDay() {
		setStatus(0);
	}

	/**
	 * Puts the wheels on tomorrow at the current time.
	 */
	public void setNextDay() {
		setStatus(1);
	}

	/**
	 * Puts the wheels on the given day (0 今天, 1 明天, 2 后天; later days give the last one) at the
	 * current time; OK then reports that choice.
	 */
	public void setStatus(int day) {
		// Hours and minutes are reset to now first, because setCurrentState also forces the day
		// wheel back to today.
		setCurrentState();
		// Clamps to the existing day entries, so a negative value gives today.
		int index = Math.min(Math.max(day, 0), wheel_day_data.length - 1);
		wheel_day.setCurrentItem(index);
		selectedDayIndex = index;
		wheel_day_selectedText = map_day.get(wheel_day_data[index]);
		scrollOver = true;
	}

	boolean isLeapYear(int year){
		// Gregorian rule: 2000 and 2024 are leap years, but 1900 is not.
		return  (year % 400 == 0) ||  (year % 4 == 0 && year % 100!=0);
	}

	/**
	 * 对外接口，说明接口定义及数据返回方式
	 */
	public interface OnDatePickerInfoListener{
		void onDateReceiver(String date);//date返回字符串格式为：2014-01-02 12:10
	}

	public class CommonModel {
		public int id;
		public String name;
	}

	public void closeSoftKeyBoard() {
		// Acts only when the context is an Activity with a focused view, since hiding the keyboard
		// needs that view's window token.
		if (context instanceof Activity) {
			if (((Activity) context).getCurrentFocus() != null) {
				InputMethodManager m = (InputMethodManager) ((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}			
	}

	/**
	 * Each showing resets the wheels to today at the current time, which replaces any day set with
	 * setStatus before it.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {

		//弹出前收起软键盘
		closeSoftKeyBoard();

		//初始化滚轮及参数
		setCurrentState();

		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Only the OK button is handled.
		if(i==R.id.bt_ok){

			// The window closes even when no listener is set.
			dismiss();

			if (onDatePickerInfoListener != null) {

				// If a wheel was still moving, its choice is dropped and the result becomes today
				// at the current time.
				if (!scrollOver) {
					setCurrentState();
				}

				String date = "";
				// 0点 maps to "24", and it is reported as hour 0.
				if ("24".equals(wheel_hour_selectedText)) {
					wheel_hour_selectedText = "0"; 
				}
				// The hour is not padded but minutes are: "2014-02-03 9:05", or "2014-02-03"
				// without time.
				date = format(wheel_day_selectedText, wheel_hour_selectedText, wheel_minute_selectedText);
				onDatePickerInfoListener.onDateReceiver(date);
			}

		}
	}

}

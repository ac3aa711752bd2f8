/*
 * Wraps TimePicker so that reading and setting the hour and minute work on all API levels,
 * choosing at each call between the Marshmallow-or-later accessors and the older current-hour and
 * current-minute methods.
 */
package com.bellatia.libjee.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import app.util.DeviceConfig;

public class TimePickerEx extends TimePicker {

	public TimePickerEx(Context context) {
		super(context);
	}

	public TimePickerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePickerEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getHour() {
		// Before Marshmallow, getCurrentHour returns an Integer that is auto-unboxed here.
		if (DeviceConfig.isMarshmallowOrLater) {
			return super.getHour();
		} else {
			return super.getCurrentHour();
		}
	}

	@Override
	public int getMinute() {
		if (DeviceConfig.isMarshmallowOrLater) {
			return super.getMinute();
		} else {
			return super.getCurrentMinute();
		}
	}

	@Override
	public void setHour(int hour) {
		// Older devices go through setCurrentHour, which boxes the int.
		if (DeviceConfig.isMarshmallowOrLater) {
			super.setHour(hour);
		} else {
			super.setCurrentHour(hour);
		}
	}

	@Override
	public void setMinute(int minute) {
		if (DeviceConfig.isMarshmallowOrLater) {
			super.setMinute(minute);
		} else {
			super.setCurrentMinute(minute);
		}
	}
}

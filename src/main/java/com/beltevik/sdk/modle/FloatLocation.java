/*
 * Holds an X and Y position that can be set directly, scaled by a ratio, or snapped to an edge by
 * LocationType.
 */
package com.beltevik.sdk.modle;

import com.beltevik.sdk.enums.LocationType;

public class FloatLocation {
	public int X;
	public int Y;

	/**
	 * LEFT gives 0 and RIGHT gives value; any other type, including null, also gives 0.
	 */
	public int getLocation(int value, LocationType locationType) {
		if (LocationType.LEFT == locationType) {
			return 0;
		} else if (LocationType.RIGHT == locationType) {
			return value;
		}
		return 0;
	}

	public int getX() {
		return X;
	}

	public int getY() {
		return Y;
	}

	public void setX(int x) {
		X = x;
	}

	public void setX(int x, LocationType locationType) {
		X = getLocation(x, locationType);
	}

	/**
	 * Truncates toward zero, so x=101 with ratio 0.5f gives 50; a null ratio throws on unboxing.
	 */
	public void setX(int x, Float ratio) {
		X = (int) (x * ratio);
	}

	public void setY(int y) {
		Y = y;
	}

	public void setY(int y, LocationType locationType) {
		Y = getLocation(y, locationType);
	}

	public void setY(int y, Float ratio) {
		Y = (int) (y * ratio);
	}
}

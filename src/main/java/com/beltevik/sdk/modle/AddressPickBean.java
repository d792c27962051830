/*
 * Picker item pairing one province with its list of city names; the picker shows the province
 * string as this item's label.
 */
package com.beltevik.sdk.modle;

import com.beltevik.sdk.usercenter.widget.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class AddressPickBean implements IPickerViewData {
    /**
     * Starts empty rather than null, so getPickerViewText returns null only if setProvince was
     * given null.
     */
    private String province = "";
    private List<String> city = new ArrayList<String>();

    public List<String> getCity() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return province;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setCity(List<String> city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

}

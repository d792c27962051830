// Stands in for the picker library's item interface (not served by any registry): an item that
// names itself on a picker wheel.
package com.beltevik.sdk.usercenter.widget.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}

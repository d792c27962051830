/*
 * Pairs a contact name with a phone number in two public, mutable fields.
 */
package com.beltevik.sdk.modle;

public class ContactData {
    // 联系人姓名
    public String name;
    // 联系人电话
    public String phone;
    public ContactData(String name,String phone){
        this.name = name;
        this.phone = phone;
    }
}

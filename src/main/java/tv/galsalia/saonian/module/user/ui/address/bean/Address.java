/*
 * Read-only holder of one delivery address with no setters, so values arrive only through
 * deserialization, and each field name must match its incoming key. Implementing Serializable is
 * what lets the object be placed in a Bundle.
 */
package tv.galsalia.saonian.module.user.ui.address.bean;

import java.io.Serializable;

/**
 * 收货地址，由 Gson 从 data.address_lists[] 解析；编辑时放进 Bundle 传给 AddAddressFragment。
 */
public class Address implements Serializable {
    private String id;
    private String name;
    private String tel;
    private String address_area;
    private String address_detail;
    private String post_code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress_area() {
        return address_area;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public String getPost_code() {
        return post_code;
    }
}

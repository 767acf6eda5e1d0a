/*
 * Read-only holder with no setters or constructor arguments, so values arrive only through
 * deserialization, and each field name must match its incoming key.
 */
package tv.galsalia.saonian.module.user.bean;

/**
 * 附加的邮箱或电话，由 Gson 从 data.email_list[] / data.tel_list[] 解析。
 * type: "2" 为账号/认证邮箱（不可删除）；email_certification_ed: "1" 已验证。
 */
public class OtherInfo {
    private String id;
    private String val;
    private String type;
    private String email_certification_ed;

    public String getId() {
        return id;
    }

    public String getVal() {
        return val;
    }

    public String getType() {
        return type;
    }

    public String getEmail_certification_ed() {
        return email_certification_ed;
    }
}

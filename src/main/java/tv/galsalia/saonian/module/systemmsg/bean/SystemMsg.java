/*
 * Holds one system message and decides which row provider draws it, based on which of its xiaohui
 * and content fields are filled. The providers read the fields back through the getters, and
 * SysItemTextProvider gives type -1 its own text and click target.
 */
package tv.galsalia.saonian.module.systemmsg.bean;

import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.module.systemmsg.adapter.SysItemImgProvider;
import tv.galsalia.saonian.module.systemmsg.adapter.SysItemImgTextProvider;
import tv.galsalia.saonian.module.systemmsg.adapter.SysItemTextProvider;
import tv.galsalia.saonian.view.ListViewProvider.IItemBean;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 类名：SystemMsg
 */
public class SystemMsg implements IItemBean {


    private String id;
    private String jz_message;
    private String url;
    private String content;
    private String xiaohui;
    /**
     * type is 0 unless set; SysItemTextProvider treats -1 as the verification prompt.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJz_message() {
        return jz_message;
    }

    public void setJz_message(String jz_message) {
        this.jz_message = jz_message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getXiaohui() {
        return xiaohui;
    }

    public void setXiaohui(String xiaohui) {
        this.xiaohui = xiaohui;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }




    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // The image is checked first. An empty xiaohui gives the text row regardless of content;
        // otherwise an empty content gives the image-only row, else the image-with-text row. For
        // example, xiaohui "a.png" with empty content picks SysItemImgProvider, so a type -1
        // message that has an image never shows the verification prompt.
        return StringUtil.isEmpty(xiaohui) ? SysItemTextProvider.class//纯文本
                : StringUtil.isEmpty(content) ? SysItemImgProvider.class//单张图片
                : SysItemImgTextProvider.class;//带文本的单张图片

    }
}

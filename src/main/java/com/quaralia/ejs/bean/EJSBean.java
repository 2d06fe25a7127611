/*
 * A serializable page description holding a URL plus style and orientation settings, each with a
 * default; copy builds a new instance with all four fields set from this one.
 */
package com.quaralia.ejs.bean;

import java.io.Serializable;

public class EJSBean implements Serializable {
    /**
     * 关联页面的url
     */
    public String pageUrl = "about:blank";

    /**
     * 页面类型
     */
    public int pageStyle = 1;

    /**
     * 关联页面的打开方式
     */
    public int openStyle = 0;

    /**
     * 横竖屏设置，默认竖屏
     */
    public int orientation = 1;

    public EJSBean(){
    }

    public EJSBean(String url){
        pageUrl = url;
    }

    /**
     * Because the fields are public and mutable, changing the copy leaves this instance as it was.
     */
    public EJSBean copy(){
        EJSBean bean = new EJSBean();
        bean.orientation = orientation;
        bean.pageStyle = pageStyle;
        bean.openStyle = openStyle;
        bean.pageUrl = pageUrl;
        return bean;
    }
}

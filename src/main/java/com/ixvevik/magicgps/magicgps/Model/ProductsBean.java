/*
 * A plain field holder; productid is the number that webApi.getALipayStr takes.
 */
package com.ixvevik.magicgps.magicgps.Model;

import java.math.BigDecimal;

/**
 * One purchasable package, as BuyActivity reads it from the web API's product list.
 */
public class ProductsBean {
    public int productid;
    public BigDecimal price;
    public String productName;
    public String productNameDesc;
}

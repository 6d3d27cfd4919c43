/*
 * A plain field holder with no logic; the field names are the JSON keys, as the test's search for
 * "OrderStatus":0 in the buylist reply shows.
 */
package com.ixvevik.magicgps.magicgps.Model;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * One order of the user's history, as ListActivity reads it from the web API. OrderStatus: 0
 * waiting for payment, 1 paid, 2 in use, 3 used up.
 */
public class BuyListModel {
    public String RecNo;
    public Date OrderDate;
    public BigDecimal PayValue;
    public String ProductName;
    public int OrderStatus;
}
